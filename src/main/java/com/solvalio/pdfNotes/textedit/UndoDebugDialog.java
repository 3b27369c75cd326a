/*
 * A non-modal dialog that shows the undo and redo stacks as one list, with a red bar at the
 * boundary between them. setUndoStacks rebuilds the list and chooses which cell is selected and
 * whether the bar goes above or below it. The cell renderer strips the normal selection colors and
 * draws the bar from the shared lineAtTop flag.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.util.Stack;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.gui.AbstractDialog;

/**
 * Dialog listing the undo and redo stacks for debugging.
 * 
 */
public class UndoDebugDialog extends AbstractDialog {

	/**
	 * Content panel
	 */
	private JPanel contentPanel;

	/**
	 * list displaying the undo and redo entries
	 */
	private JList undoList;
	
	/**
	 * Set by setUndoStacks and read by each cell's paint: true when the undo stack is empty and
	 * the bar goes above the first entry.
	 */
	private boolean lineAtTop;

	/**
	 * Create an UndoDebugDialog from a Window
	 * 
	 * @param displayFrame
	 *            the Window to use as parent for the dialog
	 * @return the dialog, or null if the window is not a Frame
	 */
	public static UndoDebugDialog createFor(Window displayFrame) {
		// Returns null for any window that is not a Frame, such as a dialog.
		UndoDebugDialog undoDialog = null;
		if(displayFrame instanceof Frame){
			undoDialog = new UndoDebugDialog((Frame)displayFrame);
			undoDialog.buildDialog();
		}		
		return undoDialog;
	}

	/**
	 * Create an UndoDebugDialog from a Frame
	 * 
	 * @param parent
	 *            the frame parent
	 */
	private UndoDebugDialog(Frame parent) {
		super(parent);
	}

	private void buildDialog() {
		setModal(false);
		setContentPane(getContentPanel());
		setTitle("Debug Undo");
		setResizable(true);
	}

	/**
	 * Get the content panel containing the actual content of the dialog
	 * 
	 * @return content panel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new MigLayout("ins 0 , fill, wrap"));
			contentPanel.add(getUndoList());
		}
		return contentPanel;
	}

	
	/**
	 * Get a JList displaying the undo and redo entries
	 * 
	 * @return JList of entries
	 */
	private JList getUndoList() {
		if (undoList == null) {
			undoList = new JList(new DefaultListModel());
			undoList.setCellRenderer(new UndoListCellRenderer());
		}
		return undoList;
	}

	@SuppressWarnings("unchecked")
	public void setUndoStacks(Stack redoStk, Stack undoStk) {
		DefaultListModel model = (DefaultListModel)getUndoList().getModel();
		model.removeAllElements();
		// Stack.toArray lists the bottom first, so undo entries appear oldest first.
		Object [] elements = undoStk.toArray();
		for (int i = 0; i < elements.length; i++)
		{
			model.addElement(elements[i]);
		}
		elements = redoStk.toArray();
		// Redo is walked from the top, so the next redo entry comes right after the last undo
		// entry. Example: undo a,b and redo c,d with d on top lists a,b,d,c.
		for (int i = elements.length -1; i >=0; i--)
		{
			model.addElement(elements[i]);
		}
		// With undo a,b the selection is b and the bar goes below it; with no undo entries the
		// first redo entry is selected and the bar goes above it.
		if (undoStk.size() == 0)
		{
			getUndoList().setSelectedIndex(0);
			lineAtTop = true;
		}
		else
		{
			getUndoList().setSelectedIndex(undoStk.size() - 1);
			lineAtTop = false;
		}
		
		// Resizes the dialog to fit the new entries.
		pack();
	}
		
	/**
	 * Custom cell renderer which draws a line on top or bottom of the selected cell.
	 * 
	 */
	private class UndoListCellRenderer extends DefaultListCellRenderer {

		/**
		 * The current cell is selected
		 */
		private boolean selected;

		/**
		 * Build the renderer component
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// The selected cell keeps the normal colors, so only the red bar marks the current
			// position.
			if (isSelected) {
				label.setBackground(list.getBackground());
				label.setForeground(list.getForeground());
			}

			// One renderer component paints every cell, so the flag for the cell about to be
			// painted is stored here for paint to read.
			this.selected = isSelected;

			return label;
		}

		/**
		 * Custom paint method. Will call JLabel's paint and then draw a line on
		 * top or bottom if this component is selected
		 */
		
		public void paint(Graphics g) {
			super.paint(g);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(new BasicStroke(5f));
			g.setColor(Color.red);

			if (selected) {
				if ( lineAtTop){
					g.drawLine(0, 0, getWidth(), 0);
				}else{
					g.drawLine(0, getHeight() , getWidth(), getHeight() );
				}
			}
		}
	}

}
