package com.solvalio.pdf.swing;

import javax.swing.JTextArea;

public class PdfTextArea extends JTextArea {
}
