package com.solvalio.document.ocr;

import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdfViewer.fonts.encoding.StandardEncoder;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the words of an hOCR document (the OCR engine's result for one page image) into a page
 * content stream, each word placed on its box and stretched to its width, so that the page text
 * can be searched and selected where the words stand on the image.
 */
public class OcrEngine {
	private static final Pattern SPAN = Pattern.compile("<(?:span|div|p)\\s[^>]*>"); //$NON-NLS-1$
	private static final Pattern CLASS = Pattern.compile("class\\s*=\\s*['\"]([^'\"]*)['\"]"); //$NON-NLS-1$
	private static final Pattern TITLE = Pattern.compile("title\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")"); //$NON-NLS-1$
	private static final Pattern TAG = Pattern.compile("<[^>]*>"); //$NON-NLS-1$
	private static final DecimalFormat NUMBER = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US)); //$NON-NLS-1$

	public OcrEngine() {
	}

	/**
	 * @param hocr
	 *            the hOCR result; the ocr_page bbox gives the size of the image it was read from
	 * @param params
	 *            where and how to write the text
	 */
	public void addText(String hocr, OcrParams params) {
		double rotatedWidth = (params.page.getPageRotation() % 180 == 0) ? params.page.getDisplayWidth() : params.page.getDisplayHeight();
		double scale = 1;
		FontRenderContext frc = new FontRenderContext(null, true, true);

		double[] line = null;
		double[] baseline = null;
		double lineSize = 0;
		StringBuilder out = new StringBuilder();
		boolean opened = false;

		Matcher m = SPAN.matcher(hocr);
		while (m.find()) {
			String tag = m.group();
			Matcher cm = CLASS.matcher(tag);
			Matcher tm = TITLE.matcher(tag);
			if (!cm.find() || !tm.find()) {
				continue;
			}
			String cls = cm.group(1);
			String title = tm.group(1) != null ? tm.group(1) : tm.group(2);
			double[] bbox = numbers(title, "bbox", 4); //$NON-NLS-1$
			if (bbox == null) {
				continue;
			}

			if (cls.equals("ocr_page")) { //$NON-NLS-1$
				if (bbox[2] - bbox[0] > 0 && rotatedWidth > 0) {
					scale = (bbox[2] - bbox[0]) / rotatedWidth;
				}
			} else if (cls.equals("ocr_line") || cls.equals("ocr_caption") || cls.equals("ocr_header") || cls.equals("ocr_textfloat")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				line = bbox;
				baseline = numbers(title, "baseline", 2); //$NON-NLS-1$
				double[] size = numbers(title, "x_size", 1); //$NON-NLS-1$
				lineSize = size != null ? size[0] : bbox[3] - bbox[1];
			} else if (cls.equals("ocrx_word")) { //$NON-NLS-1$
				int end = hocr.indexOf("</span>", m.end()); //$NON-NLS-1$
				if (end < 0) {
					continue;
				}
				String text = unescape(TAG.matcher(hocr.substring(m.end(), end)).replaceAll("")).trim(); //$NON-NLS-1$
				byte[] bytes = encode(text);
				if (bytes.length == 0) {
					continue;
				}

				// Baseline and size in image pixels; the line's baseline is given as slope and
				// offset from its bottom-left corner.
				double y = bbox[3];
				double size = bbox[3] - bbox[1];
				if (line != null) {
					size = lineSize;
					y = line[3];
					if (baseline != null) {
						y = line[3] + baseline[0] * (bbox[0] - line[0]) + baseline[1];
					}
				}
				double fontSize = size / scale;
				double width = (bbox[2] - bbox[0]) / scale;
				double natural = params.font.getStringBounds(text, frc).getWidth() / params.font.getSize2D() * fontSize;
				double stretch = natural > 0 ? 100 * width / natural : 100;

				AffineTransform at = new AffineTransform(params.transform);
				at.translate(bbox[0] / scale, y / scale);
				at.scale(1, -1);

				if (!opened) {
					out.append("q\nBT\n").append(params.renderMode).append(" Tr\n"); //$NON-NLS-1$ //$NON-NLS-2$
					opened = true;
				}
				out.append('/').append(params.fontResource).append(' ').append(format(fontSize)).append(" Tf\n"); //$NON-NLS-1$
				out.append(format(stretch)).append(" Tz\n"); //$NON-NLS-1$
				out.append(format(at.getScaleX())).append(' ').append(format(at.getShearY())).append(' ').append(format(at.getShearX())).append(' ')
						.append(format(at.getScaleY())).append(' ').append(format(at.getTranslateX())).append(' ').append(format(at.getTranslateY()))
						.append(" Tm\n"); //$NON-NLS-1$
				params.contentStream.append(out.toString());
				out.setLength(0);
				params.contentStream.appendBytes(PdfEncoding.toLiteral(bytes, true));
				params.contentStream.append(" Tj\n"); //$NON-NLS-1$
			}
		}
		if (opened) {
			params.contentStream.append("ET\nQ\n"); //$NON-NLS-1$
		}
	}

	/** The count numbers that follow key in an hOCR title, or null. */
	private static double[] numbers(String title, String key, int count) {
		String[] props = title.split(";"); //$NON-NLS-1$
		for (int i = 0; i < props.length; i++) {
			String[] parts = props[i].trim().split("\\s+"); //$NON-NLS-1$
			if (parts[0].equals(key) && parts.length > count) {
				double[] values = new double[count];
				try {
					for (int j = 0; j < count; j++) {
						values[j] = Double.parseDouble(parts[j + 1]);
					}
				} catch (NumberFormatException e) {
					return null;
				}
				return values;
			}
		}
		return null;
	}

	/** The text in the font's encoding; characters it cannot encode are left out. */
	private static byte[] encode(String text) {
		byte[] bytes = StandardEncoder.getInstance().encode(text, true);
		if (bytes != null) {
			return bytes;
		}
		StringBuilder kept = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (StandardEncoder.getInstance().encode(text.substring(i, i + 1), true) != null) {
				kept.append(text.charAt(i));
			}
		}
		bytes = StandardEncoder.getInstance().encode(kept.toString(), true);
		return bytes != null ? bytes : new byte[0];
	}

	private static String unescape(String s) {
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(s); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.startsWith("#x")) { //$NON-NLS-1$
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			} else if (e.startsWith("#")) { //$NON-NLS-1$
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} else {
				r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String format(double d) {
		synchronized (NUMBER) {
			return NUMBER.format(d);
		}
	}
}
