/*
 * Renders PDF actions in a JList. Each action gets a localized trigger label, looked up by the
 * action's position in a parallel list of trigger names. Remote go-to-page and launch actions get
 * descriptive text that includes their file name, resolved against the base file. Other actions
 * keep the default text unless they have a trigger prefix. The insert, replace and remove methods
 * change both lists at the same index so that they stay aligned.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.LaunchAction;
import com.solvalio.pdfViewer.actions.TriggerActions;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ActionListCellRenderer extends DefaultListCellRenderer {
	/**
	 * Base file used to resolve the file names of actions.
	 */
	private File baseFile;

	/**
	 * Parallel to actions: entry i names the trigger of action i. Both lists are stored as passed,
	 * not copied, so the item methods also change the caller's lists.
	 */
	private List triggerNames = null;
	private List actions = null;

	public ActionListCellRenderer(File baseFile, List actions, List triggerNames) {
		this.baseFile = baseFile;
		this.actions = actions;
		this.triggerNames = triggerNames;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Sets the colors, the selection state and the default toString text; the branches below
		// only replace that text.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		String triggerPrefix = ""; //$NON-NLS-1$
		if (actions != null & triggerNames != null) {
			// indexOf matches by equals, so when two equal actions are present, both take the
			// trigger of the first one.
			int actionIdx = actions.indexOf(value);
			// Guards against a triggerNames list that is shorter than actions; such an action gets
			// no prefix.
			if (actionIdx >= 0 && actionIdx < triggerNames.size())
				triggerPrefix = triggerLabel(PdfUtil.asString(triggerNames.get(actionIdx)));
		}

		if (value instanceof GotoPageRemoteAction) {
			GotoPageRemoteAction action = (GotoPageRemoteAction) value;
			setText(triggerPrefix + Messages.translator.getString("Gotopage") + " " + action.getPageNumber() + " "
					+ Messages.translator.getString("indocument") + " " + resolveFile(action.getFileName()));
		} else if (value instanceof LaunchAction) {
			LaunchAction action = (LaunchAction) value;
			setText(triggerPrefix + Messages.translator.getString("Openfile") + " " + resolveFile(action.getFileName()));
		} else if (value instanceof Action && !PdfUtil.isEmpty((Object) triggerPrefix)) {
			setText(triggerPrefix + value);
		}

		return this;
	}

	/**
	 * Changes both lists only when both are present. The index must be valid for each list, or the
	 * List call throws.
	 */
	public void insertItem(Object action, String trigger, int index) {
		if (actions != null && triggerNames != null) {
			actions.add(index, action);
			triggerNames.add(index, trigger);
		}
	}

	public void replaceItem(Object action, String trigger, int index) {
		if (actions != null && triggerNames != null) {
			actions.set(index, action);
			triggerNames.set(index, trigger);
		}
	}

	public void remove(int idx) {
		if (actions != null && triggerNames != null) {
			actions.remove(idx);
			triggerNames.remove(idx);
		}
	}

	/**
	 * Any exception from resolving is swallowed and the unresolved file name is returned, which the
	 * label text then shows.
	 */
	private String resolveFile(String fileName) {
		String f = fileName;
		try {
			f = FileUtil.resolve(fileName, baseFile);
		} catch (Exception e) {}

		return f;
	}

	/**
	 * Any name that matches none of the listed triggers, null included, is labelled as mouse up.
	 */
	private String triggerLabel(String t) {
		if (PdfUtil.areEqual(t, TriggerActions.MOUSE_DOWN))
			return Resources.translator.getString("MouseDown") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
		else if (PdfUtil.areEqual(t, TriggerActions.MOUSE_ENTERED)) {
			return Resources.translator.getString("MouseEntered") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (PdfUtil.areEqual(t, TriggerActions.MOUSE_EXITED)) {
			return Resources.translator.getString("MouseExited") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (PdfUtil.areEqual(t, TriggerActions.BLUR)) {
			return Resources.translator.getString("MouseBlur") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (PdfUtil.areEqual(t, TriggerActions.FOCUS)) {
			return Resources.translator.getString("MouseFocus") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
		}

		return Resources.translator.getString("MouseUp") + " - "; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
