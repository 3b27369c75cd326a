/*
 * Builds the attachments side pane: a toolbar with Open, Save and Attach buttons over a list of
 * embedded files. loadDocument rebuilds the list model from the document's embedded files, then
 * from the file attachment annotations of each page. The buttons and double clicks act on the
 * selected item through the handler set by setAttachmentActions. Attach is visible only when the
 * pane is editable, and a successful attach reloads the whole list from the viewer's document.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.AttachmentPanel;
import com.solvalio.pdfViewer.panels.PanelToolbar;

/**
 * The attachments pane: the files embedded in the document. Open and Save go to the file
 * handler (a double click opens); when editable, Attach adds a file.
 */
public class AttachmentPane extends PanelBase implements AttachmentPanel {
	private final PanelToolbar toolbar = new PanelToolbar();
	/**
	 * Backs the list, so every change to this model shows in the list at once.
	 */
	private final DefaultListModel<AttachmentItem> items = new DefaultListModel<AttachmentItem>();
	private final JList<AttachmentItem> list = new JList<AttachmentItem>(items);
	private final ToolbarButton openButton = new ToolbarButton(PanelToolbar.BUTTON_GROUP);
	private final ToolbarButton saveButton = new ToolbarButton(PanelToolbar.BUTTON_GROUP);
	private final ToolbarButton attachButton = new ToolbarButton(PanelToolbar.BUTTON_GROUP);
	/**
	 * Read at click time by the listeners and by openSelected, so a handler set later through
	 * setAttachmentActions takes effect without adding listeners again.
	 */
	private EmbeddedFileHandler handler;
	private boolean editable;

	public AttachmentPane(EmbeddedFileHandler handler, boolean editable, PDFViewerBean viewer, SplitSidebar sidebar,
			JPanel cardPanel) {
		super(viewer, sidebar, cardPanel);
		setLayout(new BorderLayout());
		// A zero minimum size puts no floor on how small the layout may make the pane.
		setMinimumSize(new Dimension(0, 0));
		openButton.setText("Open"); //$NON-NLS-1$
		saveButton.setText("Save"); //$NON-NLS-1$
		attachButton.setText("Attach"); //$NON-NLS-1$
		// 60 pixels wide so the word labels fit, and as tall as the standard 22-pixel toolbar
		// buttons.
		for (ToolbarButton b : new ToolbarButton[] { openButton, saveButton, attachButton })
			b.setButtonSize(new Dimension(60, PanelToolbar.BUTTON_GROUP.height));
		toolbar.getButtons().add(openButton);
		toolbar.getButtons().add(saveButton);
		toolbar.getButtons().add(attachButton);
		add(toolbar, BorderLayout.PAGE_START);
		add(new JScrollPane(list), BorderLayout.CENTER);

		openButton.addActionListener(e -> openSelected());
		saveButton.addActionListener(e -> {
			AttachmentItem item = list.getSelectedValue();
			// With nothing selected, Save does nothing.
			if (item != null)
				this.handler.saveEmbeddedFile(item.getEmbeddedFile());
		});
		attachButton.addActionListener(e -> {
			// Reloads only when the handler reports an attach and a document is open. The full
			// reload adds the new file in its place in the list.
			if (this.handler.attachFromChooser() && viewer.getDocument() != null)
				loadDocument(viewer.getDocument());
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a click count of exactly 2 opens, so a third click of the same run does not
				// open again.
				if (e.getClickCount() == 2)
					openSelected();
			}
		});
		// The constructor's handler and editable flag go through the same setter later callers
		// use.
		setAttachmentActions(handler, editable);
	}

	private void openSelected() {
		AttachmentItem item = list.getSelectedValue();
		if (item != null)
			handler.openAttachment(item);
	}

	public void setAttachmentActions(EmbeddedFileHandler handler, boolean editable) {
		this.handler = handler;
		this.editable = editable;
		// Only the visibility changes; the Attach listener stays registered.
		attachButton.setVisible(editable);
	}

	public boolean isEditable() {
		return editable;
	}

	@Override
	protected String getPaneTitle() {
		return "Attachments"; //$NON-NLS-1$
	}

	public PanelToolbar getToolbar() {
		return toolbar;
	}

	/** Lists the document's embedded files, then the files attached to its pages. */
	public void loadDocument(IPDFDocument document) {
		// Cleared first, so a reload does not list any file twice.
		items.clear();
		Vector files = document.getEmbeddedFiles();
		// A null vector is treated as no document-level files.
		if (files != null)
			for (int i = 0; i < files.size(); i++)
				addEmbeddedFile((IEmbeddedFile) files.get(i));
		for (int page = 0; page < document.getPageCount(); page++) {
			try {
				Vector annotations = document.getIPage(page).getAnnotations();
				for (int i = 0; annotations != null && i < annotations.size(); i++) {
					if (annotations.get(i) instanceof FileAttachmentAnnotation) {
						FileAttachmentAnnotation a = (FileAttachmentAnnotation) annotations.get(i);
						// The item keeps the annotation and its zero-based page. It must be an
						// AttachmentItem to enter this model.
						items.addElement(new EmbeddedAttachmentItem(a.getEmbeddedFile(), a, page));
					}
				}
			} catch (PDFException e) {
				// A page whose annotations can't be read is logged and skipped; later pages are
				// still listed.
				DebugLog.log(e);
			}
		}
	}

	public void addEmbeddedFile(IEmbeddedFile file) {
		items.addElement(new AttachmentItem(file));
	}

	public void removeEmbeddedFile(IEmbeddedFile file) {
		for (int i = 0; i < items.size(); i++) {
			// Matches by identity and removes only the first matching entry, whether it came from
			// the document or from a page annotation.
			if (items.get(i).getEmbeddedFile() == file) {
				items.remove(i);
				return;
			}
		}
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void clear() {
		// Clears only the list; the document is untouched.
		items.clear();
	}
}
