package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.images.ElementContext;

/**
 * The widget of a signature field. It can be signed while the field holds no signature and the
 * widget is neither read-only nor locked.
 */
public class SignatureAnnotation extends FormWidget {
	public SignatureAnnotation(double zoom, FormField2 field, ElementContext context) {
		super(zoom, field, context);
	}

	@Override
	public SignatureField2 getField() {
		return (SignatureField2) field;
	}

	public boolean isSignable() {
		return !getField().hasBeenSigned() && !isReadOnly() && !isLocked();
	}

	@Override
	public void fieldValueChanged() {
		if (getComponent() != null) {
			getComponent().repaint();
		}
	}

	@Override
	public String getLabel() {
		return "Signature"; //$NON-NLS-1$
	}
}
