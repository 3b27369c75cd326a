/*
 * Properties dialog for line width, transparency, color and a delay in seconds, built on
 * AnnotationPropertiesDialog2. Construction runs in two steps after the superclass constructor.
 * First applyDefaults installs the appearance panel. Then buildDelayRow clears the inherited
 * options panel and refills it with the sticky-tool checkbox, the delay row and the show-dialog
 * checkbox. Spinners and the chooser are lazy public getters, so callers read and set values on
 * the same instances the panel shows.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class DelayedPropertiesDialog extends AnnotationPropertiesDialog2 {

	private JPanel panel = null;
	private JSpinner lineWidthSpinner = null;
	private JLabel lineWidthLabel = null;
	private JLabel colorLabel = null;
	private ColorChooser colorChooser = null;

	private JSpinner opacitySpinner = null;
	private JLabel transparencyLabel = null;
	private JLabel percentLabel = null;
	private JLabel delayLabel = null;
	private JLabel secondsLabel = null;
	private JSpinner delaySpinner = null;

	/**
	 * The dialog constructors need a Frame or Dialog owner; any other window, or null, gives a
	 * dialog with no owner.
	 */
	public static DelayedPropertiesDialog create(Window owner) {
		DelayedPropertiesDialog dlg;

		if (owner instanceof Frame) {
			dlg = new DelayedPropertiesDialog((Frame)owner);
		} else if (owner instanceof Dialog) {
			dlg = new DelayedPropertiesDialog((Dialog)owner);
		} else {
			dlg = new DelayedPropertiesDialog((Frame)null);
		}

		return dlg;
	}

	private DelayedPropertiesDialog(Frame owner) {
		super(owner);
		applyDefaults();
		// The options panel is rebuilt last, replacing whatever it held at this point of
		// construction.
		buildDelayRow();
	}

	private DelayedPropertiesDialog(Dialog owner) {
		super(owner);
		applyDefaults();
		buildDelayRow();
	}

	protected void applyDefaults() {
		// Protected and called from the constructors, so an override runs before this subclass's
		// constructor body finishes.
		setAppearancePanel(createPanel());
	}

	/**
	 * Builds the appearance panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel createPanel() {
		if (panel == null) {
			percentLabel = new JLabel();
			percentLabel.setText("%");
			transparencyLabel = new JLabel();
			transparencyLabel.setText(Resources.translator.getString("Transparency") + ":");
			colorLabel = new JLabel();
			colorLabel.setText(Resources.translator.getString("Color") + ":");
			lineWidthLabel = new JLabel();
			lineWidthLabel.setText(Resources.translator.getString("LineWidth") + ":");

			panel = new JPanel();
			// Four columns: the third is 10 pixels from the second, and push moves the fourth to
			// the right edge.
			panel.setLayout(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[]push[]"));
			panel.add(lineWidthLabel);
			// sg puts this spinner and the opacity spinner in one size group so they match in
			// width.
			panel.add(getLineWidthSpinner(), "sg");
			panel.add(transparencyLabel, "split");
			panel.add(getOpacitySpinner(), "sg, split");
			panel.add(percentLabel, "wrap");
			panel.add(colorLabel, "right");
			panel.add(getColorChooser(), "wrap");
			// The note panel spans every column and grows with the dialog.
			panel.add(getNotePanel(), "span, grow");
			panel.add(getSaveAsDefaultCheckBox(), "span, gaptop 10");
		}
		return panel;
	}

	/**
	 * Creates the color chooser
	 * 
	 * @return com.solvalio.pdfNotes.textedit.ColorChooser
	 */
	public ColorChooser getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new ColorChooser(false);
		}
		return colorChooser;
	}

	/**
	 * Creates the line width spinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	public JSpinner getLineWidthSpinner() {
		if (lineWidthSpinner == null) {
			// Starts at 1.0 within 0 to 1000, in steps of 1.
			lineWidthSpinner = new JSpinner(new SpinnerNumberModel(1.00d, 0.00d, 1000.00d, 1.00d));
		}
		return lineWidthSpinner;
	}

	/**
	 * Creates the transparency spinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	public JSpinner getOpacitySpinner() {
		if (opacitySpinner == null) {
			// Whole percentages from 0 to 100 in steps of 5, starting at 0.
			opacitySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return opacitySpinner;
	}

	
	/**
	 * Rebuilds the options panel with the delay row
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel buildDelayRow() {
		// Cleared first so the inherited contents do not stay beside the new row.
		getOptionsPanel().removeAll();

		delayLabel = new JLabel(Resources.translator.getString("Delay"));
		secondsLabel = new JLabel(Resources.translator.getString("Seconds"));

		// split 4 and span put the checkbox, delay label, spinner and seconds label in one cell
		// across the row; wrap after the seconds label moves the show-dialog checkbox to the next
		// row.
		getOptionsPanel().add(getToolStickyCheckBox(), "split 4, span");
		getOptionsPanel().add(delayLabel, "gapleft 15, gapright rel");
		getOptionsPanel().add(getDelaySpinner(), "gapright rel");
		getOptionsPanel().add(secondsLabel, "wrap");
		getOptionsPanel().add(getShowPropDialogCheckBox());

		// The constructors ignore the returned panel.
		return getOptionsPanel();
	}

	/**
	 * Creates the delay spinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	public JSpinner getDelaySpinner() {
		if (delaySpinner == null) {
			// Starts at 1 second within 0 to 10 in quarter steps, so 0, 0.25, 0.5 and so on up to
			// 10.
			SpinnerNumberModel model = new SpinnerNumberModel(1.0, 0.0, 10.0, 0.25);
			delaySpinner = new JSpinner(model);
		}
		return delaySpinner;
	}
}
