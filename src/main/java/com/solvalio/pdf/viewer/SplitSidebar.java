package com.solvalio.pdf.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * Bar at the left of the viewer with a tab for each side pane (pages, bookmarks, layers,
 * attachments, signatures) and, at its foot, the comments toggle. One side-pane tab at most is
 * selected; the one last selected comes back when the side panes open again.
 */
public class SplitSidebar extends JToolBar {
	private final PDFViewerBean viewer;
	private final List<AbstractButton> tabs = new ArrayList<AbstractButton>();
	private AbstractButton lastSelected;
	private JToggleButton commentToggle;

	public SplitSidebar(PDFViewerBean viewer) {
		super(SwingConstants.VERTICAL);
		this.viewer = viewer;
		setFloatable(false);
		add(Box.createVerticalGlue());
		add(getCommentToggle());
	}

	/** Adds a side pane's tab above the comments toggle. */
	public void addTab(AbstractButton tab) {
		tabs.add(tab);
		add(tab, tabs.size() - 1);
	}

	public JToggleButton getCommentToggle() {
		if (commentToggle == null) {
			commentToggle = new ToolbarToggleButton();
			java.net.URL url = SplitSidebar.class.getResource("/images/comments24.png"); //$NON-NLS-1$
			if (url != null)
				commentToggle.setIcon(new ImageIcon(url));
			commentToggle.setToolTipText("Comments"); //$NON-NLS-1$
			commentToggle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewer.getCommentPanel().setPaneVisible(commentToggle.isSelected());
				}
			});
		}
		return commentToggle;
	}

	/** Selects the tab; a side-pane tab unselects the others. */
	public void selectButton(AbstractButton button) {
		if (tabs.contains(button)) {
			for (AbstractButton tab : tabs)
				tab.setSelected(tab == button);
			lastSelected = button;
		} else if (button != null) {
			button.setSelected(true);
		}
	}

	/** Unselects the side-pane tabs (the side panes are closed). */
	public void clearSelection() {
		for (AbstractButton tab : tabs)
			tab.setSelected(false);
	}

	/** Selects again the side-pane tab selected last. */
	public void restoreSelection() {
		if (lastSelected != null)
			selectButton(lastSelected);
	}
}
