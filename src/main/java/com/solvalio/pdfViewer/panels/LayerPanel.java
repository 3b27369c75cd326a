package com.solvalio.pdfViewer.panels;

import javax.swing.JComponent;

/** The layers pane: the viewer puts a check box a layer in its layer box. */
public interface LayerPanel extends SidePanel {
	JComponent getLayerBox();
}
