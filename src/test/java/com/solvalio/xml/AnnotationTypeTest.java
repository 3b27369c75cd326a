/*
 * Tests a tree of named XML elements. The first test builds a tree with attributes, children and
 * text, writes it to a stream, reads it into a new node and checks that names, escaped values and
 * child counts come back. The second test parses a string and reads typed attribute values with
 * fallbacks, and expects malformed input to raise XmlException.
 */
package com.solvalio.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class AnnotationTypeTest {

	@Test
	void xfdfWrittenIsReadBack() throws Exception {
		AnnotationType xfdf = new AnnotationType("xfdf");
		xfdf.setAttribute("xmlns", "http://ns.adobe.com/xfdf/");
		AnnotationType f = new AnnotationType("f");
		// The attribute and text hold &, quotes and <, so the round trip checks they are escaped
		// on write and restored on read.
		f.setAttribute("href", "a & \"b\".pdf");
		xfdf.addChild(f);
		AnnotationType fields = new AnnotationType("fields");
		AnnotationType value = new AnnotationType("value");
		value.setText("x < y");
		fields.addChild(value);
		xfdf.addChild(fields);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xfdf.write(out);

		AnnotationType read = new AnnotationType();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("xfdf", read.getName());
		assertEquals("a & \"b\".pdf", read.getChild("f").getAttribute("href"));
		// `findChild` reaches "value" under "fields", while `getChild("f")` finds a direct child.
		// The root's count is 2: f and fields.
		assertEquals("x < y", read.findChild("value").getText());
		assertEquals(2, read.getChildCount());
	}

	@Test
	void settingsReadTheirDefaultsAndBadXmlIsAnXmlException() {
		AnnotationType node = new AnnotationType();
		node.parse("<tools author='me' flatten='false' width='2.5'><sub/></tools>");
		assertEquals("me", node.getString("author", "x"));
		assertEquals("x", node.getString("missing", "x"));
		assertEquals(false, node.getBoolean("flatten", "true", "false", true));
		assertEquals(true, node.getBoolean("missing", "true", "false", true));
		// "2.5" read as an int gives 2, and a missing attribute gives the default 7.
		assertEquals(2, node.getInt("width", 7));
		assertEquals(7, node.getInt("missing", 7));
		assertTrue(node.getChild("sub") != null);
		// The unclosed "<tools>" must raise XmlException rather than yield a partial tree.
		assertThrows(XmlException.class, () -> node.parse("<tools>"));
	}
}
