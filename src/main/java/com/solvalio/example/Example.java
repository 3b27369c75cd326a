package com.solvalio.example;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;

import javax.swing.JFrame;

import com.solvalio.assemble.PdfAssembler;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.stamp.StampNotesBean;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.text.PdfTextExtractor;

/**
 * Starts the suite on the command line: a window holding the viewer, notes or stamp bean on a PDF,
 * or one short use of each library API.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String what = args.length > 0 ? args[0] : "";
		if (args.length < ("viewer notes stamp text".contains(what) && !what.isEmpty() ? 2 : 3)) {
			System.err.println("usage: Example viewer|notes|stamp|text FILE.pdf");
			System.err.println("       Example document TEXT-FILE OUT.pdf | assembler FILE.pdf OUT.pdf");
			System.exit(2);
		}
		switch (what) {
		case "viewer":
			show(new PDFViewerBean(), args[1]);
			break;
		case "notes":
			show(new PDFNotesBean(), args[1]);
			break;
		case "stamp":
			show(new StampNotesBean(), args[1]);
			break;
		case "document": {
			// a PDF made from a text file, saved
			PdfDocument doc = PdfDocument.createFromText(args[1], new PageFormat());
			doc.saveToFile(args[2]);
			System.out.println(args[2] + ": " + doc.getPageCount() + " page(s)");
			break;
		}
		case "assembler": {
			// the document twice over, saved
			PdfAssembler assembler = new PdfAssembler(args[1], null);
			assembler.appendDocument(new PdfAssembler(args[1], null));
			assembler.saveToFile(args[2]);
			System.out.println(args[2] + ": " + assembler.getPageCount() + " page(s)");
			break;
		}
		case "text":
			System.out.println(new PdfTextExtractor(args[1], null).getText());
			break;
		default:
			System.err.println("unknown start: " + what);
			System.exit(2);
		}
	}

	private static void show(PDFViewerBean bean, String file) throws Exception {
		EventQueue.invokeAndWait(() -> {
			JFrame frame = new JFrame(file);
			frame.setDefaultCloseOperation(bean instanceof PDFNotesBean ? JFrame.DO_NOTHING_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
			// the notes and stamp windows close through the bean, which asks to save changes
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if (bean instanceof PDFNotesBean && ((PDFNotesBean) bean).close(true))
						System.exit(0);
				}
			});
			frame.getContentPane().add(bean);
			frame.setSize(1000, 800);
			frame.setVisible(true);
		});
		bean.loadPDF(file);
	}
}
