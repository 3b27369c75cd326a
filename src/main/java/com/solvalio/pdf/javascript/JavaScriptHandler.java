package com.solvalio.pdf.javascript;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.document.BaseDocument;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The JavaScript runtime of a document (Rhino). One scope per document holds the document-level
 * scripts, the doc object (this) with getField, the app and console objects, the Field, Event and
 * AForm helpers; form and page scripts run in it with the event object of their trigger.
 */
public class JavaScriptHandler {
	/** AForm helpers the form scripts of other PDF producers call. */
	private static final String AFORM = "function AFMakeNumber(s){if(typeof s=='number')return s;if(s==null)return null;var n=Number(String(s).replace(/,/g,'.').replace(/[^0-9.+-]/g,''));return isNaN(n)?null:n;}\n" //$NON-NLS-1$
			+ "function AFSimple_Calculate(op,list){var r=(op=='PRD')?1:0;var n=0;if(typeof list=='string')list=list.split(/\\s*,\\s*/);for(var i=0;i<list.length;i++){var f=this.getField(list[i]);if(f==null)continue;var v=AFMakeNumber(f.value);if(v==null)v=0;if(op=='PRD')r*=v;else if(op=='MIN')r=(n==0)?v:Math.min(r,v);else if(op=='MAX')r=(n==0)?v:Math.max(r,v);else r+=v;n++;}if(op=='AVG'&&n>0)r/=n;event.value=r;}\n" //$NON-NLS-1$
			+ "function AFNumber_Format(nDec,sepStyle,negStyle,currStyle,strCurrency,bCurrencyPrepend){var v=AFMakeNumber(event.value);if(v==null){event.value='';return;}var neg=v<0;var s=Math.abs(v).toFixed(nDec);var parts=s.split('.');if(sepStyle==0||sepStyle==2)parts[0]=parts[0].replace(/\\B(?=(\\d{3})+(?!\\d))/g,sepStyle==2?'.':',');s=parts.join((sepStyle==2||sepStyle==3)?',':'.');if(strCurrency)s=bCurrencyPrepend?strCurrency+s:s+strCurrency;if(neg)s=(negStyle==2||negStyle==3)?'('+s+')':'-'+s;event.value=s;}\n" //$NON-NLS-1$
			+ "function AFNumber_Keystroke(nDec,sepStyle){var s=event.willCommit?event.value:event.change;if(s!=null&&s!==''&&!(event.willCommit?/^\\s*[+-]?(\\d+([.,]\\d*)?|[.,]\\d+)\\s*$/:/^[0-9.,+-]*$/).test(s)){event.rc=false;}}\n"; //$NON-NLS-1$

	private final BaseDocument document;
	private final ScriptableObject scope;
	private final Map<FormField, Field> fields = new HashMap<FormField, Field>();

	public JavaScriptHandler(BaseDocument document) throws PDFException {
		this.document = document;
		Context cx = enter();
		try {
			scope = cx.initStandardObjects();
			ScriptableObject.defineClass(scope, Field.class);
			ScriptableObject.defineClass(scope, Event.class);
			scope.put("getField", scope, new GetField()); //$NON-NLS-1$
			scope.put("calculateNow", scope, new CalculateNow()); //$NON-NLS-1$
			ScriptableObject app = (ScriptableObject) cx.newObject(scope);
			app.put("alert", app, new Alert()); //$NON-NLS-1$
			app.put("viewerType", app, "Reader"); //$NON-NLS-1$ //$NON-NLS-2$
			scope.put("app", scope, app); //$NON-NLS-1$
			ScriptableObject console = (ScriptableObject) cx.newObject(scope);
			console.put("println", console, new Alert()); //$NON-NLS-1$
			scope.put("console", scope, console); //$NON-NLS-1$
			scope.put("event", scope, cx.newObject(scope, "Event")); //$NON-NLS-1$ //$NON-NLS-2$
			cx.evaluateString(scope, AFORM, "AForm", 1, null); //$NON-NLS-1$
		} catch (Exception e) {
			throw new PDFException("JavaScript could not start: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			Context.exit();
		}
	}

	public BaseDocument getDocument() {
		return document;
	}

	/**
	 * Enters a context in which no Java class is visible to the scripts, but for the value types
	 * of the arrays that field properties return (colours, export values).
	 */
	private static Context enter() {
		Context cx = Context.enter();
		Context.ClassShutterSetter setter = cx.getClassShutterSetter();
		if (setter != null) {
			setter.setClassShutter(new ClassShutter() {
				public boolean visibleToScripts(String fullClassName) {
					return "java.lang.Object".equals(fullClassName) || "java.lang.String".equals(fullClassName) //$NON-NLS-1$ //$NON-NLS-2$
							|| "java.lang.Double".equals(fullClassName); //$NON-NLS-1$
				}
			});
		}
		return cx;
	}

	/**
	 * Runs a document-level script (its functions stay defined for the other scripts).
	 */
	public void register(JSAction action) throws PDFException {
		execute(action, createEvent(props("Doc", "Open")), "Doc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void runPageOpenAction(JSAction action) throws PDFException {
		execute(action, createEvent(props("Page", "Open")), "PageOpen"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void runPageCloseAction(JSAction action) throws PDFException {
		execute(action, createEvent(props("Page", "Close")), "PageClose"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static Hashtable props(String type, String name) {
		Hashtable h = new Hashtable();
		h.put("type", type); //$NON-NLS-1$
		h.put("name", name); //$NON-NLS-1$
		return h;
	}

	/**
	 * @return a new event object with the properties of the table set
	 */
	public Event createEvent(Hashtable properties) throws PDFException {
		Context cx = enter();
		try {
			Event e = (Event) cx.newObject(scope, "Event"); //$NON-NLS-1$
			for (Enumeration keys = properties.keys(); keys.hasMoreElements();) {
				String key = String.valueOf(keys.nextElement());
				ScriptableObject.putProperty(e, key, properties.get(key));
			}
			return e;
		} catch (RhinoException ex) {
			throw new PDFException(ex.getMessage(), ex);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Runs a script with the event; "this" is the document.
	 *
	 * @param name
	 *            the source name reported in errors
	 */
	public Object execute(JSAction action, Event event, String name) throws PDFException {
		String script = action.getJavascript();
		if (script == null) {
			return null;
		}
		Context cx = enter();
		try {
			scope.put("event", scope, event); //$NON-NLS-1$
			return cx.evaluateString(scope, script, name != null ? name : "script", 1, null); //$NON-NLS-1$
		} catch (RhinoException e) {
			throw new PDFException("JavaScript error in " + name + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Context.exit();
		}
	}

	/**
	 * @return the script object of a field (one per field)
	 */
	public Field getField(FormField2 field) throws PDFException {
		Field f = fields.get(field);
		if (f == null) {
			Context cx = enter();
			try {
				f = (Field) cx.newObject(scope, "Field", new Object[] { field }); //$NON-NLS-1$
				fields.put(field, f);
			} catch (RhinoException e) {
				throw new PDFException(e.getMessage(), e);
			} finally {
				Context.exit();
			}
		}
		return f;
	}

	/**
	 * Runs a field's script with event.target the field and event.value the value.
	 *
	 * @return the event after the script: rc false refuses the value, value holds the result
	 */
	public Event runFieldAction(JSAction action, Field target, String name, String value, boolean willCommit) throws PDFException {
		Hashtable h = props("Field", name); //$NON-NLS-1$
		Event e = createEvent(h);
		e.jsSet_target(target);
		e.jsSet_value(value != null ? value : ""); //$NON-NLS-1$
		e.jsSet_willCommit(willCommit);
		execute(action, e, name);
		return e;
	}

	/**
	 * Runs a format script: event.value is the value on entry and the text to show on return.
	 */
	public Event runFormatAction(JSAction action, Field target, Integer commitKey, String name, Boolean willCommit, String value) throws PDFException {
		Event e = createEvent(props("Field", "Format")); //$NON-NLS-1$ //$NON-NLS-2$
		e.jsSet_target(target);
		e.jsSet_value(value != null ? value : ""); //$NON-NLS-1$
		e.jsSet_commitKey(commitKey != null ? commitKey.intValue() : 0);
		e.jsSet_willCommit(willCommit != null && willCommit.booleanValue());
		execute(action, e, name);
		return e;
	}

	/**
	 * @return a script result as field text
	 */
	public String toValueString(Object value) {
		return QJSUtil.toString(value);
	}

	/** doc.getField(name): the Field object of a field by full name, or null. */
	private class GetField extends BaseFunction {
		@Override
		public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
			if (args.length == 0 || document.getAcroForm() == null) {
				return null;
			}
			FormField f = document.getAcroForm().getField(Context.toString(args[0]));
			if (!(f instanceof FormField2)) {
				return null;
			}
			try {
				return getField((FormField2) f);
			} catch (PDFException e) {
				return null;
			}
		}
	}

	/** doc.calculateNow(): runs the calculation order. */
	private class CalculateNow extends BaseFunction {
		@Override
		public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
			document.runCalculations(null);
			return null;
		}
	}

	/** app.alert(message), console.println(message): written to the log. */
	private static class Alert extends BaseFunction {
		@Override
		public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
			String msg = args.length > 0 ? Context.toString(args[0]) : ""; //$NON-NLS-1$
			com.solvalio.debug.DebugLog.logMessage(msg);
			return null;
		}
	}
}
