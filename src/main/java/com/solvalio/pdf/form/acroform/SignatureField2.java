package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.form.SignatureField;

public class SignatureField2 extends FormField2 implements SignatureField {
}
