package com.solvalio.pdfNotes;

import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.IAnnotSelectionListener;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.MultiPropertiesComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A toolbar for the selected annotations of a notes bean: its button opens the properties dialog
 * of the selection, one dialog for several annotations when their component offers it. It is
 * enabled while annotations are selected. The bean makes it on request
 * (PDFNotesBean.getAnnotPropertiesToolBar); the host places it.
 */
public class AnnotPropertiesToolbar extends JToolBar implements ActionListener {
	private final PDFNotesBean bean;
	private JButton propertiesButton;

	private final IAnnotSelectionListener selectionListener = new IAnnotSelectionListener() {
		public void componentSelected(AnnotationComponent component) {
			updateButtons();
		}

		public void componentsDeselected(Vector components) {
			updateButtons();
		}
	};

	public AnnotPropertiesToolbar(PDFNotesBean bean) {
		this.bean = bean;
		add(getPropertiesButton());
		setFloatable(false);
		bean.getAnnotationManager().addSelectionListener(selectionListener);
		updateButtons();
	}

	public JButton getPropertiesButton() {
		if (propertiesButton == null) {
			propertiesButton = new ToolbarButton();
			propertiesButton.setIcon(IconLoader.getIcon("/images/properties24.png")); //$NON-NLS-1$
			propertiesButton.setToolTipText(Messages.translator.getString("Properties")); //$NON-NLS-1$
			propertiesButton.addActionListener(this);
		}
		return propertiesButton;
	}

	private void updateButtons() {
		getPropertiesButton().setEnabled(!bean.getAnnotationManager().getSelectedComponents().isEmpty());
	}

	public void actionPerformed(ActionEvent e) {
		Vector selected = bean.getAnnotationManager().getSelectedComponents();
		if (selected.isEmpty()) {
			return;
		}
		Component first = (Component) selected.get(0);
		if (selected.size() > 1 && first instanceof MultiPropertiesComponent) {
			((MultiPropertiesComponent) first).showPropertiesDialog(SwingUtilities.windowForComponent(bean), true, selected);
		} else if (first instanceof DimensionController) {
			((DimensionController) first).showDialog(SwingUtilities.windowForComponent(bean), true);
		}
	}
}
