package com.solvalio.pdfNotes.callout;

import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The properties view of text markups (highlight, underline, cross-out, squiggly, replace text):
 * the markup type, its colour and its transparency, above the shared note, author and status
 * tabs. TextMarkupPropertiesEditor fills and reads it.
 */
public class TextMarkupDialog extends AnnotationPropertiesDialog2 {
	private JPanel panel;
	private JComboBox subtypeCombo;
	private ColorChooser colorChooser;
	private JSpinner transparencySpinner;

	/**
	 * Any owner that is not a Frame or Dialog, or null, gives a dialog with no owner.
	 */
	public static TextMarkupDialog create(Window owner) {
		if (owner instanceof Frame) {
			return new TextMarkupDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			return new TextMarkupDialog((Dialog) owner);
		}
		return new TextMarkupDialog((Frame) null);
	}

	private TextMarkupDialog(Frame owner) {
		super(owner);
		applyDefaults();
	}

	private TextMarkupDialog(Dialog owner) {
		super(owner);
		applyDefaults();
	}

	protected void applyDefaults() {
		setAppearancePanel(createPanel());
	}

	private JPanel createPanel() {
		if (panel == null) {
			panel = new JPanel(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(new JLabel(Resources.translator.getString("TextMarkup") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getSubtypeCombo(), "span, growx, wrap"); //$NON-NLS-1$
			panel.add(new JLabel(Resources.translator.getString("Color") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getColorChooser());
			panel.add(new JLabel(Resources.translator.getString("Transparency") + ":"), "split 3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			panel.add(getTransparencySpinner());
			panel.add(new JLabel("%"), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getNotePanel(), "grow, span"); //$NON-NLS-1$
			panel.add(getSaveAsDefaultCheckBox(), "span, wrap, gaptop 10"); //$NON-NLS-1$
		}
		return panel;
	}

	public JComboBox getSubtypeCombo() {
		if (subtypeCombo == null) {
			subtypeCombo = new JComboBox();
		}
		return subtypeCombo;
	}

	public ColorChooser getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new ColorChooser(false);
		}
		return colorChooser;
	}

	/**
	 * Whole percentages from 0 to 100 in steps of 5.
	 */
	public JSpinner getTransparencySpinner() {
		if (transparencySpinner == null) {
			transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return transparencySpinner;
	}
}
