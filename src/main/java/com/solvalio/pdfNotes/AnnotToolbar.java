/*
 * Builds a non-floating Swing toolbar of annotation tool buttons, and shows one shared context
 * menu for a tool's properties and sticky setting when the platform's popup click lands on most of
 * those buttons. The constructor runs initialize, which fetches every button and separator through
 * a lazy getter. Each getter builds its component once, caches it in its field and returns that
 * same instance afterwards, so outside code that fetches a button gets the one already on the
 * toolbar. Popup clicks go to showToolMenu, which rewrites the shared menu items' action commands
 * from the clicked button and reads that tool's sticky flag before showing the menu.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdf.annotations.widgets.StampStrings;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.gui.ToolbarSeparator;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.textedit.DropDownButton;
import com.solvalio.pdfNotes.settings.AreaHighlightTool;
import com.solvalio.pdfNotes.settings.AreaTool;
import com.solvalio.pdfNotes.settings.ArrowTool;
import com.solvalio.pdfNotes.settings.CalloutTool;
import com.solvalio.pdfNotes.settings.CaretTool;
import com.solvalio.pdfNotes.settings.CircleTool;
import com.solvalio.pdfNotes.settings.CloudTool;
import com.solvalio.pdfNotes.settings.DistanceTool;
import com.solvalio.pdfNotes.settings.FreeTextTool;
import com.solvalio.pdfNotes.settings.LineTool;
import com.solvalio.pdfNotes.settings.PencilTool;
import com.solvalio.pdfNotes.settings.PerimeterTool;
import com.solvalio.pdfNotes.settings.PolygonTool;
import com.solvalio.pdfNotes.settings.PolylineTool;
import com.solvalio.pdfNotes.settings.RubberStampTool;
import com.solvalio.pdfNotes.settings.SquareTool;
import com.solvalio.pdfNotes.settings.StickyNoteTool;
import com.solvalio.pdfNotes.settings.TextMarkupTools;
import com.solvalio.pdfNotes.settings.TypewriterTool;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * toolbar to hold annotation creating tools.
 */
public class AnnotToolbar extends JToolBar implements MouseListener {
	/**
	 * Each tool field stays null until its getter first runs, and is never reset. Every getter
	 * therefore relies on the null check to build the button exactly once.
	 */
	private JToggleButton jbCircle = null;
	private JToggleButton jbLine = null;
	private JToggleButton jbArrow = null;
	private JToggleButton jbDistance = null;
	private JToggleButton jbPerimeter = null;
	private JToggleButton jbArea = null;
	private JToggleButton jbSquare = null;
	private JToggleButton jbStamp = null;
	private JToggleButton jbPencil = null;
	private JToggleButton jbFreeText = null;
	private JToggleButton jbCallOut = null;
	private JToggleButton jbTypeWriter = null;
	private JToggleButton jbNote = null;
	private JToggleButton jbSound = null;
	private ToolbarButton jbImage = null;
	private JToggleButton jbLink = null;
	private JToggleButton jbPolygon = null;
	private JToggleButton jbCloud = null;
	private JToggleButton jbPolyline = null;

	/**
	 * The stamp popup and its items are created lazily by their getters like the buttons, but
	 * initialize never adds them to the toolbar.
	 */
	private JPopupMenu jmAddStamps;
	private JMenuItem jmiAddStampAsIs = null;
	private JMenuItem jmiAddStampApproved = null;
	private JMenuItem jmiAddStampConfidential = null;
	private JMenuItem jmiAddStampDepartmental = null;
	private JMenuItem jmiAddStampDraft = null;
	private JMenuItem jmiAddStampExperimental = null;
	private JMenuItem jmiAddStampExpired = null;
	private JMenuItem jmiAddStampFinal = null;
	private JMenuItem jmiAddStampForComment = null;
	private JMenuItem jmiAddStampForPublicRelease = null;
	private JMenuItem jmiAddStampNotApproved = null;
	private JMenuItem jmiAddStampNotForPublicRelease = null;
	private JMenuItem jmiAddStampSold = null;
	private JMenuItem jmiAddStampTopSecret = null;
	private JMenuItem jmiAddStampInformationOnly = null;
	private JMenuItem jmiAddStampPreliminaryResults = null;
	private JMenuItem jmiAddStampVoid = null;
	private JMenuItem jmiAddStampCompleted = null;

	private JToggleButton jbTextHighlight = null;
	private JToggleButton jbTextUnderline = null;
	private JToggleButton jbTextCrossout = null;
	private JToggleButton jbTextSquiggly = null;
	private JToggleButton jbTextReplacement = null;
	private JToggleButton jbTextInsert = null;
	private JToggleButton jbHighlight = null;
	private JToggleButton jbCreateSignField = null;
	private ToolbarButton jbAttachFile = null;
	/**
	 * This one popup is shared by every button that listens for popup clicks. showToolMenu
	 * rewrites its items' action commands and check state on each showing, so the menu always
	 * reflects the last button clicked.
	 */
	private JPopupMenu jpmToolProperties = null;
	private JMenuItem jmiToolProperties = null;
	private JCheckBoxMenuItem jcbmToolSticky = null;

	/**
	 * The three separators divide the toolbar into groups: shapes and drawing, text and insertable
	 * objects, text markup, and measurement.
	 */
	private ToolbarSeparator tsSeparator1 = null;
	private ToolbarSeparator tsSeparator2 = null;
	private ToolbarSeparator tsSeparator3 = null;

	/**
	 * The distance, perimeter, area and text markup toggles are built at 32 by 30 pixels. The
	 * other toggles use the default ToolbarToggleButton constructor.
	 */
	public static final Dimension TEXT_BUTTON_SIZE = new Dimension(32, 30);
	public static final Dimension TEXT_BUTTON_SMALL_SIZE = new Dimension(24, 26);

	/**
	 * initialize is protected and called from the constructor. A subclass override would therefore
	 * run before that subclass's own field initializers.
	 */
	public AnnotToolbar() {
		super();
		initialize();
	}

	/**
	 * Lays out the toolbar and adds all tool buttons.
	 */
	protected void initialize() {
		// The left-aligned FlowLayout with zero gaps replaces the toolbar's own layout only when
		// RuntimeUtil reports neither the default nor the native layout platform. Otherwise the
		// JToolBar layout is kept.
		if (!RuntimeUtil.isDefaultLayoutPlatform() && !RuntimeUtil.isNativeLayoutPlatform()) {
			FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
			fl.setHgap(0);
			fl.setVgap(0);
			setLayout(fl);
		}

		// The toolbar is transparent and cannot be dragged off into its own window. Rollover makes
		// buttons show their border only while the pointer is over them.
		setOpaque(false);
		setFloatable(false);
		setRollover(true);
		// The order of the add calls is the left-to-right order on the toolbar. Since each getter
		// caches its component, calling initialize a second time would re-add the same instances
		// rather than build new ones.
		add(getjbCircle());
		add(getjbArrow());
		add(getjbLine());
		add(getjbSquare());

		add(getjbPencil());
		add(getjbPolygon());
		add(getjbCloud());
		add(getjbPolyline());

		// The first separator ends the shape and drawing group. The text, note, media, stamp and
		// typewriter tools follow it.
		add(gettsSeparator1());
		add(getjbFreeText());
		add(getjbCallOut());
		add(getjbNote());
		add(getjbSound());
		add(getjbImage());
		add(getjbStamp());
		add(getjbTypeWriter());
		// This puts a fixed five-pixel gap between the typewriter button and the link, signature
		// field and attachment buttons.
		add(Box.createHorizontalStrut(5));
		add(getjbLink());
		add(getjbCreateSignField());
		add(getjbAttachFile());

		// The second separator starts the text markup group, from highlight through insert, with
		// the area highlighter last.
		add(gettsSeparator2());
		add(getjbTextHighlight());
		add(getjbTextCrossout());
		add(getjbTextUnderline());
		add(getjbTextSquiggly());
		add(getjbTextReplacement());
		add(getjbTextInsert());
		add(getjbHighlight());
		// The third separator starts the measurement tools: distance, perimeter and area.
		add(gettsSeparator3());
		add(getjbDistance());
		add(getjbPerimeter());
		add(getjbArea());
	}

	/**
	 * This method initializes jbCircle
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbCircle() {
		// This is the lazy-init pattern shared by all the getters. The null check means later
		// calls skip construction and return the cached button.
		if (jbCircle == null) {
			jbCircle = new ToolbarToggleButton();
			// The same translated key sets both the component name and the tooltip, so getName
			// returns localized text rather than a fixed identifier.
			jbCircle.setName(Messages.translator.getString("Circle")); //$NON-NLS-1$
			jbCircle.setToolTipText(Messages.translator.getString("Circle")); //$NON-NLS-1$
			jbCircle.setIcon(IconLoader.getIcon("/images/circle24.png"));
			// Registering the toolbar as mouse listener is what lets a popup click on this button
			// open the tool properties menu. Buttons built without this call never show that menu.
			jbCircle.addMouseListener(this);
		}
		return jbCircle;
	}

	/**
	 * This method initializes Square Button
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbSquare() {
		if (jbSquare == null) {
			jbSquare = new ToolbarToggleButton();
			jbSquare.setName(Messages.translator.getString("Square")); //$NON-NLS-1$
			jbSquare.setToolTipText(Messages.translator.getString("Square")); //$NON-NLS-1$
			jbSquare.setIcon(IconLoader.getIcon("/images/square24.png"));
			jbSquare.addMouseListener(this);
		}
		return jbSquare;
	}

	public JToggleButton getjbStamp() {
		if (jbStamp == null) {
			jbStamp = new ToolbarToggleButton();
			jbStamp.setName(Messages.translator.getString("RubberStamp")); //$NON-NLS-1$
			jbStamp.setToolTipText(Messages.translator.getString("RubberStamp")); //$NON-NLS-1$
			// This icon is loaded with getClass().getResource instead of IconLoader. If the
			// resource is absent, getResource yields null and constructing the ImageIcon fails.
			jbStamp.setIcon(new ImageIcon(getClass().getResource("/images/rubberstamp24.png"))); //$NON-NLS-1$
			jbStamp.addMouseListener(this);
		}
		return jbStamp;
	}

	public JToggleButton getjbPolygon() {
		if (jbPolygon == null) {
			jbPolygon = new ToolbarToggleButton();
			jbPolygon.setName(Messages.translator.getString("Polygon")); //$NON-NLS-1$
			jbPolygon.setToolTipText(Messages.translator.getString("Polygon")); //$NON-NLS-1$
			jbPolygon.setIcon(IconLoader.getIcon("/images/polygon24.png"));
			jbPolygon.addMouseListener(this);
		}
		return jbPolygon;
	}

	/**
	 * Provides access to the Cloud Button
	 * 
	 * @return The cloud button.
	 */
	public JToggleButton getjbCloud() {
		if (jbCloud == null) {
			jbCloud = new ToolbarToggleButton();
			jbCloud.setName(Messages.translator.getString("Cloud")); //$NON-NLS-1$
			jbCloud.setToolTipText(Messages.translator.getString("Cloud")); //$NON-NLS-1$
			jbCloud.setIcon(IconLoader.getIcon("/images/cloud24.png"));
			jbCloud.addMouseListener(this);
		}
		return jbCloud;
	}

	public JToggleButton getjbPolyline() {
		if (jbPolyline == null) {
			jbPolyline = new ToolbarToggleButton();
			jbPolyline.setName(Messages.translator.getString("Polyline")); //$NON-NLS-1$
			jbPolyline.setToolTipText(Messages.translator.getString("Polyline")); //$NON-NLS-1$
			jbPolyline.setIcon(IconLoader.getIcon("/images/polyline24.png"));
			jbPolyline.addMouseListener(this);
		}
		return jbPolyline;
	}

	/**
	 * The separator is created once and cached. The getter then returns the same instance that
	 * initialize placed on the toolbar.
	 */
	public JSeparator gettsSeparator1() {
		if (tsSeparator1 == null) {
			tsSeparator1 = new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE);
		}
		return tsSeparator1;
	}

	/**
	 * This method initializes jbLine
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbLine() {
		if (jbLine == null) {
			jbLine = new ToolbarToggleButton();
			jbLine.setName(Messages.translator.getString("Line")); //$NON-NLS-1$
			jbLine.setToolTipText(Messages.translator.getString("Line")); //$NON-NLS-1$
			jbLine.setIcon(IconLoader.getIcon("/images/line24.png"));
			jbLine.addMouseListener(this);
		}
		return jbLine;
	}

	/**
	 * This method initializes jbArrow
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbArrow() {
		if (jbArrow == null) {
			jbArrow = new ToolbarToggleButton();
			jbArrow.setName(Messages.translator.getString("Arrow")); //$NON-NLS-1$
			jbArrow.setToolTipText(Messages.translator.getString("Arrow")); //$NON-NLS-1$
			jbArrow.setIcon(IconLoader.getIcon("/images/arrow24.png"));
			jbArrow.addMouseListener(this);
		}
		return jbArrow;
	}

	/**
	 * This method initializes jbDistance
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbDistance() {
		if (jbDistance == null) {
			// This is built at TEXT_BUTTON_SIZE, which is 32 by 30 pixels, unlike the
			// default-sized shape buttons.
			jbDistance = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbDistance.setName(Messages.translator.getString("Distance")); //$NON-NLS-1$
			jbDistance.setToolTipText(Messages.translator.getString("Distance")); //$NON-NLS-1$
			jbDistance.setIcon(IconLoader.getIcon("/images/distance24.png"));
			jbDistance.addMouseListener(this);
		}
		return jbDistance;
	}

	/**
	 * This method initializes jbPerimeter
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbPerimeter() {
		if (jbPerimeter == null) {
			jbPerimeter = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbPerimeter.setName(Messages.translator.getString("Perimeter")); //$NON-NLS-1$
			jbPerimeter.setToolTipText(Messages.translator.getString("Perimeter")); //$NON-NLS-1$
			jbPerimeter.setIcon(IconLoader.getIcon("/images/perimeter24.png"));
			jbPerimeter.addMouseListener(this);
		}
		return jbPerimeter;
	}

	/**
	 * This method initializes jbArea
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbArea() {
		if (jbArea == null) {
			jbArea = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbArea.setName(Messages.translator.getString("Area")); //$NON-NLS-1$
			jbArea.setToolTipText(Messages.translator.getString("Area")); //$NON-NLS-1$
			jbArea.setIcon(IconLoader.getIcon("/images/area24.png"));
			jbArea.addMouseListener(this);
		}
		return jbArea;
	}

	/**
	 * This method initializes jbPencil
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbPencil() {
		if (jbPencil == null) {
			jbPencil = new ToolbarToggleButton();
			jbPencil.setName(Messages.translator.getString("Pencil")); //$NON-NLS-1$
			jbPencil.setToolTipText(Messages.translator.getString("Pencil")); //$NON-NLS-1$
			jbPencil.setIcon(IconLoader.getIcon("/images/pencil24.png"));
			jbPencil.addMouseListener(this);
		}
		return jbPencil;
	}

	/**
	 * This method initializes jbFreeText
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbFreeText() {
		if (jbFreeText == null) {
			jbFreeText = new ToolbarToggleButton();
			jbFreeText.setName(Messages.translator.getString("TextBox")); //$NON-NLS-1$
			jbFreeText.setToolTipText(Messages.translator.getString("TextBox")); //$NON-NLS-1$
			jbFreeText.setIcon(IconLoader.getIcon("/images/textdoc24.png"));
			jbFreeText.addMouseListener(this);
		}
		return jbFreeText;
	}

	/**
	 * This method initializes jbCallOut
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbCallOut() {
		if (jbCallOut == null) {
			jbCallOut = new ToolbarToggleButton();
			jbCallOut.setName(Messages.translator.getString("Callout")); //$NON-NLS-1$
			jbCallOut.setToolTipText(Messages.translator.getString("Callout")); //$NON-NLS-1$
			jbCallOut.setIcon(IconLoader.getIcon("/images/callout24.png"));
			jbCallOut.addMouseListener(this);
		}
		return jbCallOut;
	}

	/**
	 * This method initializes jbTypeWriter
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbTypeWriter() {
		if (jbTypeWriter == null) {
			jbTypeWriter = new ToolbarToggleButton();
			jbTypeWriter.setName(Messages.translator.getString("Typewriter")); //$NON-NLS-1$
			jbTypeWriter.setToolTipText(Messages.translator.getString("Typewriter")); //$NON-NLS-1$
			jbTypeWriter.setIcon(IconLoader.getIcon("/images/typewriter24.png"));
			jbTypeWriter.addMouseListener(this);
		}
		return jbTypeWriter;
	}

	/**
	 * This method initializes jbNote
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbNote() {
		if (jbNote == null) {
			jbNote = new ToolbarToggleButton();
			jbNote.setName(Messages.translator.getString("StickyNote")); //$NON-NLS-1$
			jbNote.setToolTipText(Messages.translator.getString("StickyNote")); //$NON-NLS-1$
			jbNote.setIcon(IconLoader.getIcon("/images/note24.png"));
			jbNote.addMouseListener(this);
		}
		return jbNote;
	}

	/**
	 * This method initializes jbTextInsert
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbTextInsert() {
		if (jbTextInsert == null) {
			// The insert-text toggle shares the 32 by 30 size with the other text markup buttons
			// and uses the caret icon.
			jbTextInsert = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbTextInsert.setName(Messages.translator.getString("InsertText")); //$NON-NLS-1$
			jbTextInsert.setToolTipText(Messages.translator.getString("InsertText")); //$NON-NLS-1$
			jbTextInsert.setIcon(IconLoader.getIcon("/images/caret24.png"));
			jbTextInsert.addMouseListener(this);
		}
		return jbTextInsert;
	}

	/**
	 * This method initializes jbSound
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbSound() {
		// The sound toggle gets no mouse listener, so a popup click on it shows no tool properties
		// menu.
		if (jbSound == null) {
			jbSound = new ToolbarToggleButton();
			jbSound.setName(Messages.translator.getString("Sound")); //$NON-NLS-1$
			jbSound.setToolTipText(Messages.translator.getString("Sound")); //$NON-NLS-1$
			jbSound.setIcon(IconLoader.getIcon("/images/speaker24.png"));
		}
		return jbSound;
	}

	/**
	 * This method initializes jbImage
	 * 
	 * @return JButton
	 */
	public JButton getjbImage() {
		// This is a plain push button rather than a toggle, and it has no mouse listener. Its name
		// and tooltip come from Resources.translator instead of Messages.translator.
		if (jbImage == null) {
			jbImage = new ToolbarButton();
			jbImage.setName(Resources.translator.getString("Image"));
			jbImage.setToolTipText(Resources.translator.getString("Image"));
			jbImage.setIcon(IconLoader.getIcon("/images/image24.png"));
		}
		return jbImage;
	}

	/**
	 * This method initializes jbLink
	 * 
	 * @return JToggleButton
	 */
	public JToggleButton getjbLink() {
		// The link toggle is built without a mouse listener, so it has no tool properties popup.
		if (jbLink == null) {
			jbLink = new ToolbarToggleButton();
			jbLink.setName(Messages.translator.getString("Link")); //$NON-NLS-1$
			jbLink.setToolTipText(Messages.translator.getString("Link")); //$NON-NLS-1$
			jbLink.setIcon(IconLoader.getIcon("/images/link24.png"));
		}
		return jbLink;
	}

	/**
	 * This method initializes jmiAddStampApproved
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampApproved() {
		// Each stamp item only gets its label from StampStrings here. No listener or action
		// command is attached in this getter.
		if (jmiAddStampApproved == null) {
			jmiAddStampApproved = new JMenuItem();
			jmiAddStampApproved.setText(StampStrings.APPROVED);
		}
		return jmiAddStampApproved;
	}

	/**
	 * This method initializes jmiAddStampAsIs
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampAsIs() {
		if (jmiAddStampAsIs == null) {
			jmiAddStampAsIs = new JMenuItem();
			jmiAddStampAsIs.setText(StampStrings.AS_IS);
		}
		return jmiAddStampAsIs;
	}

	/**
	 * This method initializes jmiAddStampConfidential
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampConfidential() {
		if (jmiAddStampConfidential == null) {
			jmiAddStampConfidential = new JMenuItem();
			jmiAddStampConfidential.setText(StampStrings.CONFIDENTIAL);
		}
		return jmiAddStampConfidential;
	}

	/**
	 * This method initializes jmiAddStampDepartmental
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampDepartmental() {
		if (jmiAddStampDepartmental == null) {
			jmiAddStampDepartmental = new JMenuItem();
			jmiAddStampDepartmental.setText(StampStrings.DEPARTMENTAL);
		}
		return jmiAddStampDepartmental;
	}

	/**
	 * This method initializes jmiAddStampDraft
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampDraft() {
		if (jmiAddStampDraft == null) {
			jmiAddStampDraft = new JMenuItem();
			jmiAddStampDraft.setText(StampStrings.DRAFT);
		}
		return jmiAddStampDraft;
	}

	/**
	 * This method initializes jmiAddStampExperimental
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampExperimental() {
		if (jmiAddStampExperimental == null) {
			jmiAddStampExperimental = new JMenuItem();
			jmiAddStampExperimental.setText(StampStrings.EXPERIMENTAL);
		}
		return jmiAddStampExperimental;
	}

	/**
	 * This method initializes jmiAddStampExpired
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampExpired() {
		if (jmiAddStampExpired == null) {
			jmiAddStampExpired = new JMenuItem();
			jmiAddStampExpired.setText(StampStrings.EXPIRED);
		}
		return jmiAddStampExpired;
	}

	/**
	 * This method initializes jmiAddStampFinal
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampFinal() {
		if (jmiAddStampFinal == null) {
			jmiAddStampFinal = new JMenuItem();
			jmiAddStampFinal.setText(StampStrings.FINAL);
		}
		return jmiAddStampFinal;
	}

	/**
	 * This method initializes jmiAddStampForComment
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampForComment() {
		if (jmiAddStampForComment == null) {
			jmiAddStampForComment = new JMenuItem();
			jmiAddStampForComment.setText(StampStrings.FOR_COMMENT);
		}
		return jmiAddStampForComment;
	}

	/**
	 * This method initializes jmiAddStampForPublicRelease
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampForPublicRelease() {
		if (jmiAddStampForPublicRelease == null) {
			jmiAddStampForPublicRelease = new JMenuItem();
			jmiAddStampForPublicRelease.setText(StampStrings.FOR_PUBLIC_RELEASE);
		}
		return jmiAddStampForPublicRelease;
	}

	/**
	 * This method initializes jmiAddStampNotApproved
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampNotApproved() {
		if (jmiAddStampNotApproved == null) {
			jmiAddStampNotApproved = new JMenuItem();
			jmiAddStampNotApproved.setText(StampStrings.NOT_APPROVED);
		}
		return jmiAddStampNotApproved;
	}

	/**
	 * This method initializes jmiAddStampNotForPublicRelease
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampNotForPublicRelease() {
		if (jmiAddStampNotForPublicRelease == null) {
			jmiAddStampNotForPublicRelease = new JMenuItem();
			jmiAddStampNotForPublicRelease.setText(StampStrings.NOT_FOR_PUBLIC_RELEASE);
		}
		return jmiAddStampNotForPublicRelease;
	}

	/**
	 * This method initializes jmiAddStampSold
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampSold() {
		if (jmiAddStampSold == null) {
			jmiAddStampSold = new JMenuItem();
			jmiAddStampSold.setText(StampStrings.SOLD);
		}
		return jmiAddStampSold;
	}

	/**
	 * This method initializes jmiAddStampTopSecret
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiAddStampTopSecret() {
		if (jmiAddStampTopSecret == null) {
			jmiAddStampTopSecret = new JMenuItem();
			jmiAddStampTopSecret.setText(StampStrings.TOP_SECRET);
		}
		return jmiAddStampTopSecret;
	}

	public JMenuItem getJmiAddStampInformationOnly() {
		if (jmiAddStampInformationOnly == null) {
			// The last four stamp items pass their label through the JMenuItem constructor instead
			// of calling setText. The result is the same labelled item.
			jmiAddStampInformationOnly = new JMenuItem(StampStrings.INFORMATION_ONLY);
		}
		return jmiAddStampInformationOnly;
	}

	public JMenuItem getJmiAddStampPreliminaryResults() {
		if (jmiAddStampPreliminaryResults == null) {
			jmiAddStampPreliminaryResults = new JMenuItem(StampStrings.PRELIMINARY_RESULTS);
		}
		return jmiAddStampPreliminaryResults;
	}

	public JMenuItem getJmiAddStampVoid() {
		if (jmiAddStampVoid == null) {
			jmiAddStampVoid = new JMenuItem(StampStrings.VOID);
		}
		return jmiAddStampVoid;
	}

	public JMenuItem getJmiAddStampCompleted() {
		if (jmiAddStampCompleted == null) {
			jmiAddStampCompleted = new JMenuItem(StampStrings.COMPLETED);
		}
		return jmiAddStampCompleted;
	}

	/**
	 * This builds the stamp menu on first request, pulling each item through its own lazy getter.
	 * The add order is the order the entries appear in the menu.
	 */
	public JPopupMenu getJmAddStamps() {
		if (jmAddStamps == null) {
			jmAddStamps = new JPopupMenu();
			jmAddStamps.add(getJmiAddStampAsIs());
			jmAddStamps.add(getJmiAddStampApproved());
			jmAddStamps.add(getJmiAddStampCompleted());
			jmAddStamps.add(getJmiAddStampConfidential());
			jmAddStamps.add(getJmiAddStampDepartmental());
			jmAddStamps.add(getJmiAddStampDraft());
			jmAddStamps.add(getJmiAddStampExperimental());
			jmAddStamps.add(getJmiAddStampExpired());
			jmAddStamps.add(getJmiAddStampFinal());
			jmAddStamps.add(getJmiAddStampForComment());
			jmAddStamps.add(getJmiAddStampForPublicRelease());
			jmAddStamps.add(getJmiAddStampInformationOnly());
			jmAddStamps.add(getJmiAddStampNotApproved());
			jmAddStamps.add(getJmiAddStampNotForPublicRelease());
			jmAddStamps.add(getJmiAddStampPreliminaryResults());
			jmAddStamps.add(getJmiAddStampSold());
			jmAddStamps.add(getJmiAddStampTopSecret());
			jmAddStamps.add(getJmiAddStampVoid());
		}
		return jmAddStamps;
	}

	/**
	 * The text markup toggles set their icon before their name and tooltip. Otherwise they follow
	 * the same lazy, listener-registering pattern as the shape buttons.
	 */
	public JToggleButton getjbTextHighlight() {
		if (jbTextHighlight == null) {
			jbTextHighlight = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbTextHighlight.setIcon(IconLoader.getIcon("/images/texthigh24.png")); //$NON-NLS-1$
			jbTextHighlight.setName(Messages.translator.getString("HighlightText")); //$NON-NLS-1$
			jbTextHighlight.setToolTipText(Messages.translator.getString("HighlightText")); //$NON-NLS-1$
			jbTextHighlight.addMouseListener(this);
		}
		return jbTextHighlight;
	}

	public JToggleButton getjbTextUnderline() {
		if (jbTextUnderline == null) {
			jbTextUnderline = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbTextUnderline.setIcon(IconLoader.getIcon("/images/textunder24.png")); //$NON-NLS-1$
			jbTextUnderline.setName(Messages.translator.getString("UnderlineText")); //$NON-NLS-1$
			jbTextUnderline.setToolTipText(Messages.translator.getString("UnderlineText")); //$NON-NLS-1$
			jbTextUnderline.addMouseListener(this);
		}
		return jbTextUnderline;
	}

	public JToggleButton getjbTextCrossout() {
		if (jbTextCrossout == null) {
			jbTextCrossout = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbTextCrossout.setIcon(IconLoader.getIcon("/images/textcross24.png")); //$NON-NLS-1$
			jbTextCrossout.setName(Messages.translator.getString("CrossOutText")); //$NON-NLS-1$
			jbTextCrossout.setToolTipText(Messages.translator.getString("CrossOutText")); //$NON-NLS-1$
			jbTextCrossout.addMouseListener(this);
		}
		return jbTextCrossout;
	}

	public JToggleButton getjbTextSquiggly() {
		if (jbTextSquiggly == null) {
			jbTextSquiggly = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbTextSquiggly.setIcon(IconLoader.getIcon("/images/textsquiggly24.png")); //$NON-NLS-1$
			jbTextSquiggly.setName(Messages.translator.getString("SquigglyUnderlineText")); //$NON-NLS-1$
			jbTextSquiggly.setToolTipText(Messages.translator.getString("SquigglyUnderlineText")); //$NON-NLS-1$
			jbTextSquiggly.addMouseListener(this);
		}
		return jbTextSquiggly;
	}

	public JToggleButton getjbTextReplacement() {
		if (jbTextReplacement == null) {
			jbTextReplacement = new ToolbarToggleButton(TEXT_BUTTON_SIZE);
			jbTextReplacement.setIcon(IconLoader.getIcon("/images/textreplacement24.png")); //$NON-NLS-1$
			jbTextReplacement.setName(Messages.translator.getString("ReplaceText")); //$NON-NLS-1$
			jbTextReplacement.setToolTipText(Messages.translator.getString("ReplaceText")); //$NON-NLS-1$
			jbTextReplacement.addMouseListener(this);
		}
		return jbTextReplacement;
	}

	/**
	 * The area highlighter uses the default toggle size, although it sits in the text markup
	 * group.
	 */
	public JToggleButton getjbHighlight() {
		if (jbHighlight == null) {
			jbHighlight = new ToolbarToggleButton();
			jbHighlight.setIcon(IconLoader.getIcon("/images/highlight24.png")); //$NON-NLS-1$
			jbHighlight.setName(Messages.translator.getString("AreaHighlighter")); //$NON-NLS-1$
			jbHighlight.setToolTipText(Messages.translator.getString("AreaHighlighter")); //$NON-NLS-1$
			jbHighlight.addMouseListener(this);
		}
		return jbHighlight;
	}

	public JSeparator gettsSeparator3() {
		if (tsSeparator3 == null) {
			tsSeparator3 = new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE);
		}
		return tsSeparator3;
	}

	/**
	 * The signature field toggle is added to the toolbar without a mouse listener, so it has no
	 * tool properties popup.
	 */
	public JToggleButton getjbCreateSignField() {
		if (jbCreateSignField == null) {
			jbCreateSignField = new ToolbarToggleButton();
			jbCreateSignField.setIcon(IconLoader.getIcon("/images/sign24.png")); //$NON-NLS-1$
			jbCreateSignField.setName(Messages.translator.getString("AddSignatureField")); //$NON-NLS-1$
			jbCreateSignField.setToolTipText(Messages.translator.getString("AddSignatureField")); //$NON-NLS-1$
		}
		return jbCreateSignField;
	}

	/**
	 * A DropDownButton is stored in a ToolbarButton field, which means DropDownButton is a
	 * ToolbarButton subtype. It has no mouse listener, so popup clicks on it do nothing here.
	 */
	public JButton getjbAttachFile() {
		if (jbAttachFile == null) {
			jbAttachFile = new DropDownButton();
			jbAttachFile.setName(Messages.translator.getString("AttachFile")); //$NON-NLS-1$
			jbAttachFile.setToolTipText(Messages.translator.getString("AttachFile")); //$NON-NLS-1$

			// Like the stamp icon, this is loaded straight from the classpath. It fails at
			// construction if the image resource is absent.
			jbAttachFile.setIcon(new ImageIcon(getClass().getResource("/images/attach24.png"))); //$NON-NLS-1$
		}
		return jbAttachFile;
	}

	public JSeparator gettsSeparator2() {
		if (tsSeparator2 == null) {
			tsSeparator2 = new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE);
		}
		return tsSeparator2;
	}

	/**
	 * The popup holds exactly two entries, properties and the sticky checkbox. Both are reused on
	 * every showing rather than rebuilt.
	 */
	public JPopupMenu getJpmToolProperties() {
		if (jpmToolProperties == null) {
			jpmToolProperties = new JPopupMenu();
			jpmToolProperties.add(getJmiToolProperties());
			jpmToolProperties.add(getJcbmToolSticky());
		}
		return jpmToolProperties;
	}

	/**
	 * This method initializes jmiToolProperties
	 * 
	 * @return JMenuItem
	 */
	public JMenuItem getJmiToolProperties() {
		if (jmiToolProperties == null) {
			// The item's action command is left unset here. showToolMenu assigns it each time the
			// menu opens.
			jmiToolProperties = new JMenuItem(Resources.translator.getString("ToolProperties"));
		}
		return jmiToolProperties;
	}

	/**
	 * This method initializes jcbmToolSticky
	 * 
	 * @return JCheckBoxMenuItem
	 */
	public JMenuItem getJcbmToolSticky() {
		if (jcbmToolSticky == null) {
			// The field is a JCheckBoxMenuItem but the getter returns JMenuItem. Callers can still
			// call setSelected, which JMenuItem inherits.
			jcbmToolSticky = new JCheckBoxMenuItem(Resources.translator.getString("ToolSelectionSticky")); //$NON-NLS-1$
		}
		return jcbmToolSticky;
	}

	/**
	 * Plain clicks, enter and exit are ignored. Only popup triggers in press and release matter to
	 * this listener.
	 */
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Both press and release check isPopupTrigger because Swing platforms differ on which of the
	 * two events carries the popup trigger. Checking both makes the menu appear on either kind.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			showToolMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showToolMenu(e);
	}

	/**
	 * This turns a popup click on a tool button into a menu whose item commands name that tool.
	 * For example, a button whose action command is "Circle" yields "ToolPropertiesCircle" and
	 * "ToolStickyCircle", and the menu's listeners can then tell the tool apart.
	 */
	private void showToolMenu(MouseEvent e) {
		// The cast holds because only AbstractButton instances register this listener in the shown
		// getters.
		AbstractButton btn = (AbstractButton) e.getSource();
		// The action command is whatever the button currently holds; this class never sets it on
		// the buttons.
		String actionName = btn.getActionCommand();
		getJmiToolProperties().setActionCommand("ToolProperties" + actionName); //$NON-NLS-1$
		// The sticky checkbox is forced visible on every showing, so it appears whatever its
		// visibility was before.
		getJcbmToolSticky().setVisible(true);
		getJcbmToolSticky().setActionCommand("ToolSticky" + actionName); //$NON-NLS-1$
		// The checkbox is preset from the tool's current sticky flag, so opening the menu reflects
		// the live setting instead of the last state the shared item held.
		getJcbmToolSticky().setSelected(isToolSticky(actionName));
		// Event coordinates are relative to the button, so the button's own offset is added to
		// place the menu in the parent's coordinate space. For example, a button at x=64 clicked
		// at x=10 opens the menu at x=74 in its parent.
		getJpmToolProperties().show(btn.getParent(), btn.getX() + e.getX(), btn.getY() + e.getY());
	}

	/**
	 * This maps an action name to the static sticky flag of the matching settings tool class. Any
	 * name not listed returns false, so the checkbox opens unchecked.
	 */
	private boolean isToolSticky(String actionName) {
		// The shape, note, stamp and measurement names are tested with == against string literals.
		// The text markup names further down are tested with equals.
		if (actionName == "Circle"){ //$NON-NLS-1$
			return CircleTool.isToolSticky();
		}
		else if (actionName == "Square") { //$NON-NLS-1$
			return SquareTool.isToolSticky();
		} else if (actionName == "AreaHighlight") { //$NON-NLS-1$
			return AreaHighlightTool.isToolSticky();
		} else if (actionName == "Pencil"){ //$NON-NLS-1$
			return PencilTool.isToolSticky();
		} else if (actionName == "Stamp" || actionName == "RubberStamp") {
			return RubberStampTool.isToolSticky();
		}  else if (actionName == "FreeText") { //$NON-NLS-1$
			return FreeTextTool.isToolSticky();
		} else if (actionName == "Callout" ){ //$NON-NLS-1$
			return CalloutTool.isToolSticky();
		} else if (actionName == "TypeWriter"){ //$NON-NLS-1$
			return TypewriterTool.isToolSticky();
		} else if (actionName == "Note") { //$NON-NLS-1$
			return StickyNoteTool.isToolSticky();
		} else if (actionName == "Line"){ //$NON-NLS-1$
			return LineTool.isToolSticky();
		} else if (actionName == "Arrow"){ //$NON-NLS-1$
			return ArrowTool.isToolSticky();
		} else if (actionName == "Distance"){ //$NON-NLS-1$
			return DistanceTool.isToolSticky();
		} else if (actionName == "Polygon"){ //$NON-NLS-1$
			return PolygonTool.isToolSticky();
		} else if (actionName == "Cloud"){ //$NON-NLS-1$
			return CloudTool.isToolSticky();
		} else if (actionName == "Area"){ //$NON-NLS-1$
			return AreaTool.isToolSticky();
		} else if (actionName == "Polyline"){ //$NON-NLS-1$
			return PolylineTool.isToolSticky();
		} else if (actionName == "Perimeter"){ //$NON-NLS-1$
			return PerimeterTool.isToolSticky();
		} else if(actionName.equals("Highlight")) { //$NON-NLS-1$
			return TextMarkupTools.isHighlightSticky();
		} else if(actionName.equals("Underline")) { //$NON-NLS-1$
			return TextMarkupTools.isUnderlineSticky();
		} else if(actionName.equals("StrikeOut")) { //$NON-NLS-1$
			return TextMarkupTools.isCrossoutSticky();
		} else if(actionName.equals("Squiggly")) { //$NON-NLS-1$
			return TextMarkupTools.isSquigglySticky();
		} else if(actionName.equals("StrikeOutTextEdit")) { //$NON-NLS-1$
			return TextMarkupTools.isReplacementSticky();
		} else if(actionName.equals("Caret")) { //$NON-NLS-1$
			return CaretTool.isToolSticky();
		}
		// Tools without a mapping, such as sound or link, never reach here through the popup,
		// since their buttons register no listener. Any other name falls through to false.
		return false;
	}

}
