package com.solvalio.pdfViewer.actions;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The actions of an object's additional-actions dictionary, by trigger. Each trigger holds a
 * Vector of actions run in order.
 */
public class TriggerActions {

	public static final String MOUSE_UP = "U";
	public static final String MOUSE_DOWN = "D";
	public static final String MOUSE_ENTERED = "E";
	public static final String MOUSE_EXITED = "X";
	public static final String FOCUS = "Fo";
	public static final String BLUR = "Bl";
	public static final String KEYSTROKE = "K";
	public static final String VALIDATE = "V";
	public static final String CALCULATE = "C";
	public static final String FORMAT = "F";
	/** a page's own open and close triggers (a page's dictionary has no calculate trigger) */
	public static final String PAGE_OPEN = "O";
	public static final String PAGE_CLOSE = "C";

	private Hashtable actions = new Hashtable();

	public TriggerActions() {
	}

	/**
	 * Sets the actions of a trigger and returns the ones it had; null or empty actions remove it.
	 */
	public Vector put(String trigger, Vector triggerActions) {
		if (triggerActions == null || triggerActions.isEmpty()) {
			return (Vector) actions.remove(trigger);
		}
		return (Vector) actions.put(trigger, triggerActions);
	}

	public Vector get(String trigger) {
		return (Vector) actions.get(trigger);
	}

	public Vector remove(String trigger) {
		return (Vector) actions.remove(trigger);
	}

	/**
	 * @return the triggers that have actions
	 */
	public java.util.Set getTriggers() {
		return actions.keySet();
	}

	public boolean isEmpty() {
		return actions.isEmpty();
	}

	public Vector getMouseUpActions() {
		return get(MOUSE_UP);
	}

	public Vector getMouseDownActions() {
		return get(MOUSE_DOWN);
	}

	public Vector getMouseEnteredActions() {
		return get(MOUSE_ENTERED);
	}

	public Vector getMouseExitedActions() {
		return get(MOUSE_EXITED);
	}

	public Vector getFocusActions() {
		return get(FOCUS);
	}

	public Vector getBlurActions() {
		return get(BLUR);
	}

	public Vector getKeystrokeActions() {
		return get(KEYSTROKE);
	}

	public Vector getValidateActions() {
		return get(VALIDATE);
	}

	public Vector getCalculateActions() {
		return get(CALCULATE);
	}

	public Vector getFormatActions() {
		return get(FORMAT);
	}

	public Vector getPageOpenActions() {
		return get(PAGE_OPEN);
	}

	public Vector getPageCloseActions() {
		return get(PAGE_CLOSE);
	}

	public void setMouseUpActions(Object actions) {
		put(MOUSE_UP, (Vector) actions);
	}

	public void setMouseDownActions(Object actions) {
		put(MOUSE_DOWN, (Vector) actions);
	}

	public void setMouseEnteredActions(Object actions) {
		put(MOUSE_ENTERED, (Vector) actions);
	}

	public void setMouseExitedActions(Object actions) {
		put(MOUSE_EXITED, (Vector) actions);
	}

	public void setFocusActions(Object actions) {
		put(FOCUS, (Vector) actions);
	}

	public void setBlurActions(Object actions) {
		put(BLUR, (Vector) actions);
	}
}
