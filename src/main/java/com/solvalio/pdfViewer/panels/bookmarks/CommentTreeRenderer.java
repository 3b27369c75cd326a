/*
 * Turns each comment-tree node into one line of text and passes that text to the default tree
 * renderer, which adds the icon, colours and selection look. Page nodes carry an Integer and
 * comment nodes an Annotation2; any other user object is shown through String.valueOf. The review
 * suffixes appear only after setReviewEnabled(true) has been called.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.Component;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * Renderer of the comment tree: "Page n" for a page, "author - subject: text" for a comment,
 * followed, when reviews are shown, by the review states it was given.
 */
public class CommentTreeRenderer extends DefaultTreeCellRenderer {
	private boolean reviewEnabled;
	private PDFViewerBean notesBean;

	public void setReviewEnabled(boolean reviewEnabled) {
		this.reviewEnabled = reviewEnabled;
	}

	public void setNotesBean(PDFViewerBean notesBean) {
		this.notesBean = notesBean;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// A value that is not a DefaultMutableTreeNode is used directly as the user object.
		Object user = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
		String text;
		if (user instanceof Integer) {
			text = "Page " + user; //$NON-NLS-1$
		} else if (user instanceof Annotation2) {
			text = label((Annotation2) user);
		} else {
			text = String.valueOf(user);
		}
		// The built text is passed in place of the node, so the superclass shows it rather than
		// the node's toString.
		return super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, hasFocus);
	}

	private String label(Annotation2 a) {
		StringBuffer sb = new StringBuffer();
		if (a.getCreator() != null)
			sb.append(a.getCreator()).append(" - "); //$NON-NLS-1$
		sb.append(a.getSubject() != null ? a.getSubject() : ""); //$NON-NLS-1$
		// Null or empty contents add no colon. Line breaks become spaces so that the row stays on
		// one line.
		if (a.getContents() != null && a.getContents().length() > 0)
			sb.append(": ").append(a.getContents().replace('\n', ' ').replace('\r', ' ')); //$NON-NLS-1$
		if (reviewEnabled) {
			if (a.isMarked())
				sb.append(" [Marked]"); //$NON-NLS-1$
			TreeMap reviews = a.getReviews();
			if (reviews != null) {
				for (Iterator it = reviews.keySet().iterator(); it.hasNext();) {
					String name = (String) it.next();
					Vector states = (Vector) reviews.get(name);
					// The "Marked" key is skipped because the marked flag is already shown above,
					// and keys with no states are skipped too.
					if (name == null || name.equals("Marked") || states == null || states.isEmpty()) //$NON-NLS-1$
						continue;
					// Only a reviewer's last state is shown. For example, states Accepted then
					// Rejected give " [Rejected - creator of that last reply]".
					TextAnnotation last = (TextAnnotation) states.get(states.size() - 1);
					sb.append(" [").append(ReviewStates.getName(last.getState())).append(" - ") //$NON-NLS-1$ //$NON-NLS-2$
							.append(last.getCreator()).append(']');
				}
			}
		}
		return sb.toString();
	}
}
