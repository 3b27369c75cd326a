/*
 * Builds a small page tree in a new PdfFile with PageContext.appendPage, then removes and inserts
 * pages by their flat page index. The checks cover the resulting leaf order, the Count values of
 * the nodes, and the Rotate and Parent of a moved page. order() prints the tree as one string with
 * inner nodes in brackets, so a single assertion checks the whole shape.
 */
package com.solvalio.pdfViewer.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import org.junit.jupiter.api.Test;

class PageContextTest {

	/**
	 * tree() reads Root and Pages from this file's trailer, so the new file must already hold an
	 * empty page tree.
	 */
	private final PdfFile file = new PdfFile(new PdfArray());

	/**
	 * Each leaf carries a Name so that order() can print it.
	 */
	private PdfDictionary page(String name) {
		PdfDictionary p = new PdfDictionary();
		p.put("Type", new PdfName("Page"));
		p.put("Name", new PdfName(name));
		return p;
	}

	/** Root with kids [a, node[b, c], d]; the inner node hands down Rotate 90. */
	private PdfDictionary tree() throws Exception {
		PdfDictionary root = (PdfDictionary) ((PdfDictionary) file.getTrailer().get("Root")).get("Pages");
		PdfDictionary node = new PdfDictionary();
		node.put("Type", new PdfName("Pages"));
		node.put("Kids", new PdfArray());
		node.put("Count", new PdfInteger(0));
		node.put("Rotate", new PdfInteger(90));
		PageContext.appendPage(file, root, page("a"), 0);
		((PdfArray) root.get("Kids")).add(file.addObject(node));
		node.put("Parent", root.getReference());
		PageContext.appendPage(file, node, page("b"), 0);
		PageContext.appendPage(file, node, page("c"), 0);
		// The root Count is set to 3 (a, b, c) by hand, so appending d leaves it at the 4 asserted
		// below.
		root.put("Count", new PdfInteger(3));
		PageContext.appendPage(file, root, page("d"), 0);
		return root;
	}

	/**
	 * A node with Kids is printed in brackets through recursion and a leaf by its Name, so
	 * "a[bc]d" reads as a, then a node holding b and c, then d.
	 */
	private static String order(PdfDictionary node) throws Exception {
		StringBuffer sb = new StringBuffer();
		PdfArray kids = (PdfArray) node.get("Kids");
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary) kids.get(i);
			sb.append(kid.get("Kids") != null ? "[" + order(kid) + "]" : kid.get("Name").getString());
		}
		return sb.toString();
	}

	@Test
	void pagesAreRemovedAndInsertedByIndexAcrossNestedNodes() throws Exception {
		PdfDictionary root = tree();
		assertEquals("a[bc]d", order(root));
		assertEquals(4, root.get("Count").intValue());

		// Flat indexes count leaves across nesting (a 0, b 1, c 2), so c is taken from inside the
		// inner node and the root Count drops to 3.
		PdfDictionary c = PageContext.removePage(root, 2);
		assertEquals("c", c.get("Name").getString());
		assertEquals("a[b]d", order(root));
		assertEquals(3, root.get("Count").intValue());

		// Moved out of the rotated node, the page keeps the rotation it had there.
		PageContext.insertPage(file, root, c, 0, 90);
		assertEquals("ca[b]d", order(root));
		assertEquals(4, root.get("Count").intValue());
		assertEquals(90, c.get("Rotate").intValue());
		assertSame(root, c.get("Parent"));

		// In "ca[b]d" index 2 is b's place inside the inner node, so e goes into that node ahead
		// of b and the node's Count becomes 2.
		PageContext.insertPage(file, root, page("e"), 2, 0);
		assertEquals("ca[eb]d", order(root));
		PdfObject inner = ((PdfArray) root.get("Kids")).get(2);
		assertEquals(2, ((PdfDictionary) inner).get("Count").intValue());
		// An index past the last page gives null rather than an exception.
		assertNull(PageContext.removePage(root, 9));
	}
}
