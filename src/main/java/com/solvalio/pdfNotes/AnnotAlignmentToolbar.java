/*
 * A non-floating Swing toolbar with eleven buttons that align, distribute or match the size of the
 * annotations selected in a PDFNotesBean. Each button is created lazily by its getter, starts
 * disabled and is recorded in the buttons vector for lookup by name. The toolbar listens to the
 * bean's annotation manager: a selection re-evaluates the whole selection, while a deselection
 * either re-evaluates it or disables everything. Each click carries an "Align" or "Resize" command
 * and is handed to a new AnnotationMenuController.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.IAnnotSelectionListener;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.contextmenus.annotation.AnnotationMenuController;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class AnnotAlignmentToolbar extends JToolBar {

	/**
	 * Supplies the annotation manager, the document and the controller's context; it is assigned
	 * before initLayout uses it.
	 */
	private PDFNotesBean bean;
	/**
	 * This and the other button fields stay null until the matching getter first runs.
	 */
	private JButton leftButton = null;
	private JButton centerButton = null;
	private JButton rightButton = null;
	private JButton topButton = null;
	private JButton middleButton = null;
	private JButton bottomButton = null;
	private JButton distributeHorizButton = null;
	private JButton distributeVertButton = null;
	private JButton widthButton = null;
	private JButton heightButton = null;
	private JButton bothButton = null;

	/**
	 * Filled by addButton in toolbar order so getButtonByName can search every button.
	 */
	private Vector buttons = new Vector<JButton>();

	public AnnotAlignmentToolbar(PDFNotesBean bean) {
		// Assigned before initLayout because initLayout registers a listener with this bean's
		// annotation manager.
		this.bean = bean;
		initLayout();
	}

	/**
	 * Field initializers run before the constructor body, so both listeners exist by the time
	 * initLayout registers them.
	 */
	private IAnnotSelectionListener selectionListener = new IAnnotSelectionListener() {
		public void componentSelected(AnnotationComponent component) {
			// A new selection re-checks the whole selection, not only the component passed in.
			updateButtons();
		}

		public void componentsDeselected(Vector components) {
			// A non-null list lets setButtonsEnabled re-evaluate the remaining selection, while
			// null forces every button off.
			setButtonsEnabled(components);
		}
	};

	private ActionListener actionListener = new ActionListener() {

		public void actionPerformed(ActionEvent ae) {
			handleAction(ae);
		}
	};

	private void initLayout() {
		// The buttons go in as four groups: horizontal alignment, vertical alignment,
		// distribution, then size matching. This is both the toolbar order and the vector order.
		addButton(getJbLeft());
		addButton(getJbCenter());
		addButton(getJbRight());
		
		addButton(getJbTop());
		addButton(getJbMiddle());
		addButton(getJbBottom());

		addButton(getJbDistrHoriz());
		addButton(getJbDistrVert());

		addButton(getJbWidth());
		addButton(getJbHeight());
		addButton(getJbBoth());

		// From here on the buttons follow selection changes; nothing in this class removes the
		// listener.
		this.bean.getAnnotationManager().addSelectionListener(selectionListener);
		getJbLeft().addActionListener(actionListener);
		// The eight alignment and distribution buttons share "Align" and the three size buttons
		// share "Resize". The command names only the group, and the whole event is passed on.
		getJbLeft().setActionCommand("Align");

		getJbCenter().addActionListener(actionListener);
		getJbCenter().setActionCommand("Align");

		getJbRight().addActionListener(actionListener);
		getJbRight().setActionCommand("Align");

		getJbTop().addActionListener(actionListener);
		getJbTop().setActionCommand("Align");

		getJbMiddle().addActionListener(actionListener);
		getJbMiddle().setActionCommand("Align");

		getJbBottom().addActionListener(actionListener);
		getJbBottom().setActionCommand("Align");

		getJbDistrHoriz().addActionListener(actionListener);
		getJbDistrHoriz().setActionCommand("Align");

		getJbDistrVert().addActionListener(actionListener);
		getJbDistrVert().setActionCommand("Align");

		getJbWidth().addActionListener(actionListener);
		getJbWidth().setActionCommand("Resize");

		getJbHeight().addActionListener(actionListener);
		getJbHeight().setActionCommand("Resize");

		getJbBoth().addActionListener(actionListener);
		getJbBoth().setActionCommand("Resize");

		// Keeps the toolbar docked where its container puts it.
		setFloatable(false);
	}

	private void handleAction(ActionEvent ae) {
		AnnotationMenuController controller;

		// Only the two commands set in initLayout are forwarded; any other command is ignored.
		if (ae.getActionCommand() == "Align" || ae.getActionCommand() == "Resize") {

			// A new controller is built for each click, so no controller state carries over
			// between clicks.
			controller = new AnnotationMenuController(this.bean);
			controller.actionPerformed(ae);
		}
	}

	private void setButtonsEnabled(Vector comps) {
		// The current selection is read from the manager; comps only decides whether a re-check is
		// allowed.
		Vector selectedComponents = bean.getAnnotationManager().getSelectedComponents();
		// With fewer than two selected or a null list, every button is turned off. For example,
		// deselecting one of three leaves two, so updateButtons runs and may enable them again.
		if (selectedComponents.size() > 1 && comps != null) {
			updateButtons();
		} else {
			getJbLeft().setEnabled(false);

			getJbCenter().setEnabled(false);

			getJbRight().setEnabled(false);

			getJbTop().setEnabled(false);

			getJbMiddle().setEnabled(false);

			getJbBottom().setEnabled(false);

			getJbDistrHoriz().setEnabled(false);

			getJbDistrVert().setEnabled(false);

			getJbWidth().setEnabled(false);

			getJbHeight().setEnabled(false);

			getJbBoth().setEnabled(false);
		}
	}

	private boolean canAlign(IPDFDocument doc, Annotation annot) {
		// Form widgets cannot be aligned when the document's AcroForm has XFA, whatever the
		// permissions say.
		if (annot instanceof FormWidget && doc.getAcroForm() != null && doc.getAcroForm().hasXFA()) {
			return false;
		}

		// In every other case the annotation permission check decides.
		return AnnotationPermissions.canModify(annot, doc);
	}

	private void updateButtons() {
		Vector selectedComponents = this.bean.getAnnotationManager().getSelectedComponents();
		// With one or no selection this method leaves the buttons untouched; disabling is left to
		// setButtonsEnabled.
		if (selectedComponents.size() > 1) {
			boolean canAlign = true;

			// Enable the buttons only if every selected annotation may be aligned
			for (int i = 0; i < selectedComponents.size(); i++) {
				// Each selected item must be an AnnotationComponent holding an Annotation2, or the
				// casts throw ClassCastException.
				Annotation2 annot = (Annotation2) ((AnnotationComponent) selectedComponents.get(i)).getAnnotation();
				// The loop stops at the first annotation that fails, so one unmodifiable
				// annotation disables the whole toolbar.
				if (canAlign && !canAlign(this.bean.getDocument(), annot)) {
					canAlign = false;
					break;
				}
			}

			if (!canAlign) {
				// Passing null sends setButtonsEnabled into its branch that disables every button.
				setButtonsEnabled(null);
			} else {
				getJbLeft().setEnabled(true);

				getJbCenter().setEnabled(true);

				getJbRight().setEnabled(true);

				getJbTop().setEnabled(true);

				getJbMiddle().setEnabled(true);

				getJbBottom().setEnabled(true);

				// Distributing needs at least three items. With two selected, alignment and size
				// buttons are enabled but the distribute buttons stay off.
				getJbDistrHoriz().setEnabled(selectedComponents.size() > 2);
				getJbDistrVert().setEnabled(selectedComponents.size() > 2);

				getJbWidth().setEnabled(true);

				getJbHeight().setEnabled(true);

				getJbBoth().setEnabled(true);
			}

			this.repaint();
		}
	}

	/**
	 * Returns the first button whose name equals the argument, or null. Names are translated text,
	 * so callers must pass the same translated string, such as the result of
	 * Resources.translator.getString("Left").
	 */
	public JButton getButtonByName(String name) {
		for (int i = 0; i < this.buttons.size(); i++) {
			if (PdfUtil.objectsEqual(((JButton) this.buttons.get(i)).getName(), name)) {
				return (JButton) this.buttons.get(i);
			}
		}

		return null;
	}

	/**
	 * Keeps the vector and the toolbar's children in the same order.
	 */
	private void addButton(JButton jb) {
		this.buttons.add(jb);
		add(jb);
	}

	public JButton getJbLeft() {
		if (this.leftButton == null) {
			// Built only on the first call, so initLayout and the update methods all act on one
			// instance.
			this.leftButton = new ToolbarButton();
			// The same translated text serves as the lookup name for getButtonByName and as the
			// tooltip.
			this.leftButton.setName(Resources.translator.getString("Left"));
			this.leftButton.setToolTipText(Resources.translator.getString("Left"));
			this.leftButton.setIcon(IconLoader.getIcon("/images/alignleft24.png")); //$NON-NLS-1$
			// Starts disabled until a qualifying selection turns it on.
			this.leftButton.setEnabled(false);
			// Not focusable, so clicking it leaves keyboard focus where it was.
			this.leftButton.setFocusable(false);

		}

		return this.leftButton;
	}

	public JButton getJbCenter() {
		if (this.centerButton == null) {
			this.centerButton = new ToolbarButton();
			this.centerButton.setName(Resources.translator.getString("Center"));
			this.centerButton.setToolTipText(Resources.translator.getString("Center"));
			this.centerButton.setIcon(IconLoader.getIcon("/images/aligncenter24.png")); //$NON-NLS-1$
			this.centerButton.setEnabled(false);
			this.centerButton.setFocusable(false);
		}

		return this.centerButton;
	}

	public JButton getJbRight() {
		if (this.rightButton == null) {
			this.rightButton = new ToolbarButton();
			this.rightButton.setName(Resources.translator.getString("Right"));
			this.rightButton.setToolTipText(Resources.translator.getString("Right"));
			this.rightButton.setIcon(IconLoader.getIcon("/images/alignright24.png")); //$NON-NLS-1$
			this.rightButton.setEnabled(false);
			this.rightButton.setFocusable(false);
		}

		return this.rightButton;
	}

	public JButton getJbTop() {
		if (this.topButton == null) {
			this.topButton = new ToolbarButton();
			this.topButton.setName(Resources.translator.getString("Top"));
			this.topButton.setToolTipText(Resources.translator.getString("Top"));
			this.topButton.setIcon(IconLoader.getIcon("/images/aligntop24.png")); //$NON-NLS-1$
			this.topButton.setEnabled(false);
			this.topButton.setFocusable(false);
		}

		return this.topButton;
	}

	public JButton getJbMiddle() {
		if (this.middleButton == null) {
			this.middleButton = new ToolbarButton();
			this.middleButton.setName(Resources.translator.getString("Middle"));
			this.middleButton.setToolTipText(Resources.translator.getString("Middle"));
			this.middleButton.setIcon(IconLoader.getIcon("/images/alignmiddle24.png")); //$NON-NLS-1$
			this.middleButton.setEnabled(false);
			this.middleButton.setFocusable(false);
		}

		return this.middleButton;
	}

	public JButton getJbBottom() {
		if (this.bottomButton == null) {
			this.bottomButton = new ToolbarButton();
			this.bottomButton.setName(Resources.translator.getString("Bottom"));
			this.bottomButton.setToolTipText(Resources.translator.getString("Bottom"));
			this.bottomButton.setIcon(IconLoader.getIcon("/images/alignbottom24.png")); //$NON-NLS-1$
			this.bottomButton.setEnabled(false);
			this.bottomButton.setFocusable(false);
		}

		return this.bottomButton;
	}

	public JButton getJbDistrHoriz() {
		if (this.distributeHorizButton == null) {
			this.distributeHorizButton = new ToolbarButton();
			// The name joins two translated words with " - ", and getButtonByName must be given
			// this same combined text.
			this.distributeHorizButton.setName(Resources.translator.getString("Distribute") + " - " + Resources.translator.getString("Horizontally"));
			this.distributeHorizButton.setToolTipText(Resources.translator.getString("Distribute") + " - " + Resources.translator.getString("Horizontally"));
			this.distributeHorizButton.setIcon(IconLoader.getIcon("/images/spacehorizontal24.png")); //$NON-NLS-1$
			this.distributeHorizButton.setEnabled(false);
			this.distributeHorizButton.setFocusable(false);
		}

		return this.distributeHorizButton;
	}

	public JButton getJbDistrVert() {
		if (this.distributeVertButton == null) {
			this.distributeVertButton = new ToolbarButton();
			this.distributeVertButton.setName(Resources.translator.getString("Distribute") + " - " + Resources.translator.getString("Vertically"));
			this.distributeVertButton.setToolTipText(Resources.translator.getString("Distribute") + " - " + Resources.translator.getString("Vertically"));
			this.distributeVertButton.setIcon(IconLoader.getIcon("/images/spacevertical24.png")); //$NON-NLS-1$
			this.distributeVertButton.setEnabled(false);
			this.distributeVertButton.setFocusable(false);
		}

		return this.distributeVertButton;
	}

	public JButton getJbWidth() {
		if (this.widthButton == null) {
			this.widthButton = new ToolbarButton();
			// Like the other size buttons, its name and tooltip come from one translated key.
			this.widthButton.setName(Resources.translator.getString("AlignWidth"));
			this.widthButton.setToolTipText(Resources.translator.getString("AlignWidth"));
			this.widthButton.setIcon(IconLoader.getIcon("/images/alignwidth24.png")); //$NON-NLS-1$
			this.widthButton.setEnabled(false);
			this.widthButton.setFocusable(false);
		}

		return this.widthButton;
	}

	public JButton getJbHeight() {
		if (this.heightButton == null) {
			this.heightButton = new ToolbarButton();
			this.heightButton.setName(Resources.translator.getString("AlignHeight"));
			this.heightButton.setToolTipText(Resources.translator.getString("AlignHeight"));
			this.heightButton.setIcon(IconLoader.getIcon("/images/alignheight24.png")); //$NON-NLS-1$
			this.heightButton.setEnabled(false);
			this.heightButton.setFocusable(false);
		}

		return this.heightButton;
	}

	public JButton getJbBoth() {
		if (this.bothButton == null) {
			this.bothButton = new ToolbarButton();
			this.bothButton.setName(Resources.translator.getString("AlignBoth"));
			this.bothButton.setToolTipText(Resources.translator.getString("AlignBoth"));
			this.bothButton.setIcon(IconLoader.getIcon("/images/alignboth24.png")); //$NON-NLS-1$
			this.bothButton.setEnabled(false);
			this.bothButton.setFocusable(false);
		}

		return this.bothButton;
	}
}
