/*
 * Builds the layers pane as a toolbar above a scrollable vertical box. The box is filled from
 * outside through getLayerBox, and isEmpty and clear both work on the box's children.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.LayerPanel;
import com.solvalio.pdfViewer.panels.PanelToolbar;

/**
 * The layers pane: the viewer puts a check box for each optional-content layer in its layer box.
 */
public class LayerPane extends PanelBase implements LayerPanel {
	private final PanelToolbar toolbar = new PanelToolbar();
	private final Box layerBox = new Box(BoxLayout.Y_AXIS);

	public LayerPane(PDFViewerBean viewer, SplitSidebar sidebar, JPanel cardPanel) {
		super(viewer, sidebar, cardPanel);
		setLayout(new BorderLayout());
		// A zero minimum size lets the split pane shrink this pane completely.
		setMinimumSize(new Dimension(0, 0));
		add(toolbar, BorderLayout.PAGE_START);
		// The box sits at the top of a BorderLayout panel, so the check boxes keep their preferred
		// height instead of stretching to fill the scroll view.
		JPanel top = new JPanel(new BorderLayout());
		top.add(layerBox, BorderLayout.PAGE_START);
		add(new JScrollPane(top), BorderLayout.CENTER);
	}

	@Override
	protected String getPaneTitle() {
		return "Layers"; //$NON-NLS-1$
	}

	public PanelToolbar getToolbar() {
		return toolbar;
	}

	public JComponent getLayerBox() {
		return layerBox;
	}

	public boolean isEmpty() {
		return layerBox.getComponentCount() == 0;
	}

	public void clear() {
		layerBox.removeAll();
		layerBox.revalidate();
	}
}
