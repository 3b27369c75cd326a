/*
 * Builds the right-click menu for annotations out of Swing items. Each item is created lazily by
 * its own getter and cached in a field, so every later call returns the same instance.
 * getPopupMenu is the entry point. On its first call it creates the popup, may attach a
 * PopupMenuHandler, and pulls every item and separator through its getter in a fixed top-to-bottom
 * order. That creates any item not yet requested. Because the getters are public and return the
 * cached objects, code holding this menu can reach an item and attach listeners to it, before or
 * after the popup exists.
 */
package com.solvalio.pdfNotes.contextmenus;

import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * No listener is added to any item here, so none of the items does anything until a caller
 * attaches an action to the instance returned by its getter.
 */
public class AnnotationContextMenu {
	private JMenuItem showNoteMenuItem;
	private JMenuItem checkmarkMenuItem;
	private JMenu reviewMenu;
	private JMenuItem groupMenuItem;
	private JMenuItem cutMenuItem;
	private JMenuItem copyMenuItem;
	private JMenuItem deleteMenuItem;
	private JMenuItem editMenuItem;
	private JMenuItem flattenMenuItem;
	private JMenuItem propertiesMenuItem;
	private JMenuItem openAttachmentMenuItem;
	private JMenuItem saveAttachmentMenuItem;
	private JMenuItem soundMenuItem;
	private JMenuItem createPerimeterMenuItem;
	private JMenuItem convertToPerimeterMenuItem;
	private JMenuItem copyTextMenuItem;
	private JMenu alignmentMenu;
	/**
	 * The six named separators are kept in fields, unlike the ones inside the alignment submenu,
	 * so each can be fetched again after the popup is built.
	 */
	private JSeparator propertiesSeparator;
	private JSeparator noteDivider;
	private JSeparator reviewDivider;
	private JSeparator groupDivider;
	private JSeparator flattenDivider;
	private JSeparator sizeSeparator;
	/**
	 * Stays null until the first getPopupMenu call. Because it is protected, a subclass can build
	 * its own popup into it, and whatever it holds is then returned without rebuilding.
	 */
	protected JPopupMenu popupMenu;

	/**
	 * This method initializes jPopupMenu
	 * 
	 * @return javax.swing.JPopupMenu
	 */
	public JPopupMenu getPopupMenu() {
		// The popup is built only once. A second call returns the same popup, with any items
		// callers added or removed since then.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();

			// The handler is attached only when RuntimeUtil.needsPopupMenuHandler returns true;
			// otherwise the popup gets no such listener.
			if (RuntimeUtil.needsPopupMenuHandler())
				popupMenu.addPopupMenuListener(new PopupMenuHandler());

			// These adds set the on-screen order, top to bottom: note, then checkmark and review,
			// group, the clipboard, delete and edit items, flatten, alignment, properties, and
			// finally the attachment, sound and perimeter items. Each getter creates its item on
			// first use, so calling a getter earlier yields the very instance that lands here. A
			// Swing component can have only one parent, so adding any returned item to another
			// container removes it from this popup.
			popupMenu.add(getShowNoteMenuItem());
			popupMenu.add(getNoteDivider());
			popupMenu.add(getCheckmarkMenuItem());
			popupMenu.add(getReviewMenu());
			popupMenu.add(getReviewDivider());
			popupMenu.add(getGroupMenuItem());
			popupMenu.add(getGroupDivider());
			popupMenu.add(getCutMenuItem());
			popupMenu.add(getCopyMenuItem());
			popupMenu.add(getCopyTextMenuItem());
			popupMenu.add(getDeleteMenuItem());
			popupMenu.add(getEditMenuItem());
			popupMenu.add(getFlattenMenuItem());
			popupMenu.add(getFlattenDivider());
			popupMenu.add(getAlignmentMenu());
			popupMenu.add(getSizeSeparator());
			popupMenu.add(getPropertiesMenuItem());
			popupMenu.add(getPropertiesSeparator());
			// The attachment, sound and perimeter items have no separator between them; the
			// properties separator sits above the whole group.
			popupMenu.add(getOpenAttachmentMenuItem());
			popupMenu.add(getSaveAttachmentMenuItem());
			popupMenu.add(getSoundMenuItem());
			popupMenu.add(getCreatePerimeterMenuItem());
			popupMenu.add(getConvertToPerimeterMenuItem());
		}
		return popupMenu;
	}

	/**
	 * This method initializes showNoteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getShowNoteMenuItem() {
		if (showNoteMenuItem == null) {
			showNoteMenuItem = new JMenuItem(Resources.translator.getString("ShowNote"));
		}
		return showNoteMenuItem;
	}

	/**
	 * This method initializes checkmarkMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCheckmarkMenuItem() {
		if (checkmarkMenuItem == null) {
			checkmarkMenuItem = new JMenuItem(Resources.translator.getString("MarkwithCheckmark"));
		}
		return checkmarkMenuItem;
	}

	/**
	 * This method initializes reviewMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getReviewMenu() {
		if (reviewMenu == null) {
			// The submenu title comes from Resources.translator, while the five statuses below
			// come from Messages.translator.
			reviewMenu = new JMenu(Resources.translator.getString("Review"));
			// The five check-box items are, in order, none, accepted, rejected, cancelled and
			// completed. They are created here but not stored in fields, so callers reach them
			// only by position; for example, reviewMenu.getItem(2) is the rejected entry. No
			// ButtonGroup joins them, so each keeps its own selected state and several can be
			// checked at once unless a caller clears the others.
			JCheckBoxMenuItem test = new JCheckBoxMenuItem(Messages.translator.getString("NoneStatus"));
			reviewMenu.add(test);
			test = new JCheckBoxMenuItem(Messages.translator.getString("Accepted"));
			reviewMenu.add(test);
			test = new JCheckBoxMenuItem(Messages.translator.getString("Rejected"));
			reviewMenu.add(test);
			test = new JCheckBoxMenuItem(Messages.translator.getString("Cancelled"));
			reviewMenu.add(test);
			test = new JCheckBoxMenuItem(Messages.translator.getString("Completed"));
			reviewMenu.add(test);

		}
		return reviewMenu;
	}

	/**
	 * This method initializes groupMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getGroupMenuItem() {
		if (groupMenuItem == null) {
			groupMenuItem = new JMenuItem(Messages.translator.getString("Group"));
		}
		return groupMenuItem;
	}

	/**
	 * This method initializes cutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCutMenuItem() {
		if (cutMenuItem == null) {
			cutMenuItem = new JMenuItem(Messages.translator.getString("Cut"));
		}
		return cutMenuItem;
	}

	/**
	 * This method initializes copyMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCopyMenuItem() {
		if (copyMenuItem == null) {
			copyMenuItem = new JMenuItem(Messages.translator.getString("Copy"));
		}
		return copyMenuItem;
	}

	/**
	 * This method initializes deleteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getDeleteMenuItem() {
		if (deleteMenuItem == null) {
			deleteMenuItem = new JMenuItem(Resources.translator.getString("Delete"));
		}
		return deleteMenuItem;
	}

	/**
	 * This method initializes editMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getEditMenuItem() {
		if (editMenuItem == null) {
			editMenuItem = new JMenuItem(Resources.translator.getString("Edit"));
		}
		return editMenuItem;
	}

	/**
	 * This method initializes flattenMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getFlattenMenuItem() {
		if (flattenMenuItem == null) {
			flattenMenuItem = new JMenuItem(Resources.translator.getString("Flatten"));
		}
		return flattenMenuItem;
	}

	/**
	 * This method initializes alignmentMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getAlignmentMenu() {
		if (alignmentMenu == null) {
			// The submenu's items are not kept in fields. Each gets a setName equal to its
			// translated label, so a listener can tell them apart by getName or by position. Those
			// names change with the locale.
			alignmentMenu = new JMenu(Resources.translator.getString("Alignment"));
			JMenuItem alignLeft = new JMenuItem(Resources.translator.getString("Left"));
			alignLeft.setName(Resources.translator.getString("Left"));
			alignLeft.setIcon(IconLoader.getIcon("/images/alignleft16.png")); //$NON-NLS-1$

			alignmentMenu.add(alignLeft);
			JMenuItem alignCenter = new JMenuItem(Resources.translator.getString("Center"));
			alignCenter.setName(Resources.translator.getString("Center"));
			alignCenter.setIcon(IconLoader.getIcon("/images/aligncenter16.png")); //$NON-NLS-1$

			alignmentMenu.add(alignCenter);
			JMenuItem alignRight = new JMenuItem(Resources.translator.getString("Right"));
			alignRight.setName(Resources.translator.getString("Right"));
			alignRight.setIcon(IconLoader.getIcon("/images/alignright16.png")); //$NON-NLS-1$

			alignmentMenu.add(alignRight);
			JMenuItem alignTop = new JMenuItem(Resources.translator.getString("Top"));
			alignTop.setName(Resources.translator.getString("Top"));
			alignTop.setIcon(IconLoader.getIcon("/images/aligntop16.png")); //$NON-NLS-1$

			alignmentMenu.add(alignTop);
			JMenuItem alignMiddle = new JMenuItem(Resources.translator.getString("Middle"));
			alignMiddle.setName(Resources.translator.getString("Middle"));
			alignMiddle.setIcon(IconLoader.getIcon("/images/alignmiddle16.png")); //$NON-NLS-1$

			alignmentMenu.add(alignMiddle);
			JMenuItem alignBottom = new JMenuItem(Resources.translator.getString("Bottom"));
			alignBottom.setName(Resources.translator.getString("Bottom"));
			alignBottom.setIcon(IconLoader.getIcon("/images/alignbottom16.png")); //$NON-NLS-1$

			alignmentMenu.add(alignBottom);
			// The submenu by index: 0 to 5 are left, center, right, top, middle and bottom; 6 is a
			// separator; 7 and 8 distribute horizontally and vertically; 9 is a separator; 10 and
			// 11 center in the page; 12 is a separator; 13 to 15 are width, height and both. Code
			// that finds items by index shifts if an entry is inserted here.
			alignmentMenu.add(new JSeparator());
			// The label joins two keys with a spaced dash: the Distribute text, then " - ", then
			// the Horizontally text. The same expression is repeated for setName so that name and
			// label match.
			JMenuItem distributeHorizontal = new JMenuItem(Resources.translator.getString("Distribute") + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ Resources.translator.getString("Horizontally")); //$NON-NLS-1$
			distributeHorizontal.setName(Resources.translator.getString("Distribute") + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ Resources.translator.getString("Horizontally")); //$NON-NLS-1$
			distributeHorizontal.setIcon(IconLoader.getIcon("/images/spacehorizontal16.png")); //$NON-NLS-1$

			alignmentMenu.add(distributeHorizontal);
			JMenuItem distributeVertical = new JMenuItem(Resources.translator.getString("Distribute") + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ Resources.translator.getString("Vertically")); //$NON-NLS-1$
			distributeVertical.setName(Resources.translator.getString("Distribute") + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ Resources.translator.getString("Vertically")); //$NON-NLS-1$
			distributeVertical.setIcon(IconLoader.getIcon("/images/spacevertical16.png")); //$NON-NLS-1$

			alignmentMenu.add(distributeVertical);
			alignmentMenu.add(new JSeparator());
			// The two center-in-page items get no icon, unlike every other entry in this submenu.
			JMenuItem horizontalCenter = new JMenuItem(Resources.translator.getString("CenterInPage") //$NON-NLS-1$
					+ " - " + Resources.translator.getString("Horizontally")); //$NON-NLS-1$ //$NON-NLS-2$
			horizontalCenter.setName(Resources.translator.getString("CenterInPage") //$NON-NLS-1$
					+ " - " + Resources.translator.getString("Horizontally")); //$NON-NLS-1$ //$NON-NLS-2$
			alignmentMenu.add(horizontalCenter);
			JMenuItem verticalCenter = new JMenuItem(Resources.translator.getString("CenterInPage") //$NON-NLS-1$
					+ " - " + Resources.translator.getString("Vertically")); //$NON-NLS-1$ //$NON-NLS-2$
			verticalCenter.setName(Resources.translator.getString("CenterInPage") //$NON-NLS-1$
					+ " - " + Resources.translator.getString("Vertically")); //$NON-NLS-1$ //$NON-NLS-2$
			alignmentMenu.add(verticalCenter);

			alignmentMenu.add(new JSeparator());
			// Width, height and both keep the same name-equals-label rule, each using a single
			// key.
			JMenuItem alignWidth = new JMenuItem(Resources.translator.getString("AlignWidth"));
			alignWidth.setName(Resources.translator.getString("AlignWidth")); //$NON-NLS-1$
			alignWidth.setIcon(IconLoader.getIcon("/images/alignwidth16.png")); //$NON-NLS-1$
			alignmentMenu.add(alignWidth);
			JMenuItem alignHeight = new JMenuItem(Resources.translator.getString("AlignHeight")); //$NON-NLS-1$
			alignHeight.setName(Resources.translator.getString("AlignHeight")); //$NON-NLS-1$
			alignHeight.setIcon(IconLoader.getIcon("/images/alignheight16.png")); //$NON-NLS-1$
			alignmentMenu.add(alignHeight);
			JMenuItem alignBoth = new JMenuItem(Resources.translator.getString("AlignBoth")); //$NON-NLS-1$
			alignBoth.setName(Resources.translator.getString("AlignBoth")); //$NON-NLS-1$
			alignBoth.setIcon(IconLoader.getIcon("/images/alignboth16.png")); //$NON-NLS-1$
			alignmentMenu.add(alignBoth);
		}
		return alignmentMenu;
	}

	/**
	 * This method initializes propertiesMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getPropertiesMenuItem() {
		if (propertiesMenuItem == null) {
			// The ellipsis is appended after translation, so it never comes from the bundle text.
			// The sound and attachment items below do the same.
			propertiesMenuItem = new JMenuItem(Messages.translator.getString("Properties") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return propertiesMenuItem;
	}

	/**
	 * @return the soundMenuItem
	 */
	public JMenuItem getSoundMenuItem() {
		if (soundMenuItem == null) {
			soundMenuItem = new JMenuItem(Resources.translator.getString("PlaySound") + "...");
		}
		return soundMenuItem;
	}

	/**
	 * This method initializes openAttachmentMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getOpenAttachmentMenuItem() {
		if (openAttachmentMenuItem == null) {
			openAttachmentMenuItem = new JMenuItem(Messages.translator.getString("OpenAttachment") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return openAttachmentMenuItem;
	}

	/**
	 * This method initializes saveAttachmentMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSaveAttachmentMenuItem() {
		if (saveAttachmentMenuItem == null) {
			saveAttachmentMenuItem = new JMenuItem(Messages.translator.getString("SaveAttachment") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return saveAttachmentMenuItem;
	}

	/**
	 * This method initializes createPerimeterMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCreatePerimeterMenuItem() {
		if (createPerimeterMenuItem == null) {
			createPerimeterMenuItem = new JMenuItem(Resources.translator.getString("CreatePerimeter"));
		}
		return createPerimeterMenuItem;
	}

	/**
	 * This method initializes convertToPerimeterMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getConvertToPerimeterMenuItem() {
		if (convertToPerimeterMenuItem == null) {
			convertToPerimeterMenuItem = new JMenuItem(Resources.translator.getString("ConvertToPerimeter"));
		}
		return convertToPerimeterMenuItem;
	}

	/**
	 * This method initializes noteDivider
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getNoteDivider() {
		if (noteDivider == null) {
			noteDivider = new JSeparator();
		}
		return noteDivider;
	}

	/**
	 * This method initializes reviewDivider
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getReviewDivider() {
		if (reviewDivider == null) {
			reviewDivider = new JSeparator();
		}
		return reviewDivider;
	}

	public JSeparator getGroupDivider() {
		if (groupDivider == null) {
			groupDivider = new JSeparator();
		}
		return groupDivider;
	}

	public JSeparator getFlattenDivider() {
		if (flattenDivider == null) {
			flattenDivider = new JSeparator();
		}
		return flattenDivider;
	}

	public JSeparator getSizeSeparator() {
		if (sizeSeparator == null) {
			sizeSeparator = new JSeparator();
		}
		return sizeSeparator;
	}
	
	public JSeparator getPropertiesSeparator() {
		if (propertiesSeparator == null) {
			propertiesSeparator = new JSeparator();
		}
		return propertiesSeparator;
	}

	/**
	 * This method initializes copyTextMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCopyTextMenuItem() {
		if (copyTextMenuItem == null) {
			// The label comes from Messages.translator. getPopupMenu places this item directly
			// after the copy item.
			copyTextMenuItem = new JMenuItem(Messages.translator.getString("CopyText"));
		}
		return copyTextMenuItem;
	}

}
