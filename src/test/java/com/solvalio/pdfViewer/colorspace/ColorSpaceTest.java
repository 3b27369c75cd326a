/*
 * Builds colour spaces through ElementContext from PDF objects (a name, an Indexed array and a Lab
 * array with its dictionary) and checks that colours convert to packed RGB. Each result is masked
 * with 0xFFFFFF so that only the colour bytes are compared and the alpha byte is ignored.
 */
package com.solvalio.pdfViewer.colorspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import org.junit.jupiter.api.Test;

class ColorSpaceTest {

	@Test
	void spacesReadFromObjectsConvertToRgb() throws Exception {
		ElementContext ec = new ElementContext();
		// Pure cyan in CMYK (C 1, M, Y and K 0) must come out as 0x00FFFF.
		assertEquals(0x00FFFF, ec.getColorSpace(new PdfName("DeviceCMYK"), null).toRGB(new float[] { 1, 0, 0, 0 }) & 0xFFFFFF);

		// A high value of 1 means two three-byte palette entries: index 0 is FF 00 00 and index 1
		// is 00 80 00.
		PdfArray indexed = new PdfArray(new PdfObject[] { new PdfName("Indexed"), new PdfName("DeviceRGB"), new PdfInteger(1),
				new PdfEncoding(new byte[] { (byte) 0xFF, 0, 0, 0, (byte) 0x80, 0 }) });
		PdfColorSpace cs = ec.getColorSpace(indexed, null);
		// toRGB on index 1 reads the second entry, 0x008000, while the ColorModel answers index 0
		// with the first, so both paths read the same palette.
		assertEquals(0x008000, cs.toRGB(new float[] { 1 }) & 0xFFFFFF);
		assertEquals(0xFF0000, ((IndexedSpace) cs).getColorModel().getRGB(0) & 0xFFFFFF);

		PdfDictionary lab = new PdfDictionary();
		lab.put("WhitePoint", new PdfArray(new double[] { 0.9505, 1, 1.089 }));
		PdfColorSpace labSpace = ec.getColorSpace(new PdfArray(new PdfObject[] { new PdfName("Lab"), lab }), null);
		// L 100 with a and b at 0 is the white point and gives white, and L 0 gives black.
		assertEquals(0xFFFFFF, labSpace.toRGB(new float[] { 100, 0, 0 }) & 0xFFFFFF);
		assertEquals(0x000000, labSpace.toRGB(new float[] { 0, 0, 0 }) & 0xFFFFFF);
	}

	@Test
	void anIndexedLabPaletteSpansTheAbRange() throws Exception {
		ElementContext ec = new ElementContext();
		PdfDictionary lab = new PdfDictionary();
		lab.put("WhitePoint", new PdfArray(new double[] { 0.9505, 1, 1.089 }));
		PdfArray labArray = new PdfArray(new PdfObject[] { new PdfName("Lab"), lab });
		PdfArray indexed = new PdfArray(new PdfObject[] { new PdfName("Indexed"), labArray, new PdfInteger(0),
				new PdfEncoding(new byte[] { (byte) 255, 51, (byte) 204 }) });
		// 51 and 204 of 255 are -60 and 60 in the default a* and b* range of -100 to 100
		assertEquals(ec.getColorSpace(labArray, null).toRGB(new float[] { 100, -60, 60 }),
				ec.getColorSpace(indexed, null).toRGB(new float[] { 0 }));
	}
}
