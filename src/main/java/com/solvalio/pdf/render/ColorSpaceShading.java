package com.solvalio.pdf.render;

import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

/**
 * A shading whose colours are given in a colour space.
 */
public interface ColorSpaceShading extends ShadingPaint {

	PdfColorSpace getColorSpace();
}
