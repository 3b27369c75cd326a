package com.solvalio.ocr;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.Page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs the host OCR engine (see OCRBridge) on one page: the page is rendered at the given
 * resolution onto white, handed to the engine as a PNG file, and the recognised text comes back
 * as hOCR.
 */
public class TessJNI {

	public TessJNI() {
	}

	/**
	 * @param lang
	 *            the engine's language code, such as "eng"
	 * @param page
	 *            the page to recognise
	 * @param dpi
	 *            the resolution of the rendered page image
	 * @return the hOCR document of the page; its ocr_page bbox is the image size in pixels
	 */
	public String performOCR(String lang, Page page, int dpi) throws OCRException {
		BufferedImage rendered;
		try {
			rendered = page.renderImage(dpi);
		} catch (PDFException e) {
			throw new OCRException("Unable to render the page: " + e.getMessage(), e); //$NON-NLS-1$
		}
		// The page image is transparent where nothing is painted; the engine wants paper.
		BufferedImage img = new BufferedImage(rendered.getWidth(), rendered.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.drawImage(rendered, 0, 0, null);
		g.dispose();

		File dir = null;
		try {
			dir = Files.createTempDirectory("ocr").toFile(); //$NON-NLS-1$
			File imageFile = new File(dir, "page.png"); //$NON-NLS-1$
			ImageIO.write(img, "png", imageFile); //$NON-NLS-1$
			File outBase = new File(dir, "page"); //$NON-NLS-1$

			List<String> args = new ArrayList<String>();
			args.add(imageFile.getPath());
			args.add(outBase.getPath());
			args.add("-l"); //$NON-NLS-1$
			args.add(lang);
			args.add("--dpi"); //$NON-NLS-1$
			args.add(Integer.toString(dpi));
			if (System.getProperty("solvalio.tessdata") != null) { //$NON-NLS-1$
				args.add("--tessdata-dir"); //$NON-NLS-1$
				args.add(System.getProperty("solvalio.tessdata")); //$NON-NLS-1$
			}
			args.add("hocr"); //$NON-NLS-1$
			StringBuilder out = new StringBuilder();
			StringBuilder err = new StringBuilder();
			int code = OCRBridge.run(args, out, err);
			File hocr = new File(dir, "page.hocr"); //$NON-NLS-1$
			if (code != 0 || !hocr.exists()) {
				throw new OCRException("OCR engine failed (" + code + "): " + err.toString().trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new String(Files.readAllBytes(hocr.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new OCRException("Unable to run the OCR engine: " + e.getMessage(), e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new OCRException("OCR interrupted", e); //$NON-NLS-1$
		} finally {
			if (dir != null) {
				File[] files = dir.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
				dir.delete();
			}
		}
	}
}
