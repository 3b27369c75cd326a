package com.solvalio.pdf.signatures;

public class SignatureVerifier {
}
