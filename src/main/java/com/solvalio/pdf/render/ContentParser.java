/*
 * Turns content-stream bytes into a list of operator objects. A small lexer yields operands as
 * PdfObjects and operators as keyword Strings; operands pile up until the next keyword, and handle
 * builds the operator from them. State carried between operators is the path under construction, a
 * pending W/W* clip and the current fill and stroke colour spaces that sc/scn read. Form XObjects
 * are parsed by a nested parser one level deeper with their own resources, and their operators go
 * into an XObjectOperator. Operators accumulate across parse calls, while each call restarts the
 * lexer on its new bytes.
 */
package com.solvalio.pdf.render;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.ArtifactMarker;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.ClipPath;
import com.solvalio.pdf.content.operators.ClipRect;
import com.solvalio.pdf.content.operators.ColorSpaceOperator;
import com.solvalio.pdf.content.operators.EndMarkedContent;
import com.solvalio.pdf.content.operators.EndText;
import com.solvalio.pdf.content.operators.MarkedContentTag;
import com.solvalio.pdf.content.operators.MoveText;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.PatternSetOperator;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.SetColor;
import com.solvalio.pdf.content.operators.SetFont;
import com.solvalio.pdf.content.operators.SetLineWidth;
import com.solvalio.pdf.content.operators.SetMatrix;
import com.solvalio.pdf.content.operators.SetTransform;
import com.solvalio.pdf.content.operators.ShadingOperator;
import com.solvalio.pdf.content.operators.ShapeOperator;
import com.solvalio.pdf.content.operators.ShowText;
import com.solvalio.pdf.content.operators.ShowTextArray;
import com.solvalio.pdf.content.operators.SpecialOperator;
import com.solvalio.pdf.content.operators.StateOperator;
import com.solvalio.pdf.content.operators.XObjectOperator;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.images.ImageFactory;
import com.solvalio.pdf.objects.PDFNull;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdfViewer.optionalcontent.OptionalContent;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.rendering.operators.SetDashPattern;
import com.solvalio.pdf.rendering.operators.SetTextLeading;
import com.solvalio.pdf.util.ContentStream;
import com.solvalio.pdfViewer.colorspace.DeviceCMYK;
import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads a content stream into operator objects (see pdf.content.operators), resolving the named
 * resources they use: fonts, XObjects (images and forms, whose content is read too), colour
 * spaces, patterns, shadings and graphics states.
 */
public class ContentParser {
	/**
	 * Forms nested deeper than this keep their XObjectOperator but without operators, which also
	 * ends a form that draws itself.
	 */
	private static final int MAX_FORM_DEPTH = 12;

	private final AppearanceContext resources;
	private final ElementContext elementContext;
	private final PdfDictionary pageDict;
	/**
	 * Shared by all parse calls; getOperators returns this live Vector, not a copy.
	 */
	private final Vector operators = new Vector();
	/**
	 * Font cache for this parser, keyed by the font resource dictionary or by "/name"; nested form
	 * parsers get a fresh one.
	 */
	private final Hashtable fonts;
	/**
	 * 0 for page content, one more for each level of nested form.
	 */
	private final int depth;
	private ImageFactory imageFactory;

	// lexer state
	private byte[] data;
	/**
	 * Index of the next unread byte in data; the lexer, inline-image reading and findInlineEnd all
	 * move it.
	 */
	private int pos;

	// parse state
	private GeneralPath path;
	/**
	 * W or W*, held until the next painting operator, which takes it and clears it.
	 */
	private String pendingClip;
	/**
	 * Both spaces start as DeviceGray; g/rg/k/cs and their stroke forms change them.
	 */
	private PdfColorSpace fillSpace = DeviceGray.getInstance();
	private PdfColorSpace strokeSpace = DeviceGray.getInstance();

	/**
	 * @param resources the resources of the content
	 * @param elementContext the document's resource manager
	 * @param pageDict the page (or form) dictionary, may be null
	 */
	public ContentParser(AppearanceContext resources, ElementContext elementContext, PdfDictionary pageDict) {
		this(resources, elementContext, pageDict, new Hashtable(), 0);
	}

	private ContentParser(AppearanceContext resources, ElementContext elementContext, PdfDictionary pageDict, Hashtable fonts,
			int depth) {
		// Missing resources or context become empty ones, so later look-ups need no null checks.
		this.resources = resources != null ? resources : new AppearanceContext(null);
		this.elementContext = elementContext != null ? elementContext : new ElementContext();
		this.pageDict = pageDict;
		this.fonts = fonts;
		this.depth = depth;
	}

	/**
	 * @return the operators read so far
	 */
	public Vector getOperators() {
		return operators;
	}

	/**
	 * Reads all of a content stream and adds its operators.
	 */
	public void parse(ContentStream stream) throws PDFException {
		parse((InputStream) stream);
	}

	public void parse(InputStream in) throws PDFException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The whole stream is buffered first because the lexer and the inline-image search
			// work on a byte array with look-ahead.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			parse(out.toByteArray());
		} catch (IOException e) {
			throw new PDFException("Error reading content stream.", e);
		}
	}

	/**
	 * Reads content-stream bytes and adds their operators.
	 */
	public void parse(byte[] content) throws PDFException {
		// Each call restarts lexing at the start of the new bytes, but operators, path, clip and
		// colour spaces carry over from earlier calls.
		data = content;
		pos = 0;
		List<PdfObject> operands = new ArrayList<PdfObject>();
		while (true) {
			Object token = nextToken();
			if (token == null)
				break;
			// Operands collect until a keyword; a stray "]" or ">>" marker is also a String and
			// reaches handle as an operator.
			if (token instanceof PdfObject) {
				operands.add((PdfObject) token);
				continue;
			}
			String op = (String) token;
			try {
				// A RuntimeException from handle, for instance cs with no operand, is reported as
				// a PDFException naming the operator; operands left at the end of the data are
				// dropped.
				handle(op, operands);
			} catch (RuntimeException e) {
				throw new PDFException("Error in content operator " + op, e);
			}
			operands.clear();
		}
	}

	// ---- operators

	private float num(List<PdfObject> ops, int i) {
		// A missing operand reads as 0, so "10 m" moves to (10, 0).
		return i < ops.size() ? ops.get(i).floatValue() : 0f;
	}

	private float[] nums(List<PdfObject> ops) {
		// Every operand is converted, and a name gives 0 through floatValue.
		float[] f = new float[ops.size()];
		for (int i = 0; i < f.length; i++)
			f[i] = ops.get(i).floatValue();
		return f;
	}

	private String name(List<PdfObject> ops, int i) {
		if (i < ops.size() && ops.get(i) instanceof PdfName)
			return ((PdfName) ops.get(i)).getName();
		return null;
	}

	private GeneralPath path() {
		// The path is created on demand and set back to null by each painting operator.
		if (path == null)
			path = new GeneralPath();
		return path;
	}

	private void handle(String op, List<PdfObject> ops) throws PDFException {
		switch (op) {
		// path construction
		case "m":
			path().moveTo(num(ops, 0), num(ops, 1));
			return;
		case "l":
			// Without a current point GeneralPath would throw on lineTo, so the first l starts a
			// subpath at its point instead.
			if (path().getCurrentPoint() == null)
				path.moveTo(num(ops, 0), num(ops, 1));
			else
				path.lineTo(num(ops, 0), num(ops, 1));
			return;
		case "c":
			// c, v, y and h are ignored without a current point for the same reason.
			if (path().getCurrentPoint() != null)
				path.curveTo(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 4), num(ops, 5));
			return;
		case "v":
			if (path().getCurrentPoint() != null) {
				// v takes the current point as its first control point; y below takes its end
				// point as the second.
				java.awt.geom.Point2D p = path.getCurrentPoint();
				path.curveTo((float) p.getX(), (float) p.getY(), num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3));
			}
			return;
		case "y":
			if (path().getCurrentPoint() != null)
				path.curveTo(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 2), num(ops, 3));
			return;
		case "h":
			if (path().getCurrentPoint() != null)
				path.closePath();
			return;
		case "re": {
			// re adds a closed rectangle subpath: 10 20 30 40 re gives corners (10,20), (40,20),
			// (40,60), (10,60).
			float x = num(ops, 0), y = num(ops, 1), w = num(ops, 2), h = num(ops, 3);
			path().moveTo(x, y);
			path.lineTo(x + w, y);
			path.lineTo(x + w, y + h);
			path.lineTo(x, y + h);
			path.closePath();
			return;
		}
		case "W":
		case "W*":
			// A clip only marks the path; it is applied when the path is painted or ended.
			pendingClip = op;
			return;
		// path painting
		case "S":
		case "s":
		case "f":
		case "F":
		case "f*":
		case "B":
		case "B*":
		case "b":
		case "b*":
		case "n": {
			GeneralPath p = path();
			// Painting consumes both the path and the pending clip, so the next path operator
			// starts afresh.
			path = null;
			String clip = pendingClip;
			pendingClip = null;
			if (op.equals("n")) {
				// n paints nothing: with a clip it adds a ClipRect whose winding rule follows W or
				// W*, and without one the path is dropped.
				if (clip != null) {
					p.setWindingRule(clip.equals("W*") ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO);
					operators.add(new ClipRect(p));
				}
				return;
			}
			// F is the older spelling of f and is stored as f.
			operators.add(new PathPaint(p, op.equals("F") ? "f" : op, clip));
			return;
		}
		// graphics state
		case "q":
			operators.add(new BeginText());
			return;
		case "Q":
			operators.add(new RestoreState());
			return;
		case "cm":
			// AffineTransform takes a b c d e f in the same order as the cm operands.
			operators.add(new SetTransform(new AffineTransform(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 4),
					num(ops, 5))));
			return;
		case "w":
			operators.add(new SetLineWidth(num(ops, 0)));
			return;
		case "d": {
			float[] dash = null;
			// A non-array first operand gives a null dash array; the phase comes from operand 1.
			if (!ops.isEmpty() && ops.get(0) instanceof PdfArray) {
				double[] d = ((PdfArray) ops.get(0)).toDoubleArray();
				dash = new float[d.length];
				for (int i = 0; i < d.length; i++)
					dash[i] = (float) d[i];
			}
			operators.add(new SetDashPattern(dash, num(ops, 1)));
			return;
		}
		case "gs": {
			PdfObject ext = resources.getResource("ExtGState", name(ops, 0));
			// A missing or non-dictionary ExtGState gives null, and the operands stay with the
			// operator.
			operators.add(new StateOperator(op, ops.toArray(new PdfObject[0]), ext instanceof PdfDictionary ? (PdfDictionary) ext : null));
			return;
		}
		// colour
		case "g":
		case "G":
			// Device colour operators also record the current space, so a later sc/scn reads its
			// components in it.
			operators.add(new SetColor(nums(ops), DeviceGray.getInstance(), op.equals("G"), null));
			setSpace(op.equals("G"), DeviceGray.getInstance());
			return;
		case "rg":
		case "RG":
			operators.add(new SetColor(nums(ops), DeviceRGB.getInstance(), op.equals("RG"), null));
			setSpace(op.equals("RG"), DeviceRGB.getInstance());
			return;
		case "k":
		case "K":
			operators.add(new SetColor(nums(ops), DeviceCMYK.getInstance(), op.equals("K"), null));
			setSpace(op.equals("K"), DeviceCMYK.getInstance());
			return;
		case "cs":
		case "CS": {
			boolean stroke = op.equals("CS");
			// With no operand get(0) throws, which parse reports as a PDFException.
			PdfColorSpace cs = elementContext.getColorSpace(ops.get(0), resources);
			setSpace(stroke, cs);
			operators.add(new ColorSpaceOperator(name(ops, 0), cs, stroke));
			return;
		}
		case "sc":
		case "scn":
		case "SC":
		case "SCN": {
			boolean stroke = op.startsWith("S");
			PdfColorSpace cs = stroke ? strokeSpace : fillSpace;
			// A trailing name operand means a pattern: 0.5 0.2 0.1 /P1 scn gives pattern P1 with
			// components 0.5, 0.2, 0.1, while /P1 scn alone gives null components.
			if (cs == null || (!ops.isEmpty() && ops.get(ops.size() - 1) instanceof PdfName)) {
				String pattern = name(ops, ops.size() - 1);
				float[] comps = ops.size() > 1 ? nums(ops.subList(0, ops.size() - 1)) : null;
				operators.add(new PatternSetOperator(pattern, comps, resources.getResource("Pattern", pattern), elementContext,
						resources, stroke));
			} else {
				// Otherwise all operands are components in the current space, and the operator
				// keyword goes along.
				operators.add(new SetColor(nums(ops), cs, stroke, op));
			}
			return;
		}
		// text
		case "BT":
			operators.add(new ClipPath());
			return;
		case "ET":
			operators.add(new EndText());
			return;
		case "Tf": {
			String fontName = name(ops, 0);
			operators.add(new SetFont(getFont(fontName), fontName, num(ops, 1)));
			return;
		}
		case "Td":
			operators.add(new MoveText(num(ops, 0), num(ops, 1)));
			return;
		case "Tm":
			operators.add(new SetMatrix(new AffineTransform(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 4),
					num(ops, 5))));
			return;
		case "TL":
			operators.add(new SetTextLeading(num(ops, 0)));
			return;
		case "Tj":
			// Tj, ' and " differ in their spacing argument: null, an empty array, or the word and
			// character spacing from operands 0 and 1, with the string then in operand 2.
			operators.add(new ShowText(chars(ops, 0), null));
			return;
		case "'":
			operators.add(new ShowText(chars(ops, 0), new float[0]));
			return;
		case "\"":
			operators.add(new ShowText(chars(ops, 2), new float[] { num(ops, 0), num(ops, 1) }));
			return;
		case "TJ": {
			List<Object> elements = new ArrayList<Object>();
			if (!ops.isEmpty() && ops.get(0) instanceof PdfArray) {
				PdfArray a = (PdfArray) ops.get(0);
				for (int i = 0; i < a.size(); i++) {
					PdfObject e = a.get(i);
					// Strings become char arrays and every other element a Double adjustment; a
					// non-array operand gives an empty list.
					if (e instanceof PdfEncoding)
						elements.add(toChars(((PdfEncoding) e).getBytes()));
					else
						elements.add(Double.valueOf(e.doubleValue()));
				}
			}
			operators.add(new ShowTextArray(elements.toArray()));
			return;
		}
		// XObjects, shadings, inline images
		case "Do":
			addXObject(name(ops, 0));
			return;
		case "sh": {
			String n = name(ops, 0);
			operators.add(new ShadingOperator(n, resources.getResource("Shading", n), elementContext, resources));
			return;
		}
		case "BI":
			addInlineImage();
			return;
		// marked content
		case "BMC":
			operators.add(new MarkedContentTag(name(ops, 0)));
			return;
		case "BDC": {
			String tag = name(ops, 0);
			PdfObject props = ops.size() > 1 ? ops.get(1) : null;
			// Artifact becomes an ArtifactMarker only with an inline dictionary; otherwise it is
			// an ordinary tag.
			if ("Artifact".equals(tag) && props instanceof PdfDictionary)
				operators.add(new ArtifactMarker(tag, (PdfDictionary) props));
			else {
				MarkedContentTag section = new MarkedContentTag(tag, props);
				// An OC property list may be a name looked up in /Properties or an inline
				// dictionary; it must end up a dictionary to give optional content.
				if ("OC".equals(tag))
					section.setOptionalContent(optionalContent(props instanceof PdfName ? resources.getResource("Properties", //$NON-NLS-1$
							((PdfName) props).getName()) : props));
				operators.add(section);
			}
			return;
		}
		case "EMC":
			operators.add(new EndMarkedContent());
			return;
		default:
			// Any other keyword, known or not, is kept as a generic StateOperator holding its
			// operands.
			operators.add(new StateOperator(op, ops.toArray(new PdfObject[0]), null));
		}
	}

	private void setSpace(boolean stroke, PdfColorSpace cs) {
		if (stroke)
			strokeSpace = cs;
		else
			fillSpace = cs;
	}

	private char[] chars(List<PdfObject> ops, int i) {
		if (i < ops.size() && ops.get(i) instanceof PdfEncoding)
			return toChars(((PdfEncoding) ops.get(i)).getBytes());
		return new char[0];
	}

	private static char[] toChars(byte[] b) {
		// Each byte becomes the char of the same value (0..255); no font encoding is applied here.
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++)
			c[i] = (char) (b[i] & 0xFF);
		return c;
	}

	private FontMetricsInfo getFont(String name) throws PDFException {
		PdfObject dict = resources.getResource("Font", name);
		// The resource dictionary is the cache key when present; a missing font is cached under
		// "/name" and falls back to Helvetica.
		Object key = dict != null ? (Object) dict : (Object) ("/" + name);
		FontMetricsInfo font = (FontMetricsInfo) fonts.get(key);
		if (font == null) {
			font = dict instanceof PdfDictionary ? FontMetricsInfo.createFont((PdfDictionary) dict) : FontMetricsInfo.createFont("Helvetica");
			fonts.put(key, font);
		}
		return font;
	}

	private ImageFactory getImageFactory() {
		// Created once per parser and reused for every image it meets.
		if (imageFactory == null)
			imageFactory = new ImageFactory(elementContext);
		return imageFactory;
	}

	private void addXObject(String name) throws PDFException {
		PdfObject xo = resources.getResource("XObject", name);
		// A missing or non-stream XObject is kept as a plain Do operator with its name.
		if (!(xo instanceof PdfStreamObject)) {
			operators.add(new StateOperator("Do", new PdfObject[] { new PdfName(name) }, null));
			return;
		}
		PdfStreamObject stream = (PdfStreamObject) xo;
		PdfObject subtype = stream.get("Subtype");
		if (subtype != null && subtype.isName("Image")) {
			operators.add(new ShapeOperator(name, getImageFactory().getImage(stream, resources)));
			return;
		}
		Vector formOps = null;
		AffineTransform matrix = null;
		Rectangle2D bbox = null;
		PdfObject m = stream.get("Matrix");
		// Matrix is used only with exactly 6 entries, and BBox only with 4.
		if (m instanceof PdfArray && ((PdfArray) m).size() == 6)
			matrix = new AffineTransform(((PdfArray) m).toDoubleArray());
		PdfObject b = stream.get("BBox");
		if (b instanceof PdfArray && ((PdfArray) b).size() == 4) {
			double[] r = ((PdfArray) b).toDoubleArray();
			// The box is normalised from any two corners: [100 50 0 0] gives x 0, y 0, width 100,
			// height 50.
			bbox = new Rectangle2D.Double(Math.min(r[0], r[2]), Math.min(r[1], r[3]), Math.abs(r[2] - r[0]), Math.abs(r[3] - r[1]));
		}
		if (depth < MAX_FORM_DEPTH) {
			PdfObject res = stream.get("Resources");
			// A form with its own Resources gets a context built from them and the current one;
			// without them it uses the current resources.
			AppearanceContext formResources = res instanceof PdfDictionary ? elementContext.createAppearanceContext(resources,
					(PdfDictionary) res) : resources;
			// The form dictionary serves as the nested parser's page dictionary, and the form's
			// decoded data is parsed with a fresh font cache.
			ContentParser form = new ContentParser(formResources, elementContext, stream, new Hashtable(), depth + 1);
			form.parse(stream.getDecodedData());
			formOps = form.getOperators();
		}
		XObjectOperator form = new XObjectOperator(name, formOps, matrix, bbox);
		form.setOptionalContent(optionalContent(stream.get("OC"))); //$NON-NLS-1$
		operators.add(form);
	}

	/**
	 * @return the optional content of an OC entry or property list (a group or membership
	 *         dictionary), or null
	 */
	private OptionalContent optionalContent(PdfObject oc) {
		// Only a dictionary counts; a name or null gives no optional content.
		return oc instanceof PdfDictionary ? new OptionalContent((PdfDictionary) oc, elementContext.getOptionalContentState()) : null;
	}

	private void addInlineImage() throws PDFException {
		PdfDictionary dict = new PdfDictionary();
		while (true) {
			// Inline image keys and values are read with the normal lexer until the ID keyword;
			// running out of data first is an error.
			Object key = nextToken();
			if (key == null)
				throw new PDFException("Unterminated inline image.");
			if ("ID".equals(key))
				break;
			Object value = nextToken();
			// Pairs whose key is not a name or whose value is a marker are dropped.
			if (key instanceof PdfName && value instanceof PdfObject)
				dict.put(((PdfName) key).getName(), (PdfObject) value);
		}
		// one white-space byte follows ID
		pos++;
		// The image data starts after the single white-space byte that follows ID.
		int start = pos;
		int end = findInlineEnd(start);
		byte[] bytes = new byte[end - start];
		System.arraycopy(data, start, bytes, 0, bytes.length);
		// findInlineEnd returns either the white-space byte before EI or the E itself, so pos
		// skips 3 or 2 bytes to land just after EI: with "... EI Q" end is the space before EI.
		pos = Math.min(data.length, end + (end < data.length && data[end] != 'E' ? 3 : 2));
		PdfStreamObject image = new PdfStreamObject(dict, bytes);
		try {
			// A failure to build the image is logged, and parsing goes on without it.
			operators.add(new SpecialOperator(getImageFactory().createImage(elementContext, image, resources, null)));
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
		}
	}

	/**
	 * @return the index of the EI that ends inline image data starting at start (white space
	 *         before and after it)
	 */
	private int findInlineEnd(int start) {
		for (int i = start; i + 1 < data.length; i++) {
			if (data[i] == 'E' && data[i + 1] == 'I' && (i == start || isWhite(data[i - 1]))
					&& (i + 2 >= data.length || isWhite(data[i + 2]) || isDelimiter(data[i + 2]))) {
				// The white-space byte before EI is kept out of the image data.
				return i > start && isWhite(data[i - 1]) ? i - 1 : i;
			}
		}
		// Without an EI all remaining bytes are image data.
		return data.length;
	}

	// ---- lexer

	private static boolean isWhite(int b) {
		// NUL counts as white space, as in PDF syntax.
		return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
	}

	private static boolean isDelimiter(int b) {
		return b == '(' || b == ')' || b == '<' || b == '>' || b == '[' || b == ']' || b == '{' || b == '}' || b == '/' || b == '%';
	}

	private void skipWhite() {
		while (pos < data.length) {
			int b = data[pos] & 0xFF;
			if (isWhite(b)) {
				pos++;
			} else if (b == '%') {
				// A % comment runs to the end of the line and is skipped like white space.
				while (pos < data.length && data[pos] != '\n' && data[pos] != '\r')
					pos++;
			} else {
				break;
			}
		}
	}

	/**
	 * @return the next object (PdfObject), operator keyword (String), "]" or ">>" marker, or
	 *         null at the end
	 */
	private Object nextToken() throws PDFException {
		skipWhite();
		if (pos >= data.length)
			return null;
		int b = data[pos] & 0xFF;
		switch (b) {
		case '/':
			return readName();
		case '(':
			return readString();
		case '[': {
			// Arrays are read recursively: nested arrays and dictionaries come back as objects,
			// keywords inside are dropped, and "]" or the end of data closes the array.
			pos++;
			PdfArray a = new PdfArray();
			while (true) {
				Object t = nextToken();
				if (t == null || "]".equals(t))
					break;
				if (t instanceof PdfObject)
					a.add((PdfObject) t);
			}
			return a;
		}
		case ']':
			pos++;
			return "]";
		case '<':
			if (pos + 1 < data.length && data[pos + 1] == '<') {
				pos += 2;
				PdfDictionary d = new PdfDictionary();
				while (true) {
					Object k = nextToken();
					// A dictionary ends at ">>" in either key or value position; keys that are not
					// names are read but not stored.
					if (k == null || ">>".equals(k))
						break;
					Object v = nextToken();
					if (k instanceof PdfName && v instanceof PdfObject)
						d.put(((PdfName) k).getName(), (PdfObject) v);
					if (v == null || ">>".equals(v))
						break;
				}
				return d;
			}
			return readHexString();
		case '>':
			// A lone '>' outside a hex string is also returned as the ">>" marker.
			pos += (pos + 1 < data.length && data[pos + 1] == '>') ? 2 : 1;
			return ">>";
		default:
			break;
		}
		int start = pos;
		while (pos < data.length && !isWhite(data[pos] & 0xFF) && !isDelimiter(data[pos] & 0xFF))
			pos++;
		// A delimiter not handled above, such as ')' or '{', is skipped one byte at a time.
		if (pos == start) {
			pos++;
			return nextToken();
		}
		String word = new String(data, start, pos - start, java.nio.charset.StandardCharsets.ISO_8859_1);
		char c = word.charAt(0);
		// A word starting with a digit, sign or dot is a number; one that does not parse, such as
		// "1.2.3" or "-", becomes 0.
		if ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.') {
			try {
				return new PdfNumber(Double.parseDouble(word));
			} catch (NumberFormatException e) {
				return new PdfNumber(0.0);
			}
		}
		if (word.equals("true"))
			return new PdfBoolean(true);
		if (word.equals("false"))
			return new PdfBoolean(false);
		if (word.equals("null"))
			return PDFNull.NULL;
		// Any other word is an operator keyword.
		return word;
	}

	private PdfName readName() {
		pos++;
		StringBuilder sb = new StringBuilder();
		while (pos < data.length && !isWhite(data[pos] & 0xFF) && !isDelimiter(data[pos] & 0xFF)) {
			int b = data[pos] & 0xFF;
			// #xx is decoded as one char only when two more bytes follow and they are hex;
			// otherwise '#' is kept as is. /A#20B gives the name "A B".
			if (b == '#' && pos + 2 < data.length) {
				try {
					sb.append((char) Integer.parseInt(new String(data, pos + 1, 2, java.nio.charset.StandardCharsets.ISO_8859_1), 16));
					pos += 3;
					continue;
				} catch (NumberFormatException e) {
					// a plain #
				}
			}
			sb.append((char) b);
			pos++;
		}
		return new PdfName(sb.toString());
	}

	private PdfEncoding readString() {
		pos++;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Parentheses nest: each unescaped ( raises the count, and only the ) that brings it back
		// to 0 ends the string; inner ones are kept.
		int depthParen = 1;
		while (pos < data.length) {
			int b = data[pos++] & 0xFF;
			if (b == '\\' && pos < data.length) {
				int e = data[pos++] & 0xFF;
				switch (e) {
				case 'n': out.write('\n'); break;
				case 'r': out.write('\r'); break;
				case 't': out.write('\t'); break;
				case 'b': out.write('\b'); break;
				case 'f': out.write('\f'); break;
				// A backslash before an end of line (CR, LF or CRLF) joins the lines and writes
				// nothing.
				case '\r':
					if (pos < data.length && data[pos] == '\n')
						pos++;
					break;
				case '\n':
					break;
				default:
					// Octal escapes take up to three digits: \101 gives 65 ('A'), and higher
					// values keep their low 8 bits. Any other escaped byte, such as ( or \, stands
					// for itself.
					if (e >= '0' && e <= '7') {
						int v = e - '0';
						for (int k = 0; k < 2 && pos < data.length && data[pos] >= '0' && data[pos] <= '7'; k++)
							v = v * 8 + (data[pos++] - '0');
						out.write(v & 0xFF);
					} else {
						out.write(e);
					}
				}
			} else if (b == '(') {
				depthParen++;
				out.write(b);
			} else if (b == ')') {
				if (--depthParen == 0)
					break;
				out.write(b);
			} else {
				out.write(b);
			}
		}
		return new PdfEncoding(out.toByteArray(), PdfEncoding.LITERAL);
	}

	private PdfEncoding readHexString() {
		pos++;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int hi = -1;
		while (pos < data.length) {
			int b = data[pos++] & 0xFF;
			if (b == '>')
				break;
			int v = Character.digit(b, 16);
			if (v < 0)
				continue;
			if (hi < 0) {
				hi = v;
			} else {
				out.write(hi * 16 + v);
				hi = -1;
			}
		}
		// An odd last digit is padded with 0: <901FA> gives 90 1F A0.
		if (hi >= 0)
			out.write(hi * 16);
		return new PdfEncoding(out.toByteArray(), PdfEncoding.HEX);
	}
}
