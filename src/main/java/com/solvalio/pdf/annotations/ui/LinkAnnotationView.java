/*
 * Shows a link annotation on a page and runs its actions when the user clicks it. mouseReleased
 * checks the kind of click and the isInteractive gate before passing the annotation's action list
 * to performActions. getToolTipText derives a tooltip from the first URL or submit-form action and
 * also stores it as the ToolTipText client property.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.ViewerUtils;
import com.solvalio.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.SubmitFormAction;
import com.solvalio.pdfViewer.actions.URLAction;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.List;

public class LinkAnnotationView extends WidgetComponent {
	/**
	 * When true, isInteractive reports true and clicks do not run the link's actions.
	 */
	protected boolean forceActive = false;
	/**
	 * Empty until the first tooltip request sets it to a placeholder; after that it serves only as
	 * a marker that the first request has passed.
	 */
	private String cachedTooltip = null;

	/**
	 * Constructor
	 * 
	 * @param annot LinkAnnotation
	 */
	public LinkAnnotationView(LinkAnnotation annot, Point2D pageRenderingSize, IPDFActionHandler actionHandler) {
		super(annot, pageRenderingSize, actionHandler);

		init();

		// Update the view's cursor
		setCursor(getViewCursor());

		addMouseListener(this);
	}

	/*
	 * (non-Javadoc) @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// Actions run only for a single click with the left button; Ctrl-clicks and clicks made
		// while isInteractive is true are ignored.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 1 && !e.isControlDown()
				&& e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && !isInteractive()) {
			
			performActions(((LinkAnnotation) annotation).getActions());
		}
	}
	
	@Override
	public String getToolTipText() {
		// the first request returns no tooltip
		if (PdfUtil.isEmpty((Object) cachedTooltip)) {
			// Any non-empty value works as the marker, so every later call skips this branch.
			cachedTooltip = "abc"; //$NON-NLS-1$
			return null;
		}
		
		if (annotation == null) {
			return null;
		}
		
		List<Action> actions = ((LinkAnnotation) annotation).getActions();
		if (actions == null) {
			return null;
		}
		// Actions are scanned in order: a URL action with an empty URL is passed over so a later
		// action can supply the tip, but the first submit-form action always ends the search.
		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.get(i);
			if (action instanceof URLAction) {
				String tip = ((URLAction) action).getURL();
				putClientProperty("ToolTipText", tip); //$NON-NLS-1$
				if (!PdfUtil.isEmpty((Object) tip)) {
					return tip;
				}
			} else if (action instanceof SubmitFormAction) {
				URL url = ((SubmitFormAction) action).getSubmitURL();
				String macropString = url.getProtocol();
				// A mailto submit URL gets the EmailData text with only the URL path; any other
				// protocol gets the SubmitData text with the full URL.
				String tip = Messages.translator.getString("SubmitData") + " (" + url.toString() + ")"; //$NON-NLS-1$
				if (macropString.equalsIgnoreCase("mailto")) { //$NON-NLS-1$
					tip = Messages.translator.getString("EmailData") + " (" + url.getPath() + ")"; //$NON-NLS-1$
				}
				putClientProperty("ToolTipText", tip); //$NON-NLS-1$
				return tip;
			}
		}
		return null;
	}

	private void updateTooltipFromActions() {
		List<Action> actions = ((LinkAnnotation) annotation).getActions();
		if (actions == null) {
			return;
		}
		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.get(i);
			if (action instanceof URLAction) {
				setToolTipText(((URLAction) action).getURL());
				return;
			}
		}
	}

	/**
	 * Returns true when a click should not run the link's actions.
	 *
	 * @return boolean
	 */
	public boolean isInteractive() {
		// Either the forced flag or the owner window's blocking state is enough to stop a click
		// from running the link's actions.
		return forceActive || ViewerUtils.blocksActions(getOwnerWindow());
	}
}
