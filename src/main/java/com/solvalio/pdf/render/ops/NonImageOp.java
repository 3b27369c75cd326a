package com.solvalio.pdf.render.ops;

/**
 * Marks operators that paint no page image (such as the evaluation watermark); painting for
 * image output skips them.
 */
public interface NonImageOp {
}
