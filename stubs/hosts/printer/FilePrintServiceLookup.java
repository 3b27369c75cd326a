/*
 * Stand-in for the printer host: a javax.print lookup (registered in
 * META-INF/services/javax.print.PrintServiceLookup) that offers one print service whose jobs
 * are written to files instead of going to a printer.
 */
package hosts.printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class FilePrintServiceLookup extends PrintServiceLookup {
	private static final PrintService SERVICE = new FilePrintService();

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		if (flavor != null && !SERVICE.isDocFlavorSupported(flavor))
			return new PrintService[0];
		return new PrintService[] { SERVICE };
	}

	@Override
	public PrintService[] getPrintServices() {
		return new PrintService[] { SERVICE };
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		return SERVICE;
	}
}
