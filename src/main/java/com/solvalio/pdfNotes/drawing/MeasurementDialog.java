/*
 * Builds a small, non-modal, fixed-size tool window. It shows measurement readouts (distance,
 * angle, delta X and Y, perimeter, area and a scale result), scale and precision inputs, a
 * Calibrate button, and an Options button in a toolbar at the top. Every component is created
 * lazily by its getter and cached in a field: the first call builds it and later calls return the
 * same instance. The constructors run initLayout, which pulls the whole tree in through
 * getContentPanel. Value labels start empty and combos start without items; other code fills them
 * and attaches listeners through the public getters. The options menu and the show-dialog item are
 * never placed in the tree here; they exist only once their getters are called.
 */
package com.solvalio.pdfNotes.drawing;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.textedit.NumberField;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class MeasurementDialog extends AbstractDialog {

	private JPanel contentPanel = null;
	private JPanel mainPanel = null;
	private JPanel measurementPanel = null;
	private JLabel distanceLabel = null;
	private JLabel perimeterLabel = null;
	private JLabel areaLabel = null;
	private JLabel angleLabel = null;
	private JLabel distanceValueLabel = null;
	private JLabel angleValueLabel = null;
	private JLabel perimeterValueLabel = null;
	private JLabel areaValueLabel = null;
	private JPanel scalePanel = null;
	private NumberField scaleInputField = null;
	private JComboBox scaleUnitsCombo = null;
	private JLabel equalsLabel = null;
	private NumberField precisionInputField = null;
	private JComboBox precisionCombo = null;
	private JLabel deltaXLabel = null;
	private JLabel deltaYLabel = null;
	private JLabel deltaXValueLabel = null;
	private JLabel deltaYValueLabel = null;
	private JLabel precisionLabel = null;
	private JComboBox precisionUnitsCombo = null;
	private JLabel scaleLabel = null;
	private JLabel resultLabel = null;
	private ToolbarButton optionsButton = null;
	private JToolBar toolBar = null;
	private JPanel topPanel = null;
	private JPopupMenu optionsMenu = null;
	private JCheckBoxMenuItem snapItem = null;
	private JCheckBoxMenuItem showDialogItem = null;
	private JCheckBoxMenuItem shiftItem = null;
	private JButton calibrateButton = null;

	/**
	 * Both constructors are private; create picks between them based on the owner's type.
	 */
	private MeasurementDialog(Frame owner) {
		super(owner);
		initLayout();
	}

	private MeasurementDialog(Dialog owner) {
		super(owner);
		initLayout();
	}

	/**
	 * Chooses the constructor that matches the owner, so the dialog is owned by that window; any
	 * other Window type, or null, produces an ownerless dialog, and the result is placed at screen
	 * position 10,30.
	 */
	public static MeasurementDialog create(Window owner) {
		MeasurementDialog dialog = null;

		if (owner instanceof Frame) {
			dialog = new MeasurementDialog((Frame)owner);
		} else if (owner instanceof Dialog) {
			dialog = new MeasurementDialog((Dialog)owner);
		} else {
			// The cast selects the Frame constructor for a null owner, which would otherwise be
			// ambiguous between the two overloads.
			dialog = new MeasurementDialog((Frame)null);
		}

		dialog.setLocation(10, 30);

		return dialog;
	}

	private void initLayout() {
		// Non-modal, so the user can keep working on the page while the readouts are shown.
		setModal(false);
		setResizable(false);

		// These client properties are look-and-feel hints; look-and-feels that do not read them
		// simply ignore them.
		getRootPane().putClientProperty("Window.style", "small");
		getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);

		// Installing the content pane is what triggers construction of every component through the
		// lazy getters.
		setContentPane(getContentPanel());
	}

	/**
	 * This method initializes contentPanel	
	 *
	 * @return JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			// The toolbar sits along the top edge and the measurement and scale sections fill the
			// rest.
			contentPanel.add(getTopPanel(), BorderLayout.NORTH);
			contentPanel.add(getMainPanel(), BorderLayout.CENTER);
		}
		return contentPanel;
	}

	/**
	 * This method initializes mainPanel	
	 *
	 * @return JPanel
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			// Zero top inset, with the other three insets left at the layout's default.
			mainPanel.setLayout(new MigLayout("ins 0 n n n"));
			// growx plus wrap stacks the two sections vertically, each stretched to the panel's
			// width.
			mainPanel.add(getMeasurementPanel(), "growx, wrap");
			mainPanel.add(getScalePanel(), "growx, wrap");
		}
		return mainPanel;
	}

	/**
	 * This method initializes measurementPanel	
	 *
	 * @return JPanel
	 */
	private JPanel getMeasurementPanel() {
		if (measurementPanel == null) {
			scaleLabel = new JLabel();
			scaleLabel.setText(Resources.translator.getString("Scale") + ":");
			deltaYLabel = new JLabel();
			// The delta labels use the Greek capital delta character followed by the axis name and
			// are not translated.
			deltaYLabel.setText("\u0394 Y:");
			deltaXLabel = new JLabel();
			deltaXLabel.setText("\u0394 X:");
			angleLabel = new JLabel();
			angleLabel.setText(Resources.translator.getString("Angle") + ":");
			distanceLabel = new JLabel();
			distanceLabel.setText(Resources.translator.getString("Distance") + ":");
			measurementPanel = new JPanel();
			measurementPanel.setBorder(BorderFactory.createTitledBorder(Resources.translator.getString("Measurement")));
			// Four columns: a right-aligned 70-wide label, a 70-wide value, a 40 gap, then a
			// second label and value pair; wrap breaks the row after every four cells, and
			// hidemode 3 lets hidden rows take no space.
			measurementPanel.setLayout(new MigLayout("fillx, wrap, hidemode 3", "[right, 70]10[70]40[]10[70]"));
			// Distance and delta X fill the first row, angle and delta Y the second.
			measurementPanel.add(distanceLabel);
			measurementPanel.add(getDistanceValueLabel(), "grow");
			
			measurementPanel.add(deltaXLabel);
			measurementPanel.add(getDeltaXValueLabel(), "grow");
			
			
			measurementPanel.add(angleLabel);
			measurementPanel.add(getAngleValueLabel(), "grow");
			
			measurementPanel.add(deltaYLabel);
			measurementPanel.add(getDeltaYValueLabel(), "grow");
			
			measurementPanel.add(getPerimeterLabel());
			// An explicit wrap ends the row after two cells, so perimeter and then area each get a
			// row of their own.
			measurementPanel.add(getPerimeterValueLabel(), "grow, wrap");
			
			measurementPanel.add(getAreaLabel());
			measurementPanel.add(getAreaValueLabel(), "grow, wrap");
			
			measurementPanel.add(scaleLabel);
			// span lets the result label take every remaining column of the final row.
			measurementPanel.add(getResultLabel(), "span, grow");
		}
		return measurementPanel;
	}

	/**
	 * Value shown beside the Scale caption; it starts empty until other code sets its text.
	 */
	public JLabel getResultLabel() {
		if (resultLabel == null) {
			resultLabel = new JLabel();
			resultLabel.setText("");
		}
		return resultLabel;
	}

	/**
	 * This method initializes angleValueLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getAngleValueLabel() {
		if (angleValueLabel == null) {
			angleValueLabel = new JLabel();
			angleValueLabel.setText("");
		}
		return angleValueLabel;
	}

	/**
	 * This method initializes distanceValueLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getDistanceValueLabel() {
		if (distanceValueLabel == null) {
			distanceValueLabel = new JLabel();
			distanceValueLabel.setText("");
		}
		return distanceValueLabel;
	}

	/**
	 * This method initializes perimeterLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getPerimeterLabel() {
		if (perimeterLabel == null) {
			perimeterLabel = new JLabel();
			// Perimeter and Area captions come from Messages.translator, while every other caption
			// in this dialog comes from Resources.translator.
			perimeterLabel.setText(Messages.translator.getString("Perimeter") + ":");
		}
		return perimeterLabel;
	}

	/**
	 * This method initializes perimeterValueLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getPerimeterValueLabel() {
		if (perimeterValueLabel == null) {
			perimeterValueLabel = new JLabel();
			perimeterValueLabel.setText("");
		}
		return perimeterValueLabel;
	}

	/**
	 * This method initializes areaLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getAreaLabel() {
		if (areaLabel == null) {
			areaLabel = new JLabel();
			areaLabel.setText(Messages.translator.getString("Area") + ":");
		}
		return areaLabel;
	}

	/**
	 * This method initializes areaValueLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getAreaValueLabel() {
		if (areaValueLabel == null) {
			areaValueLabel = new JLabel();
			areaValueLabel.setText("");
		}
		return areaValueLabel;
	}
	/**
	 * This method initializes deltaXValueLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getDeltaXValueLabel() {
		if (deltaXValueLabel == null) {
			deltaXValueLabel = new JLabel();
			deltaXValueLabel.setText("");
		}
		return deltaXValueLabel;
	}
	/**
	 * This method initializes deltaYValueLabel	
	 *
	 * @return JLabel
	 */
	public JLabel getDeltaYValueLabel() {
		if (deltaYValueLabel == null) {
			deltaYValueLabel = new JLabel();
			deltaYValueLabel.setText("");
		}
		return deltaYValueLabel;
	}

	/**
	 * This method initializes scalePanel	
	 *
	 * @return JPanel
	 */
	private JPanel getScalePanel() {
		if (scalePanel == null) {
			precisionLabel = new JLabel();
			precisionLabel.setText(Resources.translator.getString("Precision") + ":");
			equalsLabel = new JLabel();
			equalsLabel.setText("=");
			scalePanel = new JPanel();
			// First row: scale number, scale unit combo, "=", precision number, precision combo;
			// second row: precision caption, precision units combo spanning two cells, and
			// Calibrate spanning two cells at the right.
			scalePanel.setLayout(new MigLayout());
			scalePanel.setBorder(BorderFactory.createTitledBorder(Resources.translator.getString("Scale")));
			scalePanel.add(getScaleInputField());
			// sg places this combo in one size group with the precision combo, so both get the
			// same width.
			scalePanel.add(getScaleUnitsCombo(), "sg");
			scalePanel.add(equalsLabel);
			scalePanel.add(getPrecisionInputField());
			// Preferred width plus 20 pixels, and the row ends here.
			scalePanel.add(getPrecisionCombo(), "sg, w pref + 20, wrap");
			scalePanel.add(precisionLabel);
			scalePanel.add(getPrecisionUnitsCombo(), "span 2, w pref + 20");
			scalePanel.add(getCalibrateButton(), "alignx right, span 2");
		}
		return scalePanel;
	}

	/**
	 * This method initializes scaleInputField	
	 *
	 * @return NumberField
	 */
	public NumberField getScaleInputField() {
		if (scaleInputField == null) {
			scaleInputField = new NumberField();
			// Five columns set the field's preferred width, not a limit on input length.
			scaleInputField.setColumns(5);
		}
		return scaleInputField;
	}

	/**
	 * This method initializes scaleUnitsCombo	
	 *
	 * @return JComboBox
	 */
	public JComboBox getScaleUnitsCombo() {
		if (scaleUnitsCombo == null) {
			// Created with no items; the choices have to be supplied by the caller before the
			// combo is useful.
			scaleUnitsCombo = new JComboBox();
		}
		return scaleUnitsCombo;
	}

	/**
	 * This method initializes precisionInputField	
	 *
	 * @return NumberField
	 */
	public NumberField getPrecisionInputField() {
		if (precisionInputField == null) {
			precisionInputField = new NumberField();
			precisionInputField.setColumns(5);
		}
		return precisionInputField;
	}

	/**
	 * This method initializes precisionCombo	
	 *
	 * @return JComboBox
	 */
	public JComboBox getPrecisionCombo() {
		if (precisionCombo == null) {
			precisionCombo = new JComboBox();
		}
		return precisionCombo;
	}

	/**
	 * This method initializes precisionUnitsCombo	
	 *
	 * @return JComboBox
	 */
	public JComboBox getPrecisionUnitsCombo() {
		if (precisionUnitsCombo == null) {
			precisionUnitsCombo = new JComboBox();
		}
		return precisionUnitsCombo;
	}

	/**
	 * This method initializes optionsButton	
	 *
	 * @return ToolbarButton	
	 */
	public ToolbarButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new ToolbarButton();
			optionsButton.setText(Resources.translator.getString("Options"));
			optionsButton.setIcon(new ImageIcon(getClass().getResource("/images/down.png")));
			// Text is placed to the left of the icon, so the arrow image follows the caption.
			optionsButton.setHorizontalTextPosition(SwingConstants.LEFT);
			// No popup is attached at creation; getOptionsMenu builds its own menu separately.
			optionsButton.setPopupMenu(null);
		}
		return optionsButton;
	}

	/**
	 * This method initializes topPanel	
	 *
	 * @return JPanel
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new MigLayout("fill, ins 0"));
			// The toolbar is pushed to the right edge, with a related-size gap after it.
			topPanel.add(getToolBar(), "align right, gapright rel");
		}
		return topPanel;
	}

	/**
	 * This method initializes toolBar	
	 *
	 * @return JToolBar
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			// The toolbar cannot be dragged off the dialog, and its buttons are laid out left to
			// right.
			toolBar.setFloatable(false);
			toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
			toolBar.add(getOptionsButton());
		}
		return toolBar;
	}

	/**
	 * This method initializes optionsMenu	
	 *
	 * @return JPopupMenu
	 */
	public JPopupMenu getOptionsMenu() {
		if (optionsMenu == null) {
			optionsMenu = new JPopupMenu();
			optionsMenu.add(getSnapItem());
			optionsMenu.addSeparator();
			// Only the snap and shift items go in this menu; the show-dialog item is not added
			// here.
			optionsMenu.add(getShiftItem());
			// This dialog becomes the menu's invoker without showing it, so the menu can be built
			// before the dialog is on screen; callers receive a built but invisible menu.
			optionsMenu.setInvoker(this);
			optionsMenu.setVisible(false);
		}
		return optionsMenu;
	}

	public JCheckBoxMenuItem getSnapItem() {
		if (snapItem == null) {
			snapItem = new JCheckBoxMenuItem(Resources.translator.getString("SnapToContent"));
		}
		return snapItem;
	}

	/**
	 * Created on request only; neither this class's layout nor its options menu contains it.
	 */
	public JCheckBoxMenuItem getShowDialogItem() {
		if (showDialogItem == null) {
			showDialogItem = new JCheckBoxMenuItem(Resources.translator.getString("ShowDimensionDialog"));
		}
		return showDialogItem;
	}

	public JCheckBoxMenuItem getShiftItem() {
		if (shiftItem == null) {
			shiftItem = new JCheckBoxMenuItem(Resources.translator.getString("ShiftKeyPressed"));
		}
		return shiftItem;
	}

	/**
	 * This method initializes calibrateButton	
	 *
	 * @return javax.swing.JButton	
	 */
    public JButton getCalibrateButton() {
		if (calibrateButton == null) {
			// No listener is attached here; callers wire the calibration action to this button.
			calibrateButton = new JButton(Resources.translator.getString("Calibrate"));
		}
		return calibrateButton;
	}
}
