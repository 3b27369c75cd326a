package com.solvalio.pdf.form.acroform;

public class XFAForm {
}
