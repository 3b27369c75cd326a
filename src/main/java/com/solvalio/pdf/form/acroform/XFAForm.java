package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.xml.AnnotationType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The XFA part of a form (the XFA entry: one stream, or name and stream pairs). Only its datasets
 * packet is used: the field data, read and written as XML.
 */
public class XFAForm {
	private final PdfDictionary acroFormDict;
	private PdfStreamObject datasetsStream;
	private AnnotationType datasets;
	private AnnotationType xfaRoot;

	private XFAForm(PdfDictionary acroFormDict) {
		this.acroFormDict = acroFormDict;
	}

	/**
	 * @return the XFA form of an AcroForm dictionary, or null when it has none
	 */
	public static XFAForm fromAcroForm(PdfDictionary acroFormDict) throws PDFException {
		if (acroFormDict == null) {
			return null;
		}
		PdfObject xfa = acroFormDict.get("XFA"); //$NON-NLS-1$
		if (xfa == null) {
			return null;
		}
		XFAForm form = new XFAForm(acroFormDict);
		if (xfa instanceof PdfArray) {
			PdfArray a = (PdfArray) xfa;
			for (int i = 0; i + 1 < a.size(); i += 2) {
				if ("datasets".equals(a.get(i).getText()) && a.get(i + 1) instanceof PdfStreamObject) { //$NON-NLS-1$
					form.datasetsStream = (PdfStreamObject) a.get(i + 1);
				}
			}
		}
		form.load(xfa);
		return form;
	}

	private void load(PdfObject xfa) throws PDFException {
		byte[] data = null;
		if (datasetsStream != null) {
			data = datasetsStream.getDecodedData();
		} else if (xfa instanceof PdfStreamObject) {
			datasetsStream = (PdfStreamObject) xfa;
			data = datasetsStream.getDecodedData();
		}
		if (data == null) {
			return;
		}
		try {
			AnnotationType root = new AnnotationType();
			root.parse(new ByteArrayInputStream(data));
			datasets = "xfa:datasets".equals(root.getName()) ? root : root.findChild("xfa:datasets"); //$NON-NLS-1$ //$NON-NLS-2$
			if (xfa == datasetsStream && root != datasets) {
				xfaRoot = root;
			}
		} catch (IOException e) {
			throw new PDFException(e);
		}
	}

	public AnnotationType getDatasets() {
		return datasets;
	}

	public void setDatasets(AnnotationType datasets) {
		// in a single XFA stream the new datasets take the old ones' place
		int i = xfaRoot != null ? xfaRoot.getChildren().indexOf(this.datasets) : -1;
		if (i >= 0) {
			xfaRoot.getChildren().set(i, datasets);
		}
		this.datasets = datasets;
	}

	/**
	 * @return the data element named like a field, searched below xfa:data
	 */
	public AnnotationType findDataNode(String name) {
		if (datasets == null || name == null) {
			return null;
		}
		AnnotationType data = datasets.findChild("xfa:data"); //$NON-NLS-1$
		return data != null ? data.findChild(name) : null;
	}

	/**
	 * Writes the datasets back into the datasets stream of the form.
	 */
	public void refresh() throws PDFException {
		if (datasets == null || datasetsStream == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			(xfaRoot != null ? xfaRoot : datasets).write(out);
			datasetsStream.setData(out.toByteArray());
		} catch (IOException e) {
			throw new PDFException(e);
		}
	}

	public PdfDictionary getAcroFormDictionary() {
		return acroFormDict;
	}
}
