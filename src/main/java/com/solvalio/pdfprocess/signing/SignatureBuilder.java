package com.solvalio.pdfprocess.signing;

public class SignatureBuilder {
}
