/*
 * Builds the viewer's main toolbar once in the constructor, adding every control in a fixed
 * left-to-right order with separators between groups. Each control is made lazily by its getter,
 * which creates it on the first call and returns that same instance afterwards. Because the
 * constructor calls every getter, all controls exist once construction ends. The init helper gives
 * a button its classpath icon, name and tooltip; no listeners are attached here.
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.gui.ToolbarSeparator;
import com.solvalio.pdf.gui.ToolbarToggleButton;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Main toolbar of the viewer: open and print, page navigation with the page field, the view
 * history, zoom, rotation, the magnifying tools and search. The viewer wires each control to its
 * command; the select toolbar is added after them.
 */
public class PDFToolbar extends JToolBar {
	/**
	 * Size handed to ToolbarButton for the navigation, view history, zoom and fit buttons. The
	 * open, print, rotation and search buttons and the three toggle buttons use the no-argument
	 * constructors.
	 */
	private static final Dimension SMALL_BUTTON = new Dimension(24, 28);

	/**
	 * Each field stays null until its getter runs for the first time.
	 */
	private JButton jbOpen;
	private JButton jbPrint;
	private JButton jbPageFirst;
	private JButton jbPageUp;
	private JTextField jtfPage;
	private JLabel jlTotalPages;
	private JButton jbPageDown;
	private JButton jbPageLast;
	private JButton jbPreviousView;
	private JButton jbNextView;
	private JButton jbMagLess;
	private JComboBox jcbMagnify;
	private JButton jbMagMore;
	private JButton jbActualSize;
	private JButton jbFitToPage;
	private JButton jbFitToWidth;
	private JButton jbRotateCCW;
	private JButton jbRotateCW;
	private JToggleButton jbMagRect;
	private JToggleButton jbLoupe;
	private JToggleButton jbPanAndZoom;
	private JButton jbSearch;

	public PDFToolbar() {
		// A non-floatable toolbar cannot be dragged out of its container. Rollover mode draws a
		// button's border only while the pointer is over it.
		setFloatable(false);
		setRollover(true);
		add(getjbOpen());
		add(getjbPrint());
		add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));
		add(getjbPageFirst());
		add(getjbPageUp());
		add(getjtfPage());
		add(getjlTotalPages());
		add(getjbPageDown());
		add(getjbPageLast());
		add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));
		add(getjbPreviousView());
		add(getjbNextView());
		add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));
		add(getjbMagLess());
		add(getjcbMagnify());
		add(getjbMagMore());
		add(getJbActualSize());
		add(getJbFitToPage());
		add(getJbFitToWidth());
		add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));
		add(getjbRotateCCW());
		add(getjbRotateCW());
		add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));
		add(getJbMagRect());
		add(getjbLoupe());
		add(getjbPanAndZoom());
		add(getjbSearch());
	}

	/** Gives the button its icon, its name and its tooltip. */
	private static <T extends AbstractButton> T init(T button, String icon, String text) {
		// The leading slash makes getResource look from the classpath root rather than this
		// package. A missing image yields null, and the button is then left without an icon
		// instead of failing.
		java.net.URL url = PDFToolbar.class.getResource("/images/" + icon); //$NON-NLS-1$
		if (url != null)
			button.setIcon(new ImageIcon(url));
		// Name and tooltip both take the same English literal; none of these labels goes through a
		// translator.
		button.setName(text);
		button.setToolTipText(text);
		return button;
	}

	public JButton getjbOpen() {
		// The first call creates and configures the button, and each later call returns the same
		// object, so listeners added to it stay attached.
		if (jbOpen == null)
			jbOpen = init(new ToolbarButton(), "open24.png", "Open"); //$NON-NLS-1$
		return jbOpen;
	}

	public JButton getjbPrint() {
		if (jbPrint == null)
			jbPrint = init(new ToolbarButton(), "print24.png", "Print"); //$NON-NLS-1$
		return jbPrint;
	}

	public JButton getjbPageFirst() {
		if (jbPageFirst == null)
			jbPageFirst = init(new ToolbarButton(SMALL_BUTTON), "first24.png", "First Page"); //$NON-NLS-1$
		return jbPageFirst;
	}

	public JButton getjbPageUp() {
		if (jbPageUp == null)
			jbPageUp = init(new ToolbarButton(SMALL_BUTTON), "pageup24.png", "Previous Page"); //$NON-NLS-1$
		return jbPageUp;
	}

	public JTextField getjtfPage() {
		if (jtfPage == null) {
			jtfPage = new JTextField();
			jtfPage.setHorizontalAlignment(SwingConstants.CENTER);
			// Preferred, minimum and maximum are all 44 by 22, so the toolbar's box-style layout
			// neither stretches nor squeezes the field.
			Dimension size = new Dimension(44, 22);
			jtfPage.setPreferredSize(size);
			jtfPage.setMinimumSize(size);
			jtfPage.setMaximumSize(size);
			jtfPage.setToolTipText("Current Page"); //$NON-NLS-1$
		}
		return jtfPage;
	}

	public JLabel getjlTotalPages() {
		if (jlTotalPages == null) {
			jlTotalPages = new JLabel();
			// Four pixels of empty space on the left and right keep the label apart from the page
			// field and the next button; the label starts without text.
			jlTotalPages.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}
		return jlTotalPages;
	}

	public JButton getjbPageDown() {
		if (jbPageDown == null)
			jbPageDown = init(new ToolbarButton(SMALL_BUTTON), "pagedown24.png", "Next Page"); //$NON-NLS-1$
		return jbPageDown;
	}

	public JButton getjbPageLast() {
		if (jbPageLast == null)
			jbPageLast = init(new ToolbarButton(SMALL_BUTTON), "last24.png", "Last Page"); //$NON-NLS-1$
		return jbPageLast;
	}

	public JButton getjbPreviousView() {
		if (jbPreviousView == null) {
			jbPreviousView = init(new ToolbarButton(SMALL_BUTTON), "previousview24.png", "Previous View"); //$NON-NLS-1$
			// Starts disabled; nothing in this class enables it again.
			jbPreviousView.setEnabled(false);
		}
		return jbPreviousView;
	}

	public JButton getjbNextView() {
		if (jbNextView == null) {
			jbNextView = init(new ToolbarButton(SMALL_BUTTON), "nextview24.png", "Next View"); //$NON-NLS-1$
			jbNextView.setEnabled(false);
		}
		return jbNextView;
	}

	public JButton getjbMagLess() {
		if (jbMagLess == null)
			jbMagLess = init(new ToolbarButton(SMALL_BUTTON), "zoomout24.png", "Zoom Out"); //$NON-NLS-1$
		return jbMagLess;
	}

	/** Zoom in percent; editable so that any value can be typed. */
	public JComboBox getjcbMagnify() {
		if (jcbMagnify == null) {
			jcbMagnify = new JComboBox();
			// No items are added here and no minimum size is set, unlike the page field, so the
			// list starts empty.
			jcbMagnify.setEditable(true);
			Dimension size = new Dimension(72, 22);
			jcbMagnify.setPreferredSize(size);
			jcbMagnify.setMaximumSize(size);
			jcbMagnify.setToolTipText("Zoom"); //$NON-NLS-1$
		}
		return jcbMagnify;
	}

	public JButton getjbMagMore() {
		if (jbMagMore == null)
			jbMagMore = init(new ToolbarButton(SMALL_BUTTON), "zoomin24.png", "Zoom In"); //$NON-NLS-1$
		return jbMagMore;
	}

	public JButton getJbActualSize() {
		// The actual-size and the two fit buttons use 16-pixel icon files and the other buttons
		// 24-pixel ones, in the same 24 by 28 button.
		if (jbActualSize == null)
			jbActualSize = init(new ToolbarButton(SMALL_BUTTON), "fitactual16.png", "Actual Size"); //$NON-NLS-1$
		return jbActualSize;
	}

	public JButton getJbFitToPage() {
		if (jbFitToPage == null)
			jbFitToPage = init(new ToolbarButton(SMALL_BUTTON), "fitpage16.png", "Fit Page"); //$NON-NLS-1$
		return jbFitToPage;
	}

	public JButton getJbFitToWidth() {
		if (jbFitToWidth == null)
			jbFitToWidth = init(new ToolbarButton(SMALL_BUTTON), "fitwidth16.png", "Fit Width"); //$NON-NLS-1$
		return jbFitToWidth;
	}

	public JButton getjbRotateCCW() {
		if (jbRotateCCW == null)
			jbRotateCCW = init(new ToolbarButton(), "rotateccw24.png", "Rotate Counterclockwise"); //$NON-NLS-1$
		return jbRotateCCW;
	}

	public JButton getjbRotateCW() {
		if (jbRotateCW == null)
			jbRotateCW = init(new ToolbarButton(), "rotatecw24.png", "Rotate Clockwise"); //$NON-NLS-1$
		return jbRotateCW;
	}

	public JToggleButton getJbMagRect() {
		// These three toggle buttons are not put in a ButtonGroup here, so this class does not
		// make them exclusive; each keeps its own selected state.
		if (jbMagRect == null)
			jbMagRect = init(new ToolbarToggleButton(), "magrect24.png", "Zoom to Rectangle"); //$NON-NLS-1$
		return jbMagRect;
	}

	public JToggleButton getjbLoupe() {
		if (jbLoupe == null)
			jbLoupe = init(new ToolbarToggleButton(), "loupe24.png", "Loupe"); //$NON-NLS-1$
		return jbLoupe;
	}

	public JToggleButton getjbPanAndZoom() {
		if (jbPanAndZoom == null)
			jbPanAndZoom = init(new ToolbarToggleButton(), "panzoom24.png", "Pan and Zoom"); //$NON-NLS-1$
		return jbPanAndZoom;
	}

	public JButton getjbSearch() {
		// Find comes last, after the magnifying toggles, with no separator before it.
		if (jbSearch == null)
			jbSearch = init(new ToolbarButton(), "search24.png", "Find"); //$NON-NLS-1$
		return jbSearch;
	}
}
