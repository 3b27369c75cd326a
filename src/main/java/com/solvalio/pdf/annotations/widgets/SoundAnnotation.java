/*
 * Models a PDF sound annotation that carries audio samples and draws a speaker icon. setContent
 * stores samples with a javax.sound AudioFormat and rebuilds the Sound stream when a dictionary is
 * attached; writeDictionary builds it again on save. updateAppearance works the other way,
 * rebuilding format and content from an existing Sound stream and filling in defaults for missing
 * keys. paint draws the stored appearance if there is one, else a vector speaker scaled to the
 * bounds.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Sound;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.sound.sampled.AudioFormat;

/**
 * A sound annotation: raw samples in the Sound stream, described by R (rate), C (channels), B
 * (bits per sample) and E (encoding: Raw unsigned, Signed, muLaw, ALaw). Big-endian as PDF says.
 */
public class SoundAnnotation extends ContentAnnotation implements Sound, IconAnnotation, FixedSizeAnnotation {
	private String iconName = "Speaker"; //$NON-NLS-1$
	private byte[] content;
	private AudioFormat format;

	public SoundAnnotation(double initRotation, ElementContext context) {
		super(initRotation, context);
		color = new Color(0, 0, 0xff);
		setBounds(0, 0, 20, 20);
	}

	@Override
	public String getSubtype() {
		return "Sound"; //$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public void setIconName(String name) {
		iconName = name;
		// With no dictionary attached yet, only the field changes; writeDictionary later writes it
		// as Name.
		if (dictionary != null && name != null) {
			dictionary.put("Name", new PdfName(name)); //$NON-NLS-1$
		}
	}

	public byte[] getContent() {
		return content;
	}

	public AudioFormat getFormat() {
		return format;
	}

	/**
	 * Stores recorded samples and their format; they are written as the Sound stream.
	 */
	public void setContent(byte[] content, AudioFormat format) {
		this.content = content;
		this.format = format;
		// Both content and format must be non-null here, since createSoundStream reads both.
		if (dictionary != null) {
			dictionary.put("Sound", createSoundStream()); //$NON-NLS-1$
		}
		markModified();
	}

	private PdfStreamObject createSoundStream() {
		PdfStreamObject s = new PdfStreamObject();
		s.put("Type", new PdfName("Sound")); //$NON-NLS-1$ //$NON-NLS-2$
		s.put("R", new PdfNumber(format.getSampleRate())); //$NON-NLS-1$
		s.put("C", new PdfInteger(format.getChannels())); //$NON-NLS-1$
		s.put("B", new PdfInteger(format.getSampleSizeInBits())); //$NON-NLS-1$
		// Maps the Java encoding to the PDF E name; any other encoding, such as PCM_UNSIGNED, is
		// written as Raw.
		String e = AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()) ? "Signed" //$NON-NLS-1$
				: AudioFormat.Encoding.ULAW.equals(format.getEncoding()) ? "muLaw" : AudioFormat.Encoding.ALAW.equals(format.getEncoding()) ? "ALaw" : "Raw"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		s.put("E", new PdfName(e)); //$NON-NLS-1$
		byte[] data = content;
		// The stream is big-endian, so little-endian 16-bit samples are byte-swapped in a clone,
		// leaving the caller's array untouched: bytes 0x34,0x12 become 0x12,0x34. An odd trailing
		// byte stays where it is, and other sample sizes are written unchanged.
		if (!format.isBigEndian() && format.getSampleSizeInBits() == 16) {
			data = content.clone();
			for (int i = 0; i + 1 < data.length; i += 2) {
				byte t = data[i];
				data[i] = data[i + 1];
				data[i + 1] = t;
			}
		}
		s.setData(data);
		return s;
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		d.put("Name", new PdfName(iconName)); //$NON-NLS-1$
		// Sound is written only when both samples and format are set.
		if (content != null && format != null) {
			d.put("Sound", createSoundStream()); //$NON-NLS-1$
		}
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		PdfObject c = dict.get("Contents"); //$NON-NLS-1$
		contents = c != null ? c.getText() : null;
		PdfObject n = dict.get("Name"); //$NON-NLS-1$
		iconName = n != null ? n.getStringValue() : "Speaker"; //$NON-NLS-1$
		PdfObject so = dict.get("Sound"); //$NON-NLS-1$
		// If Sound is missing or not a stream, the previous content and format are kept.
		if (so instanceof PdfStreamObject) {
			PdfStreamObject s = (PdfStreamObject) so;
			// Missing keys fall back to 8000 Hz, one channel, 8 bits and Raw, which reads as
			// unsigned PCM.
			float rate = s.get("R") != null ? s.get("R").floatValue() : 8000; //$NON-NLS-1$ //$NON-NLS-2$
			int channels = s.get("C") != null ? s.get("C").intValue() : 1; //$NON-NLS-1$ //$NON-NLS-2$
			int bits = s.get("B") != null ? s.get("B").intValue() : 8; //$NON-NLS-1$ //$NON-NLS-2$
			String e = s.get("E") != null ? s.get("E").getStringValue() : "Raw"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			AudioFormat.Encoding enc = "Signed".equals(e) ? AudioFormat.Encoding.PCM_SIGNED : "muLaw".equals(e) ? AudioFormat.Encoding.ULAW //$NON-NLS-1$ //$NON-NLS-2$
					: "ALaw".equals(e) ? AudioFormat.Encoding.ALAW : AudioFormat.Encoding.PCM_UNSIGNED; //$NON-NLS-1$
			// Frame size is bytes per sample times channels, with at least one byte per sample:
			// 16-bit stereo gives 2*2=4, and 4-bit mono gives max(1,0)*1=1. Frame rate equals
			// sample rate, and big-endian matches the stream order.
			format = new AudioFormat(enc, rate, bits, channels, Math.max(1, bits / 8) * channels, rate, true);
			content = s.getDecodedData();
		}
	}

	@Override
	public void paint(Graphics g) {
		if (getAppearance() != null) {
			paintAppearance((Graphics2D) g);
			return;
		}
		// Works on a copy so that the scale, hints and stroke do not leak to the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(scale, scale);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color != null ? color : Color.blue);
		double w = rectangle.width, h = rectangle.height;
		GeneralPath p = new GeneralPath();
		// Speaker outline in fractions of the bounds: a box from 10% to 30% of the width, then a
		// cone widening to 55%.
		p.moveTo(w * 0.1, h * 0.35);
		p.lineTo(w * 0.3, h * 0.35);
		p.lineTo(w * 0.55, h * 0.1);
		p.lineTo(w * 0.55, h * 0.9);
		p.lineTo(w * 0.3, h * 0.65);
		p.lineTo(w * 0.1, h * 0.65);
		p.closePath();
		g2.fill(p);
		g2.setStroke(new BasicStroke(1.2f));
		// Sound-wave arc to the right of the cone, open and spanning -45 to 45 degrees.
		g2.draw(new java.awt.geom.Arc2D.Double(w * 0.45, h * 0.25, w * 0.4, h * 0.5, -45, 90, java.awt.geom.Arc2D.OPEN));
		g2.dispose();
	}
}
