/*
 * Hook through which a caller of the image factory can take part in making the objects of an
 * image; the factory works without one (null).
 */
package com.solvalio.pdf.common;

public interface ObjectFactory {
}
