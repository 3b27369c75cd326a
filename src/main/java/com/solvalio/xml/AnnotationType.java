package com.solvalio.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML element: a name, attributes, text and child elements. It reads and writes XML files and
 * also serves as a settings node whose named values are child elements holding text
 * (put/getString/getInt/getDouble/getBoolean).
 */
public class AnnotationType {

	private String name;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();
	private Vector children = new Vector();
	private String text;

	public AnnotationType() {
		this("root");
	}

	public AnnotationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// ---- reading ----

	/**
	 * Replaces this element's content with the root element of the XML read from the stream.
	 */
	public void parse(InputStream in) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			Document doc = b.parse(in);
			read(doc.getDocumentElement());
		} catch (IOException e) {
			throw new XmlException(e.getMessage(), e);
		} catch (Exception e) {
			throw new XmlException("Invalid XML: " + e.getMessage(), e);
		}
	}

	public void parse(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	public void parse(String xml) {
		try {
			parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	public void parseFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			parse(in);
		} finally {
			in.close();
		}
	}

	public void read(InputStream in) throws IOException {
		parse(in);
	}

	public void readFile(File file) throws IOException {
		parseFile(file);
	}

	public void load(InputStream in) throws IOException {
		parse(in);
	}

	public void load(File file) throws IOException {
		parseFile(file);
	}

	private void read(Element e) {
		name = e.getTagName();
		attributes.clear();
		children.clear();
		text = null;
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		StringBuffer sb = new StringBuffer();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element) {
				AnnotationType child = new AnnotationType();
				child.read((Element) n);
				children.add(child);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		// Whitespace between child elements is layout, not text.
		if (sb.length() > 0 && (children.isEmpty() || sb.toString().trim().length() > 0)) {
			text = children.isEmpty() ? sb.toString() : sb.toString().trim();
		}
	}

	// ---- writing ----

	public void write(OutputStream out) throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer();
		write(sb, 0);
		out.write(sb.toString().getBytes("UTF-8"));
		out.flush();
	}

	public void save(OutputStream out) throws IOException {
		write(out);
	}

	private void write(StringBuffer sb, int depth) {
		indent(sb, depth);
		sb.append('<').append(name);
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(' ').append(e.getKey()).append("=\"").append(escape((String) e.getValue(), true)).append('"');
		}
		if (children.isEmpty() && text == null) {
			sb.append("/>\n");
			return;
		}
		sb.append('>');
		if (text != null) {
			sb.append(escape(text, false));
		}
		if (!children.isEmpty()) {
			sb.append('\n');
			for (int i = 0; i < children.size(); i++) {
				((AnnotationType) children.get(i)).write(sb, depth + 1);
			}
			indent(sb, depth);
		}
		sb.append("</").append(name).append(">\n");
	}

	private static void indent(StringBuffer sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
	}

	private static String escape(String s, boolean attribute) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		write(sb, 0);
		return sb.toString();
	}

	// ---- attributes and text ----

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public String getAttributeValue(String key) {
		return getAttribute(key);
	}

	public void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	// ---- children ----

	public void addChild(AnnotationType child) {
		children.add(child);
	}

	public void addItem(AnnotationType child) {
		addChild(child);
	}

	public boolean removeItem(AnnotationType child) {
		return children.remove(child);
	}

	public Vector getChildren() {
		return children;
	}

	public Vector getItems() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	public int getCount() {
		return getChildCount();
	}

	public AnnotationType getChild(int index) {
		return (AnnotationType) children.get(index);
	}

	/**
	 * Returns the first direct child of that name, or null.
	 */
	public AnnotationType getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			AnnotationType c = (AnnotationType) children.get(i);
			if (c.name.equals(childName)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns the first element of that name in this element or below it, depth first.
	 */
	public AnnotationType findChild(String childName) {
		if (name.equals(childName)) {
			return this;
		}
		for (int i = 0; i < children.size(); i++) {
			AnnotationType found = ((AnnotationType) children.get(i)).findChild(childName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Vector getChildrenNamed(String childName) {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			AnnotationType c = (AnnotationType) children.get(i);
			if (c.name.equals(childName)) {
				v.add(c);
			}
		}
		return v;
	}

	public Vector getItemsNamed(String childName) {
		return getChildrenNamed(childName);
	}

	public void setChildText(String childName, String value) {
		AnnotationType c = getChild(childName);
		if (c == null) {
			c = new AnnotationType(childName);
			addChild(c);
		}
		c.setText(value);
	}

	// ---- named values ----

	public void put(String key, Object value) {
		setChildText(key, value != null ? String.valueOf(value) : null);
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, double value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	public void set(String key, String value) {
		put(key, value);
	}

	public String getValue(String key) {
		AnnotationType c = getChild(key);
		return c != null ? c.getText() : null;
	}

	public String get(String key) {
		return getValue(key);
	}

	public String getString(String key) {
		return getValue(key);
	}

	public String getString(String key, String defaultValue) {
		String v = getValue(key);
		return v != null ? v : defaultValue;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		String v = getValue(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v.trim());
			} catch (NumberFormatException e2) {
				return defaultValue;
			}
		}
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double defaultValue) {
		String v = getValue(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getBoolean(key, "true", "false", defaultValue);
	}

	/**
	 * Reads a yes/no value written as trueText or falseText; anything else gives the default.
	 */
	public boolean getBoolean(String key, String trueText, String falseText, boolean defaultValue) {
		String v = getValue(key);
		if (v != null && v.trim().equalsIgnoreCase(trueText)) {
			return true;
		}
		if (v != null && v.trim().equalsIgnoreCase(falseText)) {
			return false;
		}
		return defaultValue;
	}
}
