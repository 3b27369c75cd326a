package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.form.TextField;

public class FormTextField extends FormField2 implements TextField {
}
