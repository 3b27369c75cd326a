/*
 * A growable byte buffer for assembling content streams; text is added as ISO-8859-1 bytes.
 */
package com.solvalio.pdf.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ByteArrayBuilder {
	private byte[] data;
	private int length;

	public ByteArrayBuilder() {
		this(256);
	}

	public ByteArrayBuilder(int capacity) {
		// Capacities below 16 are raised to 16, so the doubling in ensure always grows a non-empty
		// array.
		data = new byte[Math.max(capacity, 16)];
	}

	private void ensure(int extra) {
		if (length + extra > data.length) {
			// Doubling keeps repeated appends cheap, but one large append grows straight to the
			// size it needs: with 16 slots and 10 used, appending 40 bytes gives max(32, 50) = 50.
			data = Arrays.copyOf(data, Math.max(data.length * 2, length + extra));
		}
	}

	public ByteArrayBuilder append(byte[] bytes) {
		if (bytes != null) {
			ensure(bytes.length);
			System.arraycopy(bytes, 0, data, length, bytes.length);
			length += bytes.length;
		}
		return this;
	}

	public ByteArrayBuilder append(byte b) {
		ensure(1);
		data[length++] = b;
		return this;
	}

	public ByteArrayBuilder append(String s) {
		return s == null ? this : append(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	public int length() {
		return length;
	}

	public byte[] toByteArray() {
		// Returns a copy trimmed to length, so later appends don't change an array already handed
		// out.
		return Arrays.copyOf(data, length);
	}

	public byte[] getBytes() {
		return toByteArray();
	}
}
