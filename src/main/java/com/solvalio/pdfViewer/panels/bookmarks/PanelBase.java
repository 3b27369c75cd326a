package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdf.viewer.SplitPane;
import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.SidePanel;

/**
 * Base of the side panes. A pane in the viewer's card panel (the left side) gets a tab in the
 * side bar; the pane under the pages (the comments) is shown by opening the second side of its
 * split pane and uses the side bar's comments toggle.
 */
public abstract class PanelBase extends JPanel implements SidePanel {
	protected final PDFViewerBean viewer;
	protected final SplitSidebar sidebar;
	protected final JPanel cardPanel;
	protected final SplitPane splitPane;
	private JToggleButton tabButton;
	private boolean active = true;
	private int activePolicy = POLICY_AUTOMATIC;

	public PanelBase(PDFViewerBean viewer, SplitSidebar sidebar, JPanel cardPanel) {
		this(viewer, sidebar, cardPanel, null);
	}

	public PanelBase(PDFViewerBean viewer, SplitSidebar sidebar, JPanel cardPanel, SplitPane splitPane) {
		this.viewer = viewer;
		this.sidebar = sidebar;
		this.cardPanel = cardPanel;
		this.splitPane = splitPane;
		if (splitPane == null && sidebar != null)
			sidebar.addTab(getTabButton());
	}

	/** Name of the pane: its card's name and its tab's tooltip. */
	protected abstract String getPaneTitle();

	public boolean hasDocument() {
		return viewer.getDocument() != null;
	}

	public JToggleButton getTabButton() {
		if (splitPane != null)
			return sidebar.getCommentToggle();
		if (tabButton == null) {
			tabButton = new ToolbarToggleButton();
			String title = getPaneTitle();
			java.net.URL url = PanelBase.class.getResource("/images/" + title.toLowerCase() + "24.png"); //$NON-NLS-1$ //$NON-NLS-2$
			if (url != null)
				tabButton.setIcon(new ImageIcon(url));
			tabButton.setToolTipText(title);
			tabButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setPaneVisible(tabButton.isSelected());
				}
			});
		}
		return tabButton;
	}

	/** Shows the pane (and opens its side) or closes its side. */
	public void setPaneVisible(boolean visible) {
		if (splitPane != null) {
			splitPane.setSecondOpen(visible);
			getTabButton().setSelected(visible);
			return;
		}
		if (visible) {
			((CardLayout) cardPanel.getLayout()).show(cardPanel, getPaneTitle());
			sidebar.selectButton(getTabButton());
			viewer.setSplitOpen(true);
		} else {
			viewer.setSplitOpen(false);
		}
	}

	public boolean isPaneSelected() {
		return getTabButton().isSelected() && isVisible();
	}

	public boolean isActive() {
		return active;
	}

	/** An inactive pane has nothing to show: its tab is disabled. */
	public void setActive(boolean active) {
		this.active = active;
		getTabButton().setEnabled(active);
	}

	/** Whether the pane is to be active, as its policy decides from whether it has content. */
	public boolean resolveActive(boolean hasContent) {
		if (activePolicy == POLICY_ALWAYS_ACTIVE)
			return true;
		if (activePolicy == POLICY_NEVER_ACTIVE)
			return false;
		return hasContent;
	}

	public int getActivePolicy() {
		return activePolicy;
	}

	public void setActivePolicy(int activePolicy) {
		this.activePolicy = activePolicy;
		getTabButton().setVisible(activePolicy != POLICY_NEVER_ACTIVE);
	}
}
