/*
 * An XML element: a name, attributes in the order they were set, text and child elements. Used
 * for XFDF and XDP data, settings files and stamp-file properties; properties are stored as
 * attributes (put/set, getInt, getString...). Parsing makes this node the document's root element.
 */
package com.solvalio.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AnnotationType {
	private String name;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Vector<AnnotationType> children = new Vector<AnnotationType>();
	private String text;

	public AnnotationType() {
		this("properties"); //$NON-NLS-1$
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

	// ---------------------------------------------------------------- attributes and properties

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public String getAttributeValue(String key) {
		return getAttribute(key);
	}

	public String getValue(String key) {
		return getAttribute(key);
	}

	public void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public void put(String key, Object value) {
		setAttribute(key, value == null ? null : value.toString());
	}

	public void put(String key, int value) {
		put(key, Integer.toString(value));
	}

	public void put(String key, double value) {
		put(key, Double.toString(value));
	}

	public void set(String key, Object value) {
		put(key, value);
	}

	public void set(String key, int value) {
		put(key, value);
	}

	public void set(String key, double value) {
		put(key, value);
	}

	public String getString(String key) {
		return getAttribute(key);
	}

	public String getString(String key, String defaultValue) {
		String v = getAttribute(key);
		return v != null ? v : defaultValue;
	}

	/** The property as an int; 0 when it is absent or not a number. */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		String v = getAttribute(key);
		if (v != null) {
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(v.trim());
				} catch (NumberFormatException e2) {
					// not a number
				}
			}
		}
		return defaultValue;
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double defaultValue) {
		String v = getAttribute(key);
		if (v != null) {
			try {
				return Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return defaultValue;
	}

	/**
	 * The property as a boolean: true when it equals trueValue, false when it equals falseValue
	 * (ignoring case), the default otherwise.
	 */
	public boolean getBoolean(String key, String trueValue, String falseValue, boolean defaultValue) {
		String v = getAttribute(key);
		if (v != null && v.trim().equalsIgnoreCase(trueValue)) {
			return true;
		}
		if (v != null && v.trim().equalsIgnoreCase(falseValue)) {
			return false;
		}
		return defaultValue;
	}

	// ---------------------------------------------------------------- text

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Sets the text of the first child with the given name, adding the child when there is none. */
	public void setChildText(String childName, String childText) {
		AnnotationType child = getChild(childName);
		if (child == null) {
			child = new AnnotationType(childName);
			addChild(child);
		}
		child.setText(childText);
	}

	// ---------------------------------------------------------------- children

	public void addChild(AnnotationType child) {
		children.add(child);
	}

	public void addItem(AnnotationType child) {
		addChild(child);
	}

	public boolean removeItem(AnnotationType child) {
		return children.remove(child);
	}

	/** The child elements themselves (a live list). */
	public Vector<AnnotationType> getChildren() {
		return children;
	}

	/** A copy of the list of child elements, which may be changed while the copy is walked. */
	public Vector getItems() {
		return new Vector<AnnotationType>(children);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getCount() {
		return getChildCount();
	}

	public AnnotationType getChild(int index) {
		return children.get(index);
	}

	/** The first direct child with the given name, or null. */
	public AnnotationType getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).name.equals(childName)) {
				return children.get(i);
			}
		}
		return null;
	}

	/** The first element with the given name below this one, depth first, or null. */
	public AnnotationType findChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			AnnotationType c = children.get(i);
			if (c.name.equals(childName)) {
				return c;
			}
			AnnotationType found = c.findChild(childName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Vector getChildrenNamed(String childName) {
		Vector<AnnotationType> v = new Vector<AnnotationType>();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).name.equals(childName)) {
				v.add(children.get(i));
			}
		}
		return v;
	}

	public Vector getItemsNamed(String childName) {
		return getChildrenNamed(childName);
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Reads an XML document; this node becomes its root element.
	 * 
	 * @throws XmlException when the text is not well-formed XML
	 */
	public void parse(InputStream in) throws IOException {
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setExpandEntityReferences(false);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			builder = f.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
				public void fatalError(org.xml.sax.SAXParseException e) throws SAXException {
					throw e;
				}
			});
		} catch (ParserConfigurationException e) {
			throw new XmlException(e.getMessage(), e);
		}
		Element root;
		try {
			root = builder.parse(in).getDocumentElement();
		} catch (SAXException e) {
			throw new XmlException(e.getMessage(), e);
		}
		name = root.getTagName();
		attributes.clear();
		children.clear();
		text = null;
		fill(this, root);
	}

	private static void fill(AnnotationType node, Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			node.attributes.put(a.getNodeName(), a.getNodeValue());
		}
		StringBuilder sb = null;
		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				AnnotationType child = new AnnotationType(((Element) n).getTagName());
				fill(child, (Element) n);
				node.children.add(child);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (sb == null) {
					sb = new StringBuilder();
				}
				sb.append(n.getNodeValue());
			}
		}
		if (sb != null && (node.children.isEmpty() || sb.toString().trim().length() > 0)) {
			node.text = node.children.isEmpty() ? sb.toString() : sb.toString().trim();
		}
	}

	public void parse(String xml) {
		try {
			parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	public void parse(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			parse(in);
		}
	}

	public void parseFile(File file) throws IOException {
		parse(file);
	}

	public void read(InputStream in) throws IOException {
		parse(in);
	}

	public void readFile(File file) throws IOException {
		parse(file);
	}

	public void load(InputStream in) throws IOException {
		parse(in);
	}

	public void load(File file) throws IOException {
		parse(file);
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Writes this node as a UTF-8 XML document; the stream is flushed, not closed.
	 */
	public void write(OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		write(w, 0);
		w.flush();
	}

	public void save(OutputStream out) throws IOException {
		write(out);
	}

	private void write(Writer w, int depth) throws IOException {
		indent(w, depth);
		w.write('<');
		w.write(name);
		for (Iterator<Map.Entry<String, String>> it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> a = it.next();
			w.write(' ');
			w.write(a.getKey());
			w.write("=\""); //$NON-NLS-1$
			w.write(escape(a.getValue(), true));
			w.write('"');
		}
		if (children.isEmpty() && text == null) {
			w.write("/>\n"); //$NON-NLS-1$
			return;
		}
		w.write('>');
		if (text != null) {
			w.write(escape(text, false));
		}
		if (!children.isEmpty()) {
			w.write('\n');
			for (int i = 0; i < children.size(); i++) {
				children.get(i).write(w, depth + 1);
			}
			indent(w, depth);
		}
		w.write("</"); //$NON-NLS-1$
		w.write(name);
		w.write(">\n"); //$NON-NLS-1$
	}

	private static void indent(Writer w, int depth) throws IOException {
		for (int i = 0; i < depth; i++) {
			w.write("  "); //$NON-NLS-1$
		}
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\""); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case '\r':
			case '\n':
			case '\t':
				sb.append(attribute ? "&#" + (int) c + ";" : String.valueOf(c)); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The node as an XML document text. */
	public String toString() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			write(out);
		} catch (IOException e) {
			return super.toString();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
