/*
 * Shows a file attachment annotation on a page and lets the user open or save its embedded file.
 * Mouse events arrive in mousePressed and mouseReleased: a popup trigger shows the menu from
 * buildPopupMenu, whose items route back through actionPerformed to openAttachment or
 * saveAttachment, while a left double-click opens the file directly. The opening flag is shared
 * state between these paths. openAttachment sets it and clears it on a later event-queue turn, so
 * plain clicks are not passed to the base view while a launch is in progress.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.document.EmbeddedFileOpener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class FileAttachmentView extends WidgetComponent implements ActionListener {

    /**
     * Created lazily by buildPopupMenu and kept for reuse across later popups.
     */
    protected JPopupMenu popupMenu;
    private static final String OPEN_FILE_COMMAND = "OpenFile";
    private static final String SAVE_FILE_COMMAND = "SaveFile";

    /**
     * True from the start of openAttachment until the reset it posts to the event queue runs;
     * while set, events that are neither popup triggers nor double-clicks are not forwarded to the
     * base view.
     */
    private boolean opening = false;

    /**
     * Constructor
     * 
     * @param annot Annotation2
     */
    public FileAttachmentView(Annotation2 annot, Point2D pageRenderingSize, IPDFActionHandler actionHandler) {
	super(annot, pageRenderingSize, actionHandler);

	init();
	// Registers this view for its own mouse events, which the overrides below handle.
	addMouseListener(this);
    }

    /**
     * Left empty; menus in this view are shown from the mouse handlers.
     */
    public void showPopup(int x, int y) {
    }

    @Override
    protected String getAttachmentName() {
	IEmbeddedFile fao = null;

	// The annotation is cast to FileAttachmentAnnotation; with no annotation or no embedded file,
	// the name is an empty string rather than null.
	if (annotation != null) {
	    fao = ((FileAttachmentAnnotation) annotation).getEmbeddedFile();
	}

	if (fao == null) {
	    return ""; //$NON-NLS-1$
	} else {
	    return fao.getFileName();
	}
    }

    /*
     * (non-Javadoc) @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
	// Which event carries the popup trigger differs by platform, so both mousePressed and
	// mouseReleased test it before anything else.
	if (e.isPopupTrigger()) {
	    JPopupMenu pop = buildPopupMenu();
	    pop.show(this, e.getX(), e.getY());
	} else if (e.getButton() == 1 && e.getClickCount() == 2) {
	    openAttachment();
	    e.consume();
	} else {
	    if (!opening) {
		super.mousePressed(e);
	    }
	}
    }

    /*
     * (non-Javadoc) @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    JPopupMenu pop = buildPopupMenu();
	    pop.show(this, e.getX(), e.getY());
	} else {
	    if (!opening) {
		super.mouseReleased(e);
	    }
	}
    }

    /**
     * Builds the attachment popup menu, reusing it while it still has items.
     * 
     * @return JPopupMenu
     */
    protected JPopupMenu buildPopupMenu() {
	// A menu is built when none exists yet or when it has been emptied; otherwise the same
	// instance is returned, so listeners are attached to its items only once.
	if (popupMenu == null || popupMenu.getComponentCount() == 0) {
	    /* get popup menu object */
	    popupMenu = new JPopupMenu();

	    /* open file */
	    JMenuItem open = new JMenuItem(Messages.translator.getString("OpenAttachment")); //$NON-NLS-1$
	    open.setActionCommand(OPEN_FILE_COMMAND);
	    open.addActionListener(this);
	    popupMenu.add(open);

	    /* save file action */
	    JMenuItem save = new JMenuItem(Messages.translator.getString("SaveAttachment") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
	    save.setActionCommand(SAVE_FILE_COMMAND);
	    save.addActionListener(this);
	    popupMenu.add(save);
	}

	return popupMenu;
    }

    /*
     * (non-Javadoc) @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
	// Commands come from the menu items built in buildPopupMenu; any other command is ignored.
	if (e.getActionCommand() == OPEN_FILE_COMMAND) {
	    openAttachment();
	} else if (e.getActionCommand() == SAVE_FILE_COMMAND) {
	    saveAttachment();
	}
    }

    /**
     * Open attachment
     */
    public void openAttachment() {
	opening = true;

	EmbeddedFileOpener.open(((FileAttachmentAnnotation) annotation).getEmbeddedFile(), getOwnerWindow());

	// The reset is queued only after the launcher returns, so mouse events already waiting in the
	// queue, such as the release of the double-click, still see opening as true and are dropped.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		opening = false;
	    }
	});
    }

    /**
     * Save attachment
     * 
     * @return boolean
     */
    public boolean saveAttachment() {
	boolean rv = false;
	// Shows a file dialog seeded with the annotation's file name; a null result means no file was
	// chosen and nothing is written.
	File f = FileDialogs.showFileDialog((Component) this, ((FileAttachmentAnnotation) annotation).getFileName(), true,
		FileDialogs.DEFAULT_TYPE, (String[]) null, (String) null);

	if (f != null) {
	    try {
		((FileAttachmentAnnotation) annotation).saveFile(f);
		rv = true;
	    } catch (PDFException e) {
		JOptionPane.showMessageDialog(this, e.getMessage());
	    } catch (IOException e) {
		JOptionPane.showMessageDialog(this, e.getMessage());
	    }
	}

	// True only when a file was chosen and saveFile finished without a PDFException or
	// IOException; either exception's message is shown in a dialog and false is returned.
	return rv;
    }
}
