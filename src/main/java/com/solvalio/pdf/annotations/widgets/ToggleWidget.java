package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.util.Iterator;

/**
 * A check box or radio button widget: it is on when its appearance state (AS) is its on value,
 * the name of the normal appearance that is not Off.
 */
public abstract class ToggleWidget extends FormWidget {
	public static final String OFF = "Off"; //$NON-NLS-1$

	protected String onValue;

	public ToggleWidget(double zoom, FormField2 field, ElementContext context) {
		super(zoom, field, context);
	}

	/**
	 * @return the on value, read from the normal appearance names when not set
	 */
	public String getOnValue() {
		if (onValue == null) {
			onValue = updateOnValue();
		}
		return onValue;
	}

	public void setOnValue(String value) {
		String old = getOnValue();
		onValue = value;
		try {
			PdfDictionary ap = (PdfDictionary) getDictionary().get("AP"); //$NON-NLS-1$
			if (ap != null && old != null && !old.equals(value)) {
				for (String key : new String[] { "N", "D" }) { //$NON-NLS-1$ //$NON-NLS-2$
					PdfObject n = ap.get(key);
					if (n instanceof PdfDictionary && ((PdfDictionary) n).get(old) != null) {
						PdfObject s = ((PdfDictionary) n).remove(old);
						((PdfDictionary) n).put(value, s);
					}
				}
			}
			if (old != null && old.equals(getAppearanceState())) {
				setAppearanceState(value);
			}
		} catch (PDFException e) {
		}
		markModified();
	}

	/**
	 * @return the name of the first normal appearance state that is not Off, or "Yes"
	 */
	public void updateOnValue(String value) {
		setOnValue(value);
	}

	protected String updateOnValue() {
		try {
			PdfDictionary ap = (PdfDictionary) getDictionary().get("AP"); //$NON-NLS-1$
			if (ap != null && ap.get("N") instanceof PdfDictionary) { //$NON-NLS-1$
				for (Iterator<String> it = ((PdfDictionary) ap.get("N")).keySet().iterator(); it.hasNext();) { //$NON-NLS-1$
					String k = it.next();
					if (!OFF.equals(k)) {
						return k;
					}
				}
			}
		} catch (PDFException e) {
		}
		return "Yes"; //$NON-NLS-1$
	}

	public boolean isOn() {
		return getOnValue().equals(getAppearanceState());
	}

	/**
	 * Follows the field value: on when it equals the on value.
	 */
	public void fieldValueChanged() throws PDFException {
		PdfObject v = getField().getDictionary().get("V"); //$NON-NLS-1$
		String value = v != null ? v.getStringValue() : null;
		ensureAppearances();
		setAppearanceState(getOnValue().equals(value) ? getOnValue() : OFF);
		if (getComponent() != null) {
			getComponent().repaint();
		}
	}

	/**
	 * @return the ZapfDingbats character drawn when on
	 */
	protected abstract char getSymbol();

	/**
	 * Writes the on and off appearances when the widget has none: the symbol in the text colour,
	 * over the background and border.
	 */
	protected void ensureAppearances() throws PDFException {
		PdfDictionary ap = (PdfDictionary) getDictionary().get("AP"); //$NON-NLS-1$
		if (ap != null && ap.get("N") instanceof PdfDictionary) { //$NON-NLS-1$
			return;
		}
		double w = getRectangle().getWidth(), h = getRectangle().getHeight();
		StringBuilder box = new StringBuilder();
		if (getBackground() != null) {
			float[] c = getBackground().getRGBColorComponents(null);
			box.append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(" rg 0 0 ").append(num(w)).append(' ').append(num(h)).append(" re f\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (getBorderColor() != null && getBorderWidth() > 0) {
			float[] c = getBorderColor().getRGBColorComponents(null);
			double b = getBorderWidth();
			box.append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(" RG ").append(num(b)).append(" w ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(num(b / 2)).append(' ').append(num(b / 2)).append(' ').append(num(w - b)).append(' ').append(num(h - b)).append(" re S\n"); //$NON-NLS-1$
		}
		double size = Math.min(w, h) * 0.8;
		String on = box + "q BT 0 g /ZaDb " + num(size) + " Tf " + num((w - size * 0.75) / 2) + " " + num((h - size * 0.7) / 2) + " Td (" + getSymbol() + ") Tj ET Q\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		PdfDictionary n = new PdfDictionary();
		n.put(getOnValue(), form(on, w, h, true));
		n.put(OFF, form(box.toString(), w, h, false));
		ap = new PdfDictionary();
		ap.put("N", n); //$NON-NLS-1$
		getDictionary().put("AP", ap); //$NON-NLS-1$
		appearances = AnnotationUtil.loadAppearances(ap, context, null);
	}

	private static PdfStreamObject form(String content, double w, double h, boolean withFont) {
		PdfStreamObject s = new PdfStreamObject();
		s.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		s.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		s.put("BBox", new PdfArray(new double[] { 0, 0, w, h })); //$NON-NLS-1$
		if (withFont) {
			PdfDictionary font = new PdfDictionary();
			font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("BaseFont", new PdfName("ZapfDingbats")); //$NON-NLS-1$ //$NON-NLS-2$
			PdfDictionary fonts = new PdfDictionary();
			fonts.put("ZaDb", font); //$NON-NLS-1$
			PdfDictionary res = new PdfDictionary();
			res.put("Font", fonts); //$NON-NLS-1$
			s.put("Resources", res); //$NON-NLS-1$
		}
		s.setData(content.getBytes());
		return s;
	}

	private static String num(double v) {
		return numberFormat.format(v);
	}

	protected WidgetComponent getWidgetComponent() {
		return getComponent() instanceof WidgetComponent ? (WidgetComponent) getComponent() : null;
	}
}
