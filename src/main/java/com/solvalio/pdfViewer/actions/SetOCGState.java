package com.solvalio.pdfViewer.actions;

import java.util.Vector;

/**
 * Turns layers (optional content groups) on, off or over: a list of sequences, each a state
 * change and the layers it applies to.
 */
public class SetOCGState extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Set layer visibility";

	public static final int OCG_ACTION_ON = 0;
	public static final int OCG_ACTION_OFF = 1;
	public static final int OCG_ACTION_TOGGLE = 2;

	/**
	 * One state change and the layers it applies to.
	 */
	public static class Sequence {
		private int ocgAction;
		private Vector layerList = new Vector();

		public Sequence(int ocgAction) {
			this.ocgAction = ocgAction;
		}

		public int getOCGAction() {
			return ocgAction;
		}

		public Vector getLayerList() {
			return layerList;
		}
	}

	private Vector sequenceList = new Vector();
	private boolean preserveRB = true;

	public SetOCGState() {
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public Vector getSequenceList() {
		return sequenceList;
	}

	public void addSequence(Sequence sequence) {
		sequenceList.add(sequence);
	}

	public boolean isPreserveRB() {
		return preserveRB;
	}

	public void setPreserveRB(boolean preserveRB) {
		this.preserveRB = preserveRB;
	}
}
