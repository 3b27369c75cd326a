/*
 * Stand-in for a printer: a print service that renders each page of a job (a Pageable or a
 * Printable) at 72 dpi and writes it as a PNG file, <job name>-<page>.png, into the folder named
 * by the system property "printer.output.dir" (default: the temporary folder).
 */
package hosts.printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.ColorSupported;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintService implements PrintService {
	public static final String NAME = "File Printer";
	public static final String OUTPUT_DIR_PROPERTY = "printer.output.dir";

	private static final DocFlavor[] FLAVORS = { DocFlavor.SERVICE_FORMATTED.PAGEABLE,
			DocFlavor.SERVICE_FORMATTED.PRINTABLE };
	private static final Class<?>[] CATEGORIES = { JobName.class, Copies.class, PageRanges.class, Media.class,
			OrientationRequested.class };

	public String getName() {
		return NAME;
	}

	public DocPrintJob createPrintJob() {
		return new FileJob();
	}

	/**
	 * Attribute listeners are not kept, so no service attribute events are ever sent.
	 */
	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public PrintServiceAttributeSet getAttributes() {
		PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
		set.add(new PrinterName(NAME, null));
		set.add(PrinterState.IDLE);
		set.add(ColorSupported.SUPPORTED);
		return set;
	}

	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return (T) getAttributes().get(category);
	}

	public DocFlavor[] getSupportedDocFlavors() {
		return FLAVORS.clone();
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		for (DocFlavor f : FLAVORS)
			if (f.equals(flavor))
				return true;
		return false;
	}

	public Class<?>[] getSupportedAttributeCategories() {
		return CATEGORIES.clone();
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		for (Class<?> c : CATEGORIES)
			if (c == category)
				return true;
		return false;
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		if (category == Copies.class)
			return new Copies(1);
		if (category == Media.class)
			return MediaSizeName.NA_LETTER;
		if (category == OrientationRequested.class)
			return OrientationRequested.PORTRAIT;
		if (category == JobName.class)
			return new JobName("job", null);
		if (category == PageRanges.class)
			return new PageRanges(1, Integer.MAX_VALUE);
		return null;
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
			AttributeSet attributes) {
		if (category == Media.class)
			return new Media[] { MediaSizeName.NA_LETTER, MediaSizeName.ISO_A4 };
		if (category == OrientationRequested.class)
			return new OrientationRequested[] { OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE,
					OrientationRequested.REVERSE_LANDSCAPE };
		if (category == Copies.class)
			return new javax.print.attribute.standard.CopiesSupported(1, 999);
		if (category == PageRanges.class)
			return new PageRanges[] { new PageRanges(1, Integer.MAX_VALUE) };
		if (category == JobName.class)
			return getDefaultAttributeValue(category);
		return null;
	}

	/**
	 * Only the attribute's category is checked, not its value, so any Copies count or Media
	 * passes, even one outside what getSupportedAttributeValues offers.
	 */
	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
		return isAttributeCategorySupported(attrval.getCategory());
	}

	/**
	 * Always null, which javax.print reads as every requested attribute being supported.
	 */
	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FilePrintService;
	}

	@Override
	public int hashCode() {
		return NAME.hashCode();
	}

	@Override
	public String toString() {
		return NAME;
	}

	/** The folder jobs are written to. */
	public static File getOutputDir() {
		return new File(System.getProperty(OUTPUT_DIR_PROPERTY, System.getProperty("java.io.tmpdir")));
	}

	private class FileJob implements DocPrintJob {
		private final List<PrintJobListener> listeners = new ArrayList<PrintJobListener>();
		private final PrintJobAttributeSet attributes = new HashPrintJobAttributeSet();

		public PrintService getPrintService() {
			return FilePrintService.this;
		}

		public PrintJobAttributeSet getAttributes() {
			return attributes;
		}

		public void addPrintJobListener(PrintJobListener listener) {
			listeners.add(listener);
		}

		public void removePrintJobListener(PrintJobListener listener) {
			listeners.remove(listener);
		}

		/**
		 * Job attribute listeners are not kept and never hear of changes.
		 */
		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet set) {
		}

		public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
		}

		/**
		 * Of the request attributes only JobName is read; Copies, PageRanges, Media and
		 * orientation are not applied, so each page is written once with the format the document
		 * itself gives.
		 */
		public void print(Doc doc, PrintRequestAttributeSet request) throws PrintException {
			String jobName = "job";
			if (request != null && request.get(JobName.class) != null)
				jobName = ((JobName) request.get(JobName.class)).getValue();
			try {
				Object data = doc.getPrintData();
				if (data instanceof Pageable) {
					Pageable pageable = (Pageable) data;
					int count = pageable.getNumberOfPages();
					for (int i = 0; count == Pageable.UNKNOWN_NUMBER_OF_PAGES || i < count; i++) {
						if (!printPage(pageable.getPrintable(i), pageable.getPageFormat(i), i, jobName))
							break;
					}
				} else if (data instanceof Printable) {
					// A default PageFormat, not one built from the request, so a Printable always
					// gets the default paper in portrait.
					PageFormat format = new PageFormat();
					for (int i = 0; printPage((Printable) data, format, i, jobName); i++)
						;
				} else {
					throw new PrintException("Unsupported document: " + doc.getDocFlavor());
				}
			} catch (IOException | PrinterException | IndexOutOfBoundsException e) {
				fire(PrintJobEvent.JOB_FAILED);
				throw new PrintException(e);
			}
			fire(PrintJobEvent.DATA_TRANSFER_COMPLETE);
			fire(PrintJobEvent.JOB_COMPLETE);
			fire(PrintJobEvent.NO_MORE_EVENTS);
		}

		private boolean printPage(Printable printable, PageFormat format, int index, String jobName)
				throws PrinterException, IOException {
			Paper paper = format.getPaper();
			int w = (int) Math.ceil(format.getOrientation() == PageFormat.PORTRAIT ? paper.getWidth() : paper.getHeight());
			int h = (int) Math.ceil(format.getOrientation() == PageFormat.PORTRAIT ? paper.getHeight() : paper.getWidth());
			BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.BLACK);
			int result;
			try {
				result = printable.print(g, format, index);
			} finally {
				g.dispose();
			}
			if (result != Printable.PAGE_EXISTS)
				return false;
			File dir = getOutputDir();
			dir.mkdirs();
			ImageIO.write(image, "png", new File(dir, jobName.replaceAll("[\\\\/:*?\"<>|]", "_") + "-" + (index + 1) + ".png"));
			return true;
		}

		private void fire(int reason) {
			PrintJobEvent event = new PrintJobEvent(this, reason);
			for (PrintJobListener l : new ArrayList<PrintJobListener>(listeners)) {
				switch (reason) {
				case PrintJobEvent.JOB_FAILED:
					l.printJobFailed(event);
					break;
				case PrintJobEvent.DATA_TRANSFER_COMPLETE:
					l.printDataTransferCompleted(event);
					break;
				case PrintJobEvent.JOB_COMPLETE:
					l.printJobCompleted(event);
					break;
				default:
					l.printJobNoMoreEvents(event);
				}
			}
		}
	}
}
