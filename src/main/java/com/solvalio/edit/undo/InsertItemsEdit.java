/*
 * Records a run of items inserted into a shared Vector at a fixed index. redo inserts them all
 * there, and undo removes the same number of elements from that index while holding the Vector's
 * lock.
 */
package com.solvalio.edit.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InsertItemsEdit extends AbstractEdit implements DocumentEdit{

	private List items;
	private Vector target;
	private int index;
	
	public InsertItemsEdit(List items, Vector target, int index) {
		this.items = items;
		this.target = target;
		this.index = index;
	}
	
	public InsertItemsEdit(DrawOperator element, Vector target, int index) {
		items = new ArrayList(1);
		items.add(element);
		this.target = target;
		this.index = index;
	}
	

	public void redo() throws PDFException {
		target.addAll(index, items);
	}

	
	public void undo() throws PDFException {
		synchronized (target) {
			// Removes at index items.size() times, because each removal shifts the next inserted
			// item down into that slot; with index 2 and 3 items, slot 2 is emptied three times.
			for (int i = index + items.size(); i-- > index; ) {
				target.remove(index);
			}
		}
	}

}
