/*
 * Thrown when XML text can't be parsed into nodes.
 */
package com.solvalio.xml;

public class XmlException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public XmlException(String message) {
		super(message);
	}

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
