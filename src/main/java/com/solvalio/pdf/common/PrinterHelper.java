/*
 * Printer selection by name: looks the named printer up among the javax.print services (real or
 * not) and points the printer job at it. An unknown name leaves the job's printer as it is.
 */
package com.solvalio.pdf.common;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterHelper {

	public static void setPrinterName(PrinterJob job, String printerName) throws PrinterException {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < services.length; i++) {
			if (services[i].getName().equalsIgnoreCase(printerName)) {
				job.setPrintService(services[i]);
				return;
			}
		}
	}
}
