package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Utility class for parsing the meta-data from a JPEG file stream.
 *
 */
public class JpegParser {

	public static final int MARKER_SOF0 = 0xC0;
	public static final int MARKER_SOF1 = 0xC1;
	public static final int MARKER_SOF2 = 0xC2;
	public static final int MARKER_SOF3 = 0xC3;
	public static final int MARKER_DHT = 0xC4;
	public static final int MARKER_SOF5 = 0xC5;
	public static final int MARKER_SOF6 = 0xC6;
	public static final int MARKER_SOF7 = 0xC7;
	public static final int MARKER_JPG = 0xC8;
	public static final int MARKER_SOF9 = 0xC9;
	public static final int MARKER_SOF10 = 0xCA;
	public static final int MARKER_SOF11 = 0xCB;
	public static final int MARKER_DAC = 0xCC;
	public static final int MARKER_SOF13 = 0xCD;
	public static final int MARKER_SOF14 = 0xCE;
	public static final int MARKER_SOF15 = 0xCF;
	public static final int MARKER_RST0 = 0xD0;
	public static final int MARKER_RST1 = 0xD1;
	public static final int MARKER_RST2 = 0xD2;
	public static final int MARKER_RST3 = 0xD3;
	public static final int MARKER_RST4 = 0xD4;
	public static final int MARKER_RST5 = 0xD5;
	public static final int MARKER_RST6 = 0xD6;
	public static final int MARKER_RST7 = 0xD7;
	public static final int MARKER_SOI = 0xD8;
	public static final int MARKER_EOI = 0xD9;
	public static final int MARKER_SOS = 0xDA;
	public static final int MARKER_DQT = 0xDB;
	public static final int MARKER_DNL = 0xDC;
	public static final int MARKER_DRI = 0xDD;
	public static final int MARKER_DHP = 0xDE;
	public static final int MARKER_EXP = 0xDF;
	public static final int MARKER_APP0 = 0xE0;
	public static final int MARKER_APP1 = 0xE1;
	public static final int MARKER_APP2 = 0xE2;
	public static final int MARKER_APP3 = 0xE3;
	public static final int MARKER_APP4 = 0xE4;
	public static final int MARKER_APP5 = 0xE5;
	public static final int MARKER_APP6 = 0xE6;
	public static final int MARKER_APP7 = 0xE7;
	public static final int MARKER_APP8 = 0xE8;
	public static final int MARKER_APP9 = 0xE9;
	public static final int MARKER_APP10 = 0xEA;
	public static final int MARKER_APP11 = 0xEB;
	public static final int MARKER_APP12 = 0xEC;
	public static final int MARKER_APP13 = 0xED;
	public static final int MARKER_APP14 = 0xEE;
	public static final int MARKER_APP15 = 0xEF;
	public static final int MARKER_COM = 0xFE;

	private static final int DEFAULT_COLOR_COMPONENTS = 3;
	private static final int ADOBE_HEADER_LENGTH = 5;
	private static final int DEFAULT_BITS_PER_COMPONENT = 8;
	private static final int MIN_APP_SEGMENT_LENGTH = 10;

	/**
	 * Reads meta-data from a JPEG file content stream.
	 */
	public static JpegInfo readInfo(InputStream in) throws IOException, PDFException {
		if (in.read() != 0xFF || in.read() != 0xD8 || in.read() != 0xFF)
			throw new PDFException("Invalid JPEG Image");

		JpegInfo info = new JpegInfo();
		int marker = in.read();
		while (marker != -1) {

			switch (marker) {
				// Unsupported markers that we don't parse. Just skip
				case 0:
				case MARKER_SOF1:
				case MARKER_DHT:
				case MARKER_RST0:
				case MARKER_RST1:
				case MARKER_RST2:
				case MARKER_RST3:
				case MARKER_RST4:
				case MARKER_RST5:
				case MARKER_RST6:
				case MARKER_RST7:
				case MARKER_DQT:
				case MARKER_DRI:
				case MARKER_APP2:
				case MARKER_COM: {
					// Read segment length and skip
					int segLen = readUnsignedShort(in);
					in.skip(segLen - 2); // Subtract read bytes and skip segment length bytes
					break;
				}

				// Supported markers that we parse
				case MARKER_SOF0:
				case MARKER_SOF2:
					parseFrameHeader(in, info); // Common Frame Header
					break;

				case MARKER_EOI:
				case MARKER_SOS:
					return info; // Abort when we get to the image data
				case MARKER_APP0:
					parseJfif(in, info); // JFIF Header
					break;
				case MARKER_APP1:
					parseExif(in, info); // EXIF Header
					break;
				case MARKER_APP14:
					int segLength = readUnsignedShort(in) - 2; // Segment length
					int bytesRead = 0;
					byte[] buff = new byte[ADOBE_HEADER_LENGTH];
					in.read(buff);
					bytesRead += ADOBE_HEADER_LENGTH;

					// See if we have an ascii 5 character Adobe marker
					if (buff[0] == 0x41 && buff[1] == 0x64 && buff[2] == 0x6F && buff[3] == 0x62 && buff[4] == 0x65) {
						bytesRead += 6; // Skip 6 more bytes
						in.skip(6);
						info.hasAdobe = true;
						info.adobeTransform = in.read();
						bytesRead += 1;
					}

					in.skip(segLength - bytesRead); // Skip rest of data
					break;
				// All other segment types, we just skip
				default: {
					int segLen = readUnsignedShort(in);
					in.skip(segLen - 2);
					break;
				}
			}

			// Search for the next segment
			marker = nextMarker(in);
		}
		return info;
	}

	/**
	 * Parses the JFIF header for the pixel density.
	 */
	private static void parseJfif(InputStream in, JpegInfo info) throws IOException {
		int bytesLenth = readUnsignedShort(in);
		bytesLenth -= 2;
		byte[] jfif = new byte[5];
		in.read(jfif);
		bytesLenth -= 5;

		if (jfif[0] == 0x4A && jfif[1] == 0x46) {
			in.skip(2); // skip version

			bytesLenth -= 2;

			int units = in.read();

			bytesLenth--;

			if (units == 1 || units == 2) {
				info.xDensity = readUnsignedShort(in);
				info.yDensity = readUnsignedShort(in);

				bytesLenth -= 4;

				if (units == 2) {
					info.xDensity *= 2.54;
					info.yDensity *= 2.54;
				}
			}

		}

		in.skip(bytesLenth); // Skip remaining bytes
	}

	private static void parseFrameHeader(InputStream in, JpegInfo info) throws IOException {
		int bytesLenth = readUnsignedShort(in);
		bytesLenth -= 2;
		info.bitsPerComponent = in.read();
		bytesLenth--;
		info.height = readUnsignedShort(in);
		info.width = readUnsignedShort(in);

		bytesLenth -= 4;

		info.numComponents = in.read();

		bytesLenth--;

		in.skip(bytesLenth);
	}

	/**
	 * Parses the EXIF header for the pixel density.
	 */
	private static void parseExif(InputStream in, JpegInfo info) throws IOException {
		int segLen = readUnsignedShort(in);
		segLen -= 2;
		if (segLen < 0)
			return;
		byte[] exif = new byte[segLen];
		IOUtil.readFully(in, exif);
		if (segLen < MIN_APP_SEGMENT_LENGTH)
			return;
		// Check for "Exif"
		if (exif[0] == 0x45 && exif[1] == 0x78 && exif[2] == 0x69 && exif[3] == 0x66) {
			// Check endian
			ByteOrder endian = ByteOrder.LITTLE_ENDIAN;
			if (exif[6] == 0x4D && exif[7] == 0x4D) {
				endian = ByteOrder.BIG_ENDIAN;
			}

			ByteBuffer buff = ByteBuffer.wrap(exif);
			buff.position(8);
			buff.order(endian);

			final int TIFF_LE = 0x002A;
			final int OLYMPUS = 0x4F52;
			final int PANASONIC = 0x0055;

			short check = buff.getShort();
			if (check == TIFF_LE || check == OLYMPUS || check == PANASONIC) {

				int offset = buff.getInt();
				if (offset < 0 || offset >= buff.limit() - 6)
					offset = 8; // Out of range, use the default offset
				if (offset != 8)
					buff.position(offset + 6); // Skip 'Exif\0\0' header

				parseIfd(buff, info);
			}
		}
	}

	/**
	 * Parses an IFD for the resolution and resolution unit.
	 */
	private static void parseIfd(ByteBuffer bb, JpegInfo info) throws IOException {
		if (bb.remaining() < 2)
			return;
		short count = bb.getShort(); // Number of directory entries
		int resUnit = 2; // Default for dpi units
		for (int i = 0; i < count; i++) {
			int off = bb.position();
			if (off + 12 > bb.limit())
				break;

			short tag = bb.getShort();

			if (tag == 0x011A || tag == 0x011B) { // Resolution Tag

				short type = bb.getShort(); // 5==Rational, 10==Signed Rational

				if (type == 0x0005 || type == 0x000A) {
					bb.getInt(); // Num Values (there should always be 1 value)
					int offset = bb.getInt();
					if (offset < 0 || (long) offset + 6 + 8 > bb.limit()) {
						bb.position(off + 12); // Value out of range, move to next entry
						continue;
					}
					bb.position(offset + 6); // Skip 'Exif\0\0' header
					if (tag == 0x011A) {
						info.xDensity = readRational(bb, type);
					} else {
						info.yDensity = readRational(bb, type);
					}
				}
			} else if (tag == 0x0128) { // Resolution Unit Tag

				short type = bb.getShort(); // 3==Short

				if (type == 0x0008 || type == 0x0003) {
					bb.getInt(); // Num Values (there should always be 1 value)
					resUnit = bb.getShort() & 0xFFFF;
				}
			}

			bb.position(off + 12); // Move to next entry
		}

		// Units of 3 specify dots per centimetre
		if (resUnit == 3) {
			info.xDensity *= 2.54;
			info.yDensity *= 2.54;
		}
	}

	private static double readRational(ByteBuffer bb, int type) {
		if (type == 5) { // Unsigned Rational Type
			return ((double) (((long) bb.getInt()) & 0xFFFFFFFFL)) / (((long) bb.getInt()) & 0xFFFFFFFFL);
		}
		// Else, Signed Rational Type
		return ((double) bb.getInt()) / bb.getInt();
	}

	/**
	 * Reads the Adobe transform flag from a JPEG file content stream, or -1 if
	 * there is none.
	 */
	public static int readAdobeTransform(InputStream in) throws PDFException, IOException {
		if (in.read() != 0xFF || in.read() != 0xD8 || in.read() != 0xFF)
			throw new PDFException("Invalid JPEG Image");

		int marker = in.read();
		while (marker != -1) {
			switch (marker) {
				// Unsupported markers that we don't parse. Just skip
				case 0:
				case MARKER_SOF1:
				case MARKER_SOF2:
				case MARKER_DHT:
				case MARKER_RST0:
				case MARKER_RST1:
				case MARKER_RST2:
				case MARKER_RST3:
				case MARKER_RST4:
				case MARKER_RST5:
				case MARKER_RST6:
				case MARKER_RST7:
				case MARKER_DQT:
				case MARKER_DRI:
				case MARKER_APP0:
				case MARKER_APP2:
				case MARKER_SOS:
				case MARKER_SOF0:
				case MARKER_COM: {
					int toSkip = readUnsignedShort(in);
					toSkip -= 2;
					in.skip(toSkip); // Subtract read bytes and skip segment length bytes
					break;
				}

				// End of image
				case MARKER_EOI:
					return -1;
				case MARKER_APP14:
					readUnsignedShort(in); // Segment length
					byte[] buf = new byte[5]; // Read segment contents
					in.read(buf);
					if (buf[0] == 0x41 && buf[1] == 0x64 && buf[2] == 0x6F && buf[3] == 0x62 && buf[4] == 0x65) {
						in.skip(6); // Skip version and flags
						return in.read(); // Read Adobe Transform flag
					}
					break;

				default:
					// All other segment types are skipped
					int toSkip = readUnsignedShort(in);
					toSkip -= 2;
					in.skip(toSkip); // Subtract read bytes and skip segment length bytes
					break;
			}

			// Search for the next segment
			marker = nextMarker(in);
		}
		return -1;
	}

	/**
	 * Iterates through the input looking for the next 0xFF followed by any
	 * byte other than 0xFF.
	 */
	private static int nextMarker(InputStream in) throws IOException {
		int value = in.read();
		while (value != -1 && value != 0xFF)
			value = in.read();

		while (value == 0xFF)
			value = in.read();

		return value;
	}

	/**
	 * Reads a two byte unsigned integer.
	 */
	private static int readUnsignedShort(InputStream in) throws IOException {
		int b1 = in.read();
		int b2 = in.read();
		return (b1 << 8) + b2;
	}

	/**
	 * {@code JpegParser.JpegInfo} contains meta-data read from a JPEG
	 * file stream.
	 */
	public static class JpegInfo {
		public boolean hasAdobe = false;
		public int adobeTransform = -1;

		public int bitsPerComponent = DEFAULT_BITS_PER_COMPONENT;
		public int numComponents = DEFAULT_COLOR_COMPONENTS;
		public int width = 0;
		public int height = 0;
		public double xDensity = 72.0;
		public double yDensity = 72.0;
	}

	public static byte[] copyJpeg(InputStream in) throws PDFException, IOException {

		if (in.read() != 0xFF || in.read() != 0xD8 || in.read() != 0xFF)
			throw new PDFException("Invalid JPEG Image");

		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Write leading bytes of the file
		baos.write(0xFF);
		baos.write(0xD8);
		baos.write(0xFF);

		int marker = in.read();
		while (marker != -1) {
			switch (marker) {
				// All other segments are copied as they are
				default: {
					// Copy the segment
					copySegment(marker, in, baos, buffer);
					break;
				}

				// End of image
				case MARKER_EOI: {
					// Write out marker and return
					baos.write(0xD9);
					return baos.toByteArray();
				}

				// Copy all scan data up to the end of image
				case MARKER_SOS:
					// Copy the segment
					copySegment(marker, in, baos, buffer);
					// Copy data
					copyScanData(in, baos);
					return baos.toByteArray();
			}

			// Copy the bytes up to the next marker
			marker = in.read();

			// Write the marker we just read
			baos.write(marker);
			while (marker != -1 && marker != 0xFF) {
				marker = in.read();
				baos.write(marker);
			}

			while (marker == 0xFF) {
				// Copy fill bytes; the marker byte itself is written by copySegment
				marker = in.read();
				if (marker == 0xFF) {
					baos.write(marker);
				}
			}

			// Found the next segment, so continue to read it
		}

		// Return whatever image data we have
		return baos.toByteArray();
	}

	private static void copySegment(int marker, InputStream in, OutputStream out, byte[] buffer) throws IOException {
		out.write(marker);
		int high = in.read();
		out.write(high);
		int low = in.read();
		out.write(low);
		int length = (high << 8) + (low - 2);
		int curr = 0;
		while (curr < length) {
			int read = in.read(buffer, 0, Math.min(buffer.length, length - curr));
			if (read != -1) {
				out.write(buffer, 0, read);
				curr += read;
			} else {
				break;
			}
		}
	}

	private static void copyScanData(InputStream in, OutputStream out) throws IOException {
		while (true) {
			int value = in.read();
			out.write(value);
			while (value != -1 && value != 0xFF) {
				value = in.read();
				out.write(value);
			}

			// If we find a start of marker
			if (value == 0xFF) {
				// Read the following byte
				value = in.read();
				out.write(value);

				// If we found the end of image
				if (value == 0xD9)
					return;

			} else if (value == -1) {
				throw new EOFException();
			}
		}
	}
}
