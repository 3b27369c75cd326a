package com.solvalio.pdf.javascript;

import org.mozilla.javascript.ScriptableObject;

/**
 * The event object a form script sees: its name and type, the target field, the value being
 * set or formatted, and rc, which a script clears to refuse the value.
 */
public class Event extends ScriptableObject {
	private Object value;
	private boolean rc = true;
	private String name;
	private String type = "Field"; //$NON-NLS-1$
	private Object target;
	private Object source;
	private String change = ""; //$NON-NLS-1$
	private boolean willCommit = true;
	private int commitKey;

	public Event() {
	}

	@Override
	public String getClassName() {
		return "Event"; //$NON-NLS-1$
	}

	public Object jsGet_value() {
		return value;
	}

	public void jsSet_value(Object value) {
		this.value = value;
	}

	public Boolean jsGet_rc() {
		return Boolean.valueOf(rc);
	}

	public void jsSet_rc(boolean rc) {
		this.rc = rc;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public String jsGet_type() {
		return type;
	}

	public void jsSet_type(String type) {
		this.type = type;
	}

	public Object jsGet_target() {
		return target;
	}

	public void jsSet_target(Object target) {
		this.target = target;
	}

	public Object jsGet_source() {
		return source;
	}

	public void jsSet_source(Object source) {
		this.source = source;
	}

	public String jsGet_change() {
		return change;
	}

	public void jsSet_change(String change) {
		this.change = change;
	}

	public boolean jsGet_willCommit() {
		return willCommit;
	}

	public void jsSet_willCommit(boolean willCommit) {
		this.willCommit = willCommit;
	}

	public int jsGet_commitKey() {
		return commitKey;
	}

	public void jsSet_commitKey(int commitKey) {
		this.commitKey = commitKey;
	}
}
