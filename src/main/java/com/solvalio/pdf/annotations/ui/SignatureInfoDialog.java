package com.solvalio.pdf.annotations.ui;

import javax.swing.JDialog;

public class SignatureInfoDialog extends JDialog {
}
