/*
 * Builds a properties dialog whose appearance area edits line width, transparency, line color and
 * fill color, on top of the note panel and save-as-default check box from the parent dialog.
 * Construction is private: forWindow picks the Frame or Dialog constructor from the owner's type,
 * and both constructors call applyDefaults. applyDefaults builds the content panel once and hands
 * it to setAppearancePanel. The spinners and choosers are cached by their getters, so callers read
 * and set values on the same instances that the panel shows.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class LineStyleDialog2 extends AnnotationPropertiesDialog2 {
	private JPanel contentPanel2 = null;

	private JSpinner lineWidthSpinner = null;
	private JLabel lineWidthLabel = null;
	private JLabel colorLabel = null;
	private ColorChooser colorChooser = null;
	private ColorChooser fillColorChooser = null;
	private JLabel fillColorLabel = null;
	private JSpinner transparencySpinner = null;
	private JLabel transparencyLabel = null;
	private JLabel percentLabel = null;

	/**
	 * Runs the parent constructor first and then installs the appearance panel, so the dialog is
	 * complete when it is returned.
	 */
	private LineStyleDialog2(Frame owner) {
		super(owner);
		applyDefaults();
	}

	private LineStyleDialog2(Dialog owner) {
		super(owner);
		applyDefaults();
	}
	
	/**
	 * A null window and a window that is neither a Frame nor a Dialog both take the last branch
	 * and get a dialog with no owner.
	 */
	public static LineStyleDialog2 forWindow(Window window) {
		LineStyleDialog2 dialog;
		if (window instanceof Frame) {
			dialog = new LineStyleDialog2((Frame)window);
		} else if (window instanceof Dialog) {
			dialog = new LineStyleDialog2((Dialog)window);
		} else {
			dialog = new LineStyleDialog2((Frame)null);
		}
		
		return dialog;
	}
	
	/**
	 * Protected and called from both constructors, so an override changes what appearance panel
	 * every new dialog shows.
	 */
	protected void applyDefaults() {
		setAppearancePanel(buildPanel());
	}
	
	private JPanel buildPanel() {
		// Building only when contentPanel2 is null means a repeated call returns the same panel
		// instead of re-adding components to a new one.
		if (contentPanel2 == null) {

			// A fixed "%" label placed after the transparency spinner shows that its 0 to 100
			// value is a percentage.
			percentLabel = new JLabel();
			percentLabel.setText("%"); //$NON-NLS-1$
			transparencyLabel = new JLabel();
			transparencyLabel
					.setText(new StringBuffer(String
							.valueOf(Resources.translator
									.getString("Transparency"))).append(":").toString()); //$NON-NLS-1$
			colorLabel = new JLabel();
			colorLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("Color"))).append(":") //$NON-NLS-1$
					.toString());
			lineWidthLabel = new JLabel();
			lineWidthLabel
					.setText(new StringBuffer(String
							.valueOf(Resources.translator
									.getString("LineWidth"))).append(":").toString()); //$NON-NLS-1$

			contentPanel2 = new JPanel();
			contentPanel2.setLayout(new net.miginfocom.swing.MigLayout(
					"fill, hidemode 2, ins 20 10 n 10", "[][]10[][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$

			contentPanel2.add(lineWidthLabel);
			contentPanel2.add(getLineWidthSpinner(), "sg"); //$NON-NLS-1$

			// Rows pair two label and control groups: the first row holds line width and
			// transparency, and the second holds color and fill color.
			contentPanel2.add(transparencyLabel, "sg labels"); //$NON-NLS-1$
			contentPanel2.add(getTransparencySpinner(), "sg, split 2"); //$NON-NLS-1$
			contentPanel2.add(percentLabel, "wrap"); //$NON-NLS-1$

			contentPanel2.add(colorLabel, "right"); //$NON-NLS-1$
			contentPanel2.add(getColorChooser());

			contentPanel2.add(getFillColorLabel(), "align right"); //$NON-NLS-1$
			contentPanel2.add(getFillColorChooser(), "wrap"); //$NON-NLS-1$

			// The note panel and the check box come from the parent dialog; "span" gives each a
			// row of its own below the style controls.
			contentPanel2.add(getNotePanel(), "span, grow, wrap"); //$NON-NLS-1$
			contentPanel2.add(getSaveAsDefaultCheckBox(), "span, gaptop 10"); //$NON-NLS-1$
		}

		return contentPanel2;
	}

	public JSpinner getTransparencySpinner() {
		if (transparencySpinner == null) {
			transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0,
					100, 5));
		}
		return transparencySpinner;
	}

	public ColorChooser getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new ColorChooser(false);
		}
		return colorChooser;
	}

	public ColorChooser getFillColorChooser() {
		if (fillColorChooser == null) {
			fillColorChooser = new ColorChooser(true);
		}
		return fillColorChooser;
	}

	public JSpinner getLineWidthSpinner() {
		if (lineWidthSpinner == null) {
			lineWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0,
					1000.0, 1.0));
		}
		return lineWidthSpinner;
	}

	private JLabel getFillColorLabel() {
		if (fillColorLabel == null) {
			fillColorLabel = new JLabel();
			fillColorLabel.setText(new StringBuffer(String
					.valueOf(Resources.translator.getString("FillColor"))).append(":") //$NON-NLS-1$
					.toString());
		}
		return fillColorLabel;
	}
}
