package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.signatures.SignatureVerifier;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;
import java.util.Date;

/**
 * A signature field (FT Sig). Once signed, its value (V) is the signature dictionary: the
 * PKCS#7 signature (Contents) over the file bytes of ByteRange, with the signer's Name, the date
 * (M), Reason and Location.
 */
public class SignatureField2 extends FormField2 implements SignatureField {
	public static final String FIELD_TYPE = "Sig"; //$NON-NLS-1$

	private SignatureVerifier verifier;

	protected SignatureField2(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	public static SignatureField2 create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = newFieldDictionary(dict, FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		SignatureField2 f = new SignatureField2(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (SignatureField2) register(acroForm, parent, f);
	}

	@Override
	public String getFieldType() {
		return FIELD_TYPE;
	}

	@Override
	protected void loadValue(PdfObject v) {
		value = null;
	}

	@Override
	public boolean shouldExport(boolean includeNoValueFields) {
		return false;
	}

	@Override
	public void reset() {
	}

	/**
	 * @return the signature dictionary (V), or null when unsigned
	 */
	public PdfDictionary getSignatureDictionary() {
		try {
			PdfObject v = fieldDict.get("V"); //$NON-NLS-1$
			return v instanceof PdfDictionary ? (PdfDictionary) v : null;
		} catch (PDFException e) {
			return null;
		}
	}

	public boolean hasBeenSigned() {
		PdfDictionary sig = getSignatureDictionary();
		try {
			return sig != null && sig.get("Contents") != null; //$NON-NLS-1$
		} catch (PDFException e) {
			return false;
		}
	}

	@Override
	public boolean isEmpty() {
		return !hasBeenSigned();
	}

	/**
	 * Removes the signature and the signed appearance.
	 */
	public void clearSignature() {
		fieldDict.remove("V"); //$NON-NLS-1$
		for (int i = 0; i < getWidgets().size(); i++) {
			FormWidget w = (FormWidget) getWidgets().get(i);
			w.setAppearance((PdfDictionary) null);
			w.invalidateAppearance();
		}
		verifier = null;
		markDirty();
	}

	/**
	 * Links the field to its new signature dictionary and the widgets to the signed appearance.
	 */
	public void setSignatureReferences(PdfReference sig, PdfReference appearance) {
		fieldDict.put("V", sig); //$NON-NLS-1$
		if (appearance != null) {
			for (int i = 0; i < getWidgets().size(); i++) {
				PdfDictionary ap = new PdfDictionary();
				ap.put("N", appearance); //$NON-NLS-1$
				((FormWidget) getWidgets().get(i)).getDictionary().put("AP", ap); //$NON-NLS-1$
			}
		}
		verifier = null;
		markDirty();
	}

	public SignatureVerifier getVerifier() {
		if (verifier == null) {
			verifier = new SignatureVerifier(this);
		}
		return verifier;
	}

	public SignatureVerifier getSignatureVerifier() {
		return getVerifier();
	}

	/**
	 * @return the verification state of the signature; getValidity() tells the result
	 */
	public SignatureVerifier getSignatureInfo() {
		return getVerifier();
	}

	public SignatureValidity getSignatureValidity() {
		return getVerifier().getValidity();
	}

	/**
	 * Starts the verification again (after the document was saved or signed).
	 */
	public void resetVerifier() {
		verifier = null;
	}

	private String sigText(String key) {
		PdfDictionary sig = getSignatureDictionary();
		try {
			PdfObject o = sig != null ? sig.get(key) : null;
			return o != null ? o.getText() : null;
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * @return the signer: the Name entry, or the subject of the signing certificate
	 */
	public String getSignName() {
		String n = sigText("Name"); //$NON-NLS-1$
		return n != null ? n : getVerifier().getSignerName();
	}

	public Date getSignDateTime() {
		return Annotation2.parseDate(sigText("M")); //$NON-NLS-1$
	}

	public String getSignReason() {
		return sigText("Reason"); //$NON-NLS-1$
	}

	public String getSignLocation() {
		return sigText("Location"); //$NON-NLS-1$
	}
}
