/*
 * Reads a PDF function object into one PdfFunction and evaluates it on doubles. create resolves
 * the object, fills the fields of its type, or builds one child per element of an array, and
 * recurses for stitched and array parts. evaluate clips the inputs to Domain, dispatches on type,
 * then clips the outputs to Range. Sampled functions unpack every sample at read time and
 * interpolate between grid points. Calculator functions parse their text once into nested token
 * arrays and run them on a fresh stack per call.
 */
package com.solvalio.pdfViewer.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF function (types 0 sampled, 2 exponential, 3 stitching, 4 PostScript calculator), or an
 * array of 1-output functions that together give one output each.
 */
public class PdfFunction implements FunctionEvaluator {
	/**
	 * -1 marks an array of functions; otherwise the FunctionType read by create.
	 */
	private int type;
	/**
	 * Domain and Range are flat min, max pairs per input or output, and null when absent or not an
	 * array.
	 */
	private double[] domain;
	private double[] range;
	// type 0
	private int[] size;
	private int bitsPerSample;
	private double[] encode;
	private double[] decode;
	/**
	 * Every sample in stream order: outputs innermost, then the first input's grid index varying
	 * fastest.
	 */
	private int[] samples;
	// type 2
	private double[] c0;
	private double[] c1;
	private double exponent;
	// type 3
	private PdfFunction[] functions;
	/**
	 * Split points between stitched functions, k - 1 of them for k functions; empty when absent.
	 */
	private double[] bounds;
	// type 4
	private Object[] program;
	// array of functions
	private PdfFunction[] parts;

	private PdfFunction() {
	}

	/**
	 * Reads a function from its dictionary or stream, or from an array of functions.
	 * 
	 * @param object the function object (references are resolved)
	 * @param context the document resources (not needed for reading; kept for the callers)
	 */
	public static PdfFunction create(PdfObject object, ElementContext context) throws PDFException {
		if (object == null)
			throw new PDFException("Missing function.");
		object = object.resolve();
		PdfFunction f = new PdfFunction();
		if (object instanceof PdfArray) {
			PdfArray array = (PdfArray) object;
			// Each element becomes its own function, and evaluate takes output 0 of each, so the
			// array gives one output per element.
			f.type = -1;
			f.parts = new PdfFunction[array.size()];
			for (int i = 0; i < array.size(); i++)
				f.parts[i] = create(array.get(i), context);
			return f;
		}
		if (!(object instanceof PdfDictionary))
			throw new PDFException("Invalid function.");
		PdfDictionary dict = (PdfDictionary) object;
		f.type = toInt(dict.get("FunctionType"), -1);
		f.domain = toDoubles(dict.get("Domain"));
		f.range = toDoubles(dict.get("Range"));
		switch (f.type) {
		case 0:
			// A sampled function must be a stream; a plain dictionary fails the cast.
			f.readSampled((PdfStreamObject) dict);
			break;
		case 2:
			f.c0 = toDoubles(dict.get("C0"));
			f.c1 = toDoubles(dict.get("C1"));
			// With the defaults C0 = 0, C1 = 1 and N = 1 the function is y = x.
			if (f.c0 == null)
				f.c0 = new double[] { 0 };
			if (f.c1 == null)
				f.c1 = new double[] { 1 };
			f.exponent = toDouble(dict.get("N"), 1);
			break;
		case 3: {
			PdfArray fa = (PdfArray) dict.get("Functions").resolve();
			f.functions = new PdfFunction[fa.size()];
			for (int i = 0; i < fa.size(); i++)
				f.functions[i] = create(fa.get(i), context);
			f.bounds = toDoubles(dict.get("Bounds"));
			if (f.bounds == null)
				f.bounds = new double[0];
			f.encode = toDoubles(dict.get("Encode"));
			break;
		}
		case 4:
			// The calculator text is read as ISO 8859-1, one character per byte.
			f.program = parseProgram(new String(((PdfStreamObject) dict).getDecodedData(), java.nio.charset.StandardCharsets.ISO_8859_1));
			break;
		default:
			throw new PDFException("Unknown function type " + f.type);
		}
		return f;
	}

	public FunctionEvaluator getEvaluator() {
		return this;
	}

	public int getFunctionType() {
		return type;
	}

	/**
	 * Widens the inputs, evaluates, and reuses out only when it can hold every output; extra
	 * entries of out keep their old values.
	 */
	public float[] evaluate(float[] in, float[] out) throws PDFException {
		double[] x = new double[in.length];
		for (int i = 0; i < in.length; i++)
			x[i] = in[i];
		double[] y = evaluate(x);
		if (out == null || out.length < y.length)
			out = new float[y.length];
		for (int i = 0; i < y.length; i++)
			out[i] = (float) y[i];
		return out;
	}

	/**
	 * @return the outputs for the inputs (each input clipped to the domain, each output to the
	 *         range)
	 */
	public double[] evaluate(double[] in) throws PDFException {
		if (parts != null) {
			double[] out = new double[parts.length];
			for (int i = 0; i < parts.length; i++)
				out[i] = parts[i].evaluate(in)[0];
			return out;
		}
		// Uses as many inputs as Domain has pairs: missing inputs become 0 and extra ones are
		// dropped; without Domain every input is used unclipped. Example: Domain [0 1] turns an
		// input of 1.5 into 1.
		double[] x = new double[domain != null ? domain.length / 2 : in.length];
		for (int i = 0; i < x.length; i++) {
			x[i] = i < in.length ? in[i] : 0;
			if (domain != null)
				x[i] = clip(x[i], domain[2 * i], domain[2 * i + 1]);
		}
		double[] y;
		switch (type) {
		case 0:
			y = evaluateSampled(x);
			break;
		case 2:
			y = evaluateExponential(x[0]);
			break;
		case 3:
			y = evaluateStitching(x[0]);
			break;
		default:
			// create rejects other types, so this branch only runs the calculator program of type
			// 4.
			y = evaluateProgram(x);
			break;
		}
		if (range != null) {
			// Only outputs that have a Range pair are clipped.
			for (int i = 0; i < y.length && 2 * i + 1 < range.length; i++)
				y[i] = clip(y[i], range[2 * i], range[2 * i + 1]);
		}
		return y;
	}

	private static double clip(double v, double min, double max) {
		return v < min ? min : v > max ? max : v;
	}

	/**
	 * Maps x linearly from [xmin, xmax] onto [ymin, ymax]; a zero-width source gives ymin instead
	 * of dividing by zero. Example: 0.25 over [0, 1] onto [0, 4] gives 1.
	 */
	private static double interpolate(double x, double xmin, double xmax, double ymin, double ymax) {
		if (xmax == xmin)
			return ymin;
		return ymin + (x - xmin) * (ymax - ymin) / (xmax - xmin);
	}

	// ---- type 0: sampled

	private void readSampled(PdfStreamObject stream) throws PDFException {
		size = toInts(stream.get("Size"));
		bitsPerSample = toInt(stream.get("BitsPerSample"), 8);
		encode = toDoubles(stream.get("Encode"));
		if (encode == null) {
			// The default Encode maps each input's domain onto grid positions 0 to size - 1.
			encode = new double[size.length * 2];
			for (int i = 0; i < size.length; i++)
				encode[2 * i + 1] = size[i] - 1;
		}
		decode = toDoubles(stream.get("Decode"));
		if (decode == null)
			decode = range;
		// Range is required here: the output count is half its length.
		int outputs = range.length / 2;
		// Example: Size [2 3] with 3 outputs holds 2 * 3 * 3 = 18 samples.
		int count = outputs;
		for (int s : size)
			count *= s;
		byte[] data = stream.getDecodedData();
		samples = new int[count];
		long bitPos = 0;
		// Samples are read big-endian bit by bit with no padding between them; bits past the end
		// of the data read as 0.
		for (int i = 0; i < count; i++) {
			int v = 0;
			for (int b = 0; b < bitsPerSample; b++, bitPos++) {
				int byteIndex = (int) (bitPos >> 3);
				int bit = byteIndex < data.length ? (data[byteIndex] >> (7 - (int) (bitPos & 7))) & 1 : 0;
				v = (v << 1) | bit;
			}
			samples[i] = v;
		}
	}

	private double[] evaluateSampled(double[] x) {
		int m = size.length;
		int outputs = range.length / 2;
		double max = Math.pow(2, bitsPerSample) - 1;
		// sample coordinates and the interpolation weights per input (multilinear)
		int[] lo = new int[m];
		double[] frac = new double[m];
		for (int i = 0; i < m; i++) {
			// Each input goes through Encode and is clipped to the grid, giving a fractional grid
			// position e.
			double e = interpolate(x[i], domain[2 * i], domain[2 * i + 1], encode[2 * i], encode[2 * i + 1]);
			e = clip(e, 0, size[i] - 1);
			lo[i] = (int) Math.floor(e);
			// At the last grid point lo steps back one so frac becomes 1 instead of indexing past
			// the grid. Example: size 3 and e = 2 give lo = 1 and frac = 1.
			if (lo[i] >= size[i] - 1)
				lo[i] = Math.max(0, size[i] - 2);
			frac[i] = size[i] > 1 ? e - lo[i] : 0;
		}
		double[] y = new double[outputs];
		// Sums the 2^m corners of the grid cell around the point, each weighted by frac or 1 -
		// frac per input, with the first input as the fastest-varying index.
		for (int corner = 0; corner < (1 << m); corner++) {
			double weight = 1;
			int index = 0;
			int stride = 1;
			for (int i = 0; i < m; i++) {
				boolean high = ((corner >> i) & 1) != 0;
				weight *= high ? frac[i] : 1 - frac[i];
				// With a size of 1 the high corner stays at 0, and its weight is 0 because frac is
				// 0.
				int pos = Math.min(size[i] - 1, lo[i] + (high ? 1 : 0));
				index += pos * stride;
				stride *= size[i];
			}
			if (weight == 0)
				continue;
			for (int j = 0; j < outputs; j++)
				y[j] += weight * (samples[index * outputs + j] & 0xFFFFFFFFL);
		}
		for (int j = 0; j < outputs; j++)
			y[j] = interpolate(y[j], 0, max, decode[2 * j], decode[2 * j + 1]);
		return y;
	}

	// ---- type 2: exponential interpolation

	private double[] evaluateExponential(double x) {
		double[] y = new double[c0.length];
		// y = C0 + x^N (C1 - C0) per output, with as many outputs as C0 has entries; C0 [0], C1
		// [1], N 2 and x 0.5 give 0.25.
		double p = Math.pow(x, exponent);
		for (int i = 0; i < y.length; i++)
			y[i] = c0[i] + p * (c1[i] - c0[i]);
		return y;
	}

	// ---- type 3: stitching

	private double[] evaluateStitching(double x) throws PDFException {
		int k = functions.length;
		int i = 0;
		// Picks the first function whose upper bound exceeds x, so x equal to a bound goes to the
		// function after it: Bounds [0.5] and x 0.5 pick function 1.
		while (i < bounds.length && x >= bounds[i])
			i++;
		i = Math.min(i, k - 1);
		// The chosen interval is mapped onto its Encode pair, 0 to 1 by default, and that one
		// value is the subfunction's input.
		double low = i == 0 ? domain[0] : bounds[i - 1];
		double high = i == k - 1 ? domain[1] : bounds[i];
		double e0 = encode != null ? encode[2 * i] : 0;
		double e1 = encode != null ? encode[2 * i + 1] : 1;
		return functions[i].evaluate(new double[] { interpolate(x, low, high, e0, e1) });
	}

	// ---- type 4: PostScript calculator

	private static Object[] parseProgram(String text) throws PDFException {
		// Anything before the first '{' is ignored.
		int start = text.indexOf('{');
		if (start < 0)
			throw new PDFException("Invalid PostScript function.");
		// A one-element array, so nested parseBlock calls advance the same cursor.
		int[] pos = { start + 1 };
		return parseBlock(text, pos);
	}

	private static Object[] parseBlock(String text, int[] pos) throws PDFException {
		List ops = new ArrayList();
		while (pos[0] < text.length()) {
			char c = text.charAt(pos[0]);
			if (Character.isWhitespace(c)) {
				pos[0]++;
			} else if (c == '{') {
				pos[0]++;
				ops.add(parseBlock(text, pos));
			} else if (c == '}') {
				pos[0]++;
				return ops.toArray();
			} else {
				int end = pos[0];
				while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '{'
						&& text.charAt(end) != '}')
					end++;
				// A token runs up to whitespace or a brace; it becomes a Double when it parses as
				// a number, else an interned name string.
				String token = text.substring(pos[0], end);
				pos[0] = end;
				try {
					ops.add(Double.valueOf(token));
				} catch (NumberFormatException e) {
					ops.add(token.intern());
				}
			}
		}
		// Running out of text before the matching '}' ends here.
		throw new PDFException("Unterminated PostScript function.");
	}

	private double[] evaluateProgram(double[] x) throws PDFException {
		// Inputs are pushed in order on a 100-entry stack; a program that goes deeper throws
		// ArrayIndexOutOfBoundsException.
		double[] stack = new double[100];
		int sp = 0;
		for (double v : x)
			stack[sp++] = v;
		sp = run(program, stack, sp);
		int outputs = range.length / 2;
		double[] y = new double[outputs];
		for (int i = 0; i < outputs; i++) {
			// The outputs are the top range.length / 2 entries, bottom-most first; positions below
			// the stack bottom give 0.
			int k = sp - outputs + i;
			y[i] = k >= 0 ? stack[k] : 0;
		}
		return y;
	}

	/**
	 * Runs the tokens on the shared stack and returns the new stack pointer; numbers push and
	 * names pop their operands and push their result.
	 */
	private static int run(Object[] ops, double[] s, int sp) throws PDFException {
		for (int i = 0; i < ops.length; i++) {
			Object op = ops[i];
			if (op instanceof Double) {
				s[sp++] = (Double) op;
				continue;
			}
			if (op instanceof Object[]) {
				// a procedure is run by the if/ifelse that follows it
				if (i + 1 < ops.length && "if".equals(ops[i + 1])) {
					if (s[--sp] != 0)
						sp = run((Object[]) op, s, sp);
					i++;
				} else if (i + 2 < ops.length && ops[i + 1] instanceof Object[] && "ifelse".equals(ops[i + 2])) {
					sp = run((Object[]) (s[--sp] != 0 ? op : ops[i + 1]), s, sp);
					i += 2;
				}
				// A procedure with neither if nor ifelse after it is skipped.
				continue;
			}
			String name = (String) op;
			double a, b;
			switch (name) {
			case "add": b = s[--sp]; s[sp - 1] += b; break;
			case "sub": b = s[--sp]; s[sp - 1] -= b; break;
			case "mul": b = s[--sp]; s[sp - 1] *= b; break;
			// Division by zero gives 0 instead of infinity.
			case "div": b = s[--sp]; s[sp - 1] = b == 0 ? 0 : s[sp - 1] / b; break;
			// idiv and mod truncate both operands to long first: 7.9 2 idiv gives 3.
			case "idiv": b = s[--sp]; s[sp - 1] = b == 0 ? 0 : (long) s[sp - 1] / (long) b; break;
			case "mod": b = s[--sp]; s[sp - 1] = b == 0 ? 0 : (long) s[sp - 1] % (long) b; break;
			case "neg": s[sp - 1] = -s[sp - 1]; break;
			case "abs": s[sp - 1] = Math.abs(s[sp - 1]); break;
			case "ceiling": s[sp - 1] = Math.ceil(s[sp - 1]); break;
			case "floor": s[sp - 1] = Math.floor(s[sp - 1]); break;
			// Halves round up: -2.5 gives -2.
			case "round": s[sp - 1] = Math.floor(s[sp - 1] + 0.5); break;
			case "truncate": s[sp - 1] = (long) s[sp - 1]; break;
			case "sqrt": s[sp - 1] = Math.sqrt(s[sp - 1]); break;
			// Angles are in degrees.
			case "sin": s[sp - 1] = Math.sin(Math.toRadians(s[sp - 1])); break;
			case "cos": s[sp - 1] = Math.cos(Math.toRadians(s[sp - 1])); break;
			// num den atan gives degrees in 0 to 360: 1 0 gives 90, -1 0 gives 270.
			case "atan": b = s[--sp]; a = Math.toDegrees(Math.atan2(s[sp - 1], b)); s[sp - 1] = a < 0 ? a + 360 : a; break;
			case "exp": b = s[--sp]; s[sp - 1] = Math.pow(s[sp - 1], b); break;
			case "ln": s[sp - 1] = Math.log(s[sp - 1]); break;
			case "log": s[sp - 1] = Math.log10(s[sp - 1]); break;
			case "cvi": s[sp - 1] = (long) s[sp - 1]; break;
			case "cvr": break;
			case "eq": b = s[--sp]; s[sp - 1] = s[sp - 1] == b ? 1 : 0; break;
			case "ne": b = s[--sp]; s[sp - 1] = s[sp - 1] != b ? 1 : 0; break;
			case "gt": b = s[--sp]; s[sp - 1] = s[sp - 1] > b ? 1 : 0; break;
			case "ge": b = s[--sp]; s[sp - 1] = s[sp - 1] >= b ? 1 : 0; break;
			case "lt": b = s[--sp]; s[sp - 1] = s[sp - 1] < b ? 1 : 0; break;
			case "le": b = s[--sp]; s[sp - 1] = s[sp - 1] <= b ? 1 : 0; break;
			case "and": b = s[--sp]; s[sp - 1] = (long) s[sp - 1] & (long) b; break;
			case "or": b = s[--sp]; s[sp - 1] = (long) s[sp - 1] | (long) b; break;
			case "xor": b = s[--sp]; s[sp - 1] = (long) s[sp - 1] ^ (long) b; break;
			// not treats 0 and 1 as booleans and complements other values bitwise as integers.
			case "not": s[sp - 1] = s[sp - 1] == 0 ? 1 : s[sp - 1] == 1 ? 0 : ~(long) s[sp - 1]; break;
			// A positive shift moves left and a negative one moves right.
			case "bitshift": b = s[--sp]; s[sp - 1] = b >= 0 ? (long) s[sp - 1] << (int) b : (long) s[sp - 1] >> (int) -b; break;
			case "true": s[sp++] = 1; break;
			case "false": s[sp++] = 0; break;
			case "pop": sp--; break;
			case "dup": s[sp] = s[sp - 1]; sp++; break;
			case "exch": a = s[sp - 1]; s[sp - 1] = s[sp - 2]; s[sp - 2] = a; break;
			case "copy": {
				// n copy pops n and pushes a copy of the top n entries.
				int n = (int) s[--sp];
				System.arraycopy(s, sp - n, s, sp, n);
				sp += n;
				break;
			}
			case "index": {
				// n index replaces n with the entry n places below it, so 0 index acts as dup.
				int n = (int) s[sp - 1];
				s[sp - 1] = s[sp - 2 - n];
				break;
			}
			case "roll": {
				// n j roll turns the top n entries j places toward the top: a b c 3 1 roll gives c
				// a b.
				int j = (int) s[--sp];
				int n = (int) s[--sp];
				if (n > 0) {
					double[] t = new double[n];
					for (int k = 0; k < n; k++)
						t[Math.floorMod(k + j, n)] = s[sp - n + k];
					System.arraycopy(t, 0, s, sp - n, n);
				}
				break;
			}
			default:
				throw new PDFException("Unknown PostScript operator " + name);
			}
		}
		return sp;
	}

	// ---- object helpers

	static int toInt(PdfObject o, int def) throws PDFException {
		// A missing object gives the default.
		return o == null ? def : o.resolve().intValue();
	}

	static double toDouble(PdfObject o, double def) throws PDFException {
		return o == null ? def : o.resolve().doubleValue();
	}

	static double[] toDoubles(PdfObject o) throws PDFException {
		if (o == null)
			return null;
		o = o.resolve();
		// A value that is not an array gives null, as a missing one does.
		if (!(o instanceof PdfArray))
			return null;
		PdfArray a = (PdfArray) o;
		double[] d = new double[a.size()];
		for (int i = 0; i < d.length; i++)
			d[i] = a.get(i).resolve().doubleValue();
		return d;
	}

	static int[] toInts(PdfObject o) throws PDFException {
		double[] d = toDoubles(o);
		// A missing array gives an empty one, and each value is truncated toward zero.
		int[] r = new int[d == null ? 0 : d.length];
		for (int i = 0; i < r.length; i++)
			r[i] = (int) d[i];
		return r;
	}
}
