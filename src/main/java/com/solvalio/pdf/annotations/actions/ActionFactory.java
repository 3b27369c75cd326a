package com.solvalio.pdf.annotations.actions;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PDFNull;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.LayerImpl;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.actions.LaunchAction;
import com.solvalio.pdfViewer.actions.NamedAction;
import com.solvalio.pdfViewer.actions.ResetForm;
import com.solvalio.pdfViewer.actions.SetOCGState;
import com.solvalio.pdfViewer.actions.SubmitFormAction;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.actions.URLAction;
import com.solvalio.pdfViewer.document.BaseDocument;
import com.solvalio.pdfViewer.document.RenderContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads action dictionaries (and their Next chains) into the viewer's action objects.
 */
public class ActionFactory {
	/**
	 * Reads an additional-actions dictionary (AA): one action list per trigger key.
	 */
	public static TriggerActions createTriggerActions(PdfDictionary aa, IPDFDocument doc, RenderContext rc, Object actionContext) throws PDFException {
		TriggerActions ta = new TriggerActions();
		if (aa == null) {
			return ta;
		}
		for (Iterator<String> it = aa.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			ta.put(key, createActions(aa.get(key), doc));
		}
		return ta;
	}

	/**
	 * Reads the actions of an annotation or outline item: its A entry, or a go-to for its Dest.
	 */
	public static Vector createActions(PdfDictionary dict, IPDFDocument doc) throws PDFException {
		PdfObject a = dict.get("A"); //$NON-NLS-1$
		if (a != null) {
			return createActions(a, doc);
		}
		Vector v = new Vector();
		PdfObject dest = dict.get("Dest"); //$NON-NLS-1$
		if (dest != null) {
			Action g = createGoTo(dest, doc);
			if (g != null) {
				v.add(g);
			}
		}
		return v;
	}

	/**
	 * Reads an action dictionary, or an array of them, with the actions chained by Next.
	 */
	public static Vector createActions(PdfObject action, IPDFDocument doc) throws PDFException {
		Vector v = new Vector();
		addActions(action, doc, v, 0);
		return v;
	}

	private static void addActions(PdfObject o, IPDFDocument doc, Vector v, int depth) throws PDFException {
		if (o == null || depth > 64) {
			return;
		}
		if (o instanceof PdfArray) {
			PdfArray arr = (PdfArray) o;
			for (int i = 0; i < arr.size(); i++) {
				addActions(arr.get(i), doc, v, depth + 1);
			}
			return;
		}
		if (!(o instanceof PdfDictionary)) {
			return;
		}
		PdfDictionary d = (PdfDictionary) o;
		Action a = createAction(d, doc);
		if (a != null) {
			v.add(a);
		}
		addActions(d.get("Next"), doc, v, depth + 1); //$NON-NLS-1$
	}

	/**
	 * @return the action of one action dictionary, or null for a type the viewer does not run
	 */
	public static Action createAction(PdfDictionary d, IPDFDocument doc) throws PDFException {
		PdfObject s = d.get("S"); //$NON-NLS-1$
		String type = s != null ? s.getStringValue() : ""; //$NON-NLS-1$
		if ("GoTo".equals(type)) { //$NON-NLS-1$
			return createGoTo(d.get("D"), doc); //$NON-NLS-1$
		} else if ("GoToR".equals(type)) { //$NON-NLS-1$
			PdfObject f = d.get("F"); //$NON-NLS-1$
			String file = f instanceof PdfDictionary ? text(((PdfDictionary) f).get("F")) : text(f); //$NON-NLS-1$
			PdfObject dest = d.get("D"); //$NON-NLS-1$
			int page = -1;
			if (dest instanceof PdfArray && ((PdfArray) dest).size() > 0) {
				page = ((PdfArray) dest).get(0).intValue() + 1; // a remote destination names a page index
			}
			return new GotoPageRemoteAction(file, page);
		} else if ("URI".equals(type)) { //$NON-NLS-1$
			return new URLAction(text(d.get("URI"))); //$NON-NLS-1$
		} else if ("Launch".equals(type)) { //$NON-NLS-1$
			PdfObject f = d.get("F"); //$NON-NLS-1$
			return new LaunchAction(f instanceof PdfDictionary ? text(((PdfDictionary) f).get("F")) : text(f)); //$NON-NLS-1$
		} else if ("Named".equals(type)) { //$NON-NLS-1$
			return new NamedAction(text(d.get("N"))); //$NON-NLS-1$
		} else if ("JavaScript".equals(type)) { //$NON-NLS-1$
			PdfObject js = d.get("JS"); //$NON-NLS-1$
			if (js instanceof PdfStreamObject) {
				return new JSAction(((PdfStreamObject) js).getDecodedData());
			}
			return new JSAction(text(js));
		} else if ("Hide".equals(type)) { //$NON-NLS-1$
			PdfObject h = d.get("H"); //$NON-NLS-1$
			return new HideShowAction(fieldNames(d.get("T")), h == null || h.booleanValue()); //$NON-NLS-1$
		} else if ("ResetForm".equals(type)) { //$NON-NLS-1$
			PdfObject fl = d.get("Flags"); //$NON-NLS-1$
			// without Fields the whole form is reset
			return new ResetForm(d.get("Fields") != null ? fieldNames(d.get("Fields")) : null, fl != null ? fl.intValue() : 0); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("SetOCGState".equals(type)) { //$NON-NLS-1$
			return createSetOCGState(d, doc);
		} else if ("SubmitForm".equals(type)) { //$NON-NLS-1$
			PdfObject f = d.get("F"); //$NON-NLS-1$
			String url = f instanceof PdfDictionary ? text(((PdfDictionary) f).get("F")) : text(f); //$NON-NLS-1$
			PdfObject fl = d.get("Flags"); //$NON-NLS-1$
			try {
				SubmitFormAction sa = new SubmitFormAction(url != null ? new URL(url) : null, fl != null ? fl.intValue() : 0);
				PdfObject fields = d.get("Fields"); //$NON-NLS-1$
				if (fields instanceof PdfArray) {
					sa.setFields((PdfArray) fields);
				}
				return sa;
			} catch (MalformedURLException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * The action dictionary of an action made in the dialogs (go to a page of this or another
	 * file, web link, launch, named action, JavaScript), or null for a kind that is not written.
	 */
	public static PdfDictionary createDictionary(Action a) {
		PdfDictionary d = new PdfDictionary();
		PdfArray dest = new PdfArray();
		if (a instanceof GotoPageAction && ((GotoPageAction) a).getPage() instanceof Page) {
			GotoPageAction g = (GotoPageAction) a;
			d.put("S", new PdfName("GoTo")); //$NON-NLS-1$ //$NON-NLS-2$
			dest.addIndirect(((Page) g.getPage()).getPageDictionary());
			int zoom = g.getZoomMode();
			dest.add(new PdfName(zoom == GotoPageAction.ZOOM_FIT_WIDTH ? "FitH" : zoom == GotoPageAction.ZOOM_FIT_VISIBLE ? "FitB" : zoom == GotoPageAction.ZOOM_FIT_PAGE ? "Fit" : "XYZ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (zoom == GotoPageAction.ZOOM_SCALE || zoom == GotoPageAction.ZOOM_INHERIT) {
				dest.add(g.getX() < 0 ? (PdfObject) PDFNull.NULL : new PdfNumber(g.getX()));
				dest.add(g.getY() < 0 ? (PdfObject) PDFNull.NULL : new PdfNumber(g.getY()));
				dest.add(new PdfNumber(zoom == GotoPageAction.ZOOM_SCALE ? g.getScale() : 0));
			}
			d.put("D", dest); //$NON-NLS-1$
		} else if (a instanceof GotoPageRemoteAction) {
			d.put("S", new PdfName("GoToR")); //$NON-NLS-1$ //$NON-NLS-2$
			d.put("F", new PdfEncoding(((GotoPageRemoteAction) a).getFileName())); //$NON-NLS-1$
			dest.add(new PdfInteger(Math.max(0, ((GotoPageRemoteAction) a).getPageNumber() - 1)));
			dest.add(new PdfName("Fit")); //$NON-NLS-1$
			d.put("D", dest); //$NON-NLS-1$
		} else if (a instanceof URLAction) {
			d.put("S", new PdfName("URI")); //$NON-NLS-1$ //$NON-NLS-2$
			d.put("URI", new PdfEncoding(((URLAction) a).getURL())); //$NON-NLS-1$
		} else if (a instanceof LaunchAction) {
			d.put("S", new PdfName("Launch")); //$NON-NLS-1$ //$NON-NLS-2$
			d.put("F", new PdfEncoding(((LaunchAction) a).getFileName())); //$NON-NLS-1$
		} else if (a instanceof NamedAction) {
			d.put("S", new PdfName("Named")); //$NON-NLS-1$ //$NON-NLS-2$
			d.put("N", new PdfName(((NamedAction) a).getActionName())); //$NON-NLS-1$
		} else if (a instanceof JSAction) {
			d.put("S", new PdfName("JavaScript")); //$NON-NLS-1$ //$NON-NLS-2$
			d.put("JS", new PdfEncoding(((JSAction) a).getJavascript())); //$NON-NLS-1$
		} else {
			return null;
		}
		return d;
	}

	/**
	 * The State array holds ON, OFF or Toggle, each followed by the groups it applies to.
	 */
	private static Action createSetOCGState(PdfDictionary d, IPDFDocument doc) throws PDFException {
		SetOCGState action = new SetOCGState();
		PdfObject pr = d.get("PreserveRB"); //$NON-NLS-1$
		action.setPreserveRB(pr == null || pr.booleanValue());
		PdfObject st = d.get("State"); //$NON-NLS-1$
		if (!(st instanceof PdfArray)) {
			return action;
		}
		PdfArray state = (PdfArray) st;
		SetOCGState.Sequence seq = null;
		for (int i = 0; i < state.size(); i++) {
			PdfReference ref = state.getReference(i);
			if (ref == null) {
				String op = state.get(i).getStringValue();
				seq = new SetOCGState.Sequence("OFF".equalsIgnoreCase(op) ? SetOCGState.OCG_ACTION_OFF : "Toggle".equalsIgnoreCase(op) ? SetOCGState.OCG_ACTION_TOGGLE : SetOCGState.OCG_ACTION_ON); //$NON-NLS-1$ //$NON-NLS-2$
				action.addSequence(seq);
			} else if (seq != null && doc != null) {
				for (int l = 0; l < doc.getLayerCount(); l++) {
					Layer layer = doc.getLayer(l);
					if (layer instanceof LayerImpl && ref.equals(((LayerImpl) layer).getReference())) {
						seq.getLayerList().add(layer);
					}
				}
			}
		}
		return action;
	}

	/**
	 * A destination is [page /XYZ left top zoom], [page /Fit], ... with page a page dictionary
	 * (or a page number in remote destinations).
	 */
	private static Action createGoTo(PdfObject dest, IPDFDocument doc) throws PDFException {
		if (!(dest instanceof PdfArray) || ((PdfArray) dest).size() == 0 || doc == null) {
			return null;
		}
		PdfArray arr = (PdfArray) dest;
		IPDFPage page = null;
		PdfObject p = arr.get(0);
		if (p instanceof PdfDictionary && doc instanceof BaseDocument) {
			page = (IPDFPage) ((BaseDocument) doc).getPage((PdfDictionary) p);
		} else if (p != null && !(p instanceof PdfDictionary)) {
			int n = p.intValue();
			page = n >= 0 && n < doc.getPageCount() ? doc.getIPage(n) : null;
		}
		if (page == null) {
			return null;
		}
		String kind = arr.size() > 1 ? arr.get(1).getStringValue() : "Fit"; //$NON-NLS-1$
		if ("XYZ".equals(kind)) { //$NON-NLS-1$
			double x = number(arr, 2), y = number(arr, 3), z = number(arr, 4);
			return new GotoPageAction(page, x, y, z);
		} else if ("FitH".equals(kind) || "FitBH".equals(kind)) { //$NON-NLS-1$ //$NON-NLS-2$
			return new GotoPageAction(page, GotoPageAction.ZOOM_FIT_WIDTH);
		} else if ("FitB".equals(kind) || "FitR".equals(kind) || "FitV".equals(kind) || "FitBV".equals(kind)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return new GotoPageAction(page, GotoPageAction.ZOOM_FIT_VISIBLE);
		}
		return new GotoPageAction(page, GotoPageAction.ZOOM_FIT_PAGE);
	}

	private static double number(PdfArray arr, int i) throws PDFException {
		if (arr.size() <= i || arr.get(i) == null) {
			return 0;
		}
		PdfObject o = arr.get(i);
		return o.isName("null") ? 0 : o.doubleValue(); //$NON-NLS-1$
	}

	private static Vector fieldNames(PdfObject o) throws PDFException {
		Vector v = new Vector();
		if (o instanceof PdfArray) {
			PdfArray a = (PdfArray) o;
			for (int i = 0; i < a.size(); i++) {
				PdfObject e = a.get(i);
				v.add(e instanceof PdfDictionary ? text(((PdfDictionary) e).get("T")) : text(e)); //$NON-NLS-1$
			}
		} else if (o != null) {
			v.add(o instanceof PdfDictionary ? text(((PdfDictionary) o).get("T")) : text(o)); //$NON-NLS-1$
		}
		return v;
	}

	private static String text(PdfObject o) {
		return o != null ? o.getText() : null;
	}
}
