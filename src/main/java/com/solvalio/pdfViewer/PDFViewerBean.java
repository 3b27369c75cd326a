/*
 * Shows a PDF document in a Swing panel as one component per page inside a scroll pane, framed by
 * toolbars, a side card panel (thumbnails, bookmarks, layers, attachments, signatures) and a
 * comment pane below. Loading runs loadPDF, then DocumentLoader, then setDocument, then
 * applyDocument on the event thread, which resets viewer state, rebuilds the page views and
 * panels, and applies the layout, zoom and first page. The current page number exists only as the
 * toolbar page field's text: scroll listeners rewrite it unless scrollSyncEnabled is false, and
 * getPageNumber parses it back. The zoom is scale2D in percent, mirrored in the magnify combo box.
 * Moves are recorded as SavedLocation entries only while historyEnabled is true, so internal moves
 * switch it off and on around themselves.
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PasswordDialog;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.IAnnotationManager;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.WidgetHandler;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.annotations.ui.ComponentRegistry;
import com.solvalio.pdf.annotations.ui.AnnotationSelectionManager;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.common.DefaultEmailHandler;
import com.solvalio.pdf.util.DocumentOptions;
import com.solvalio.pdf.util.ExtensionFilter;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.common.JavaScriptEnabler;
import com.solvalio.pdf.common.PendingDocument;
import com.solvalio.pdf.common.ToolChestSplit;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.common.SubmitProgress;
import com.solvalio.pdf.util.ViewerUtils;
import com.solvalio.pdf.common.PageGridLayout;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.common.ProgressDialog;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormSubmitter;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.javascript.JavaScriptHandler;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.viewer.ContentRootPane;
import com.solvalio.pdf.viewer.LoupeTool;
import com.solvalio.pdf.viewer.PanZoomTool;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdf.viewer.PostLoadTask;
import com.solvalio.pdf.view.TextSelectionTool;
import com.solvalio.pdf.viewer.MagRectTool;
import com.solvalio.pdf.viewer.SplitPane;
import com.solvalio.pdf.viewer.DefaultSnapshotHandler;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.viewer.TextSearcher;
import com.solvalio.pdf.viewer.SnapshotTool;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.ISubmitActionEmailHandler;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.actions.LaunchAction;
import com.solvalio.pdfViewer.actions.NamedAction;
import com.solvalio.pdfViewer.actions.ResetForm;
import com.solvalio.pdfViewer.actions.SetOCGState;
import com.solvalio.pdfViewer.actions.SubmitFormAction;
import com.solvalio.pdfViewer.actions.URLAction;
import com.solvalio.pdfViewer.contextmenus.PageViewContextMenu;
import com.solvalio.pdfViewer.contextmenus.TextSelectionContextMenu;
import com.solvalio.pdfViewer.document.AbstractPage;
import com.solvalio.pdfViewer.document.BaseDocument;
import com.solvalio.pdfViewer.document.DocumentLoader;
import com.solvalio.pdfViewer.document.EmbeddedFileOpener;
import com.solvalio.pdfViewer.document.DocumentPageable;
import com.solvalio.pdfViewer.pagelayout.ContinuousViewMode;
import com.solvalio.pdfViewer.pagelayout.CoverPairLayout;
import com.solvalio.pdfViewer.pagelayout.PairedFlowLayout;
import com.solvalio.pdfViewer.pagelayout.FacingPageMode;
import com.solvalio.pdfViewer.pagelayout.PageViewMode;
import com.solvalio.pdfViewer.pagelayout.SinglePageMode;
import com.solvalio.pdfViewer.pagelayout.MarginCardLayout;
import com.solvalio.pdfViewer.pagelayout.PairPageLayout;
import com.solvalio.pdfViewer.pagelayout.CoverPageMode;
import com.solvalio.pdfViewer.pagelayout.CoverPageLayout;
import com.solvalio.pdfViewer.pagelayout.FacingContinuousMode;
import com.solvalio.pdfViewer.pagelayout.CoverContinuousMode;
import com.solvalio.pdfViewer.history.HistoryListener;
import com.solvalio.pdfViewer.history.LocationHistory;
import com.solvalio.pdfViewer.history.impl.ExactLocation;
import com.solvalio.pdfViewer.history.impl.HistoryDebugWindow;
import com.solvalio.pdfViewer.history.impl.LocationHistoryImpl;
import com.solvalio.pdfViewer.history.impl.SavedLocation;
import com.solvalio.pdfViewer.render.RenderCache;
import com.solvalio.pdfViewer.panels.AttachmentPanel;
import com.solvalio.pdfViewer.panels.BookmarkPanel;
import com.solvalio.pdfViewer.panels.CommentPanel;
import com.solvalio.pdfViewer.panels.LayerPanel;
import com.solvalio.pdfViewer.panels.PageViewPanel;
import com.solvalio.pdfViewer.panels.SignaturePanel;
import com.solvalio.pdfViewer.panels.ThumbnailPanel;
import com.solvalio.pdfViewer.panels.bookmarks.AttachmentPane;
import com.solvalio.pdfViewer.panels.bookmarks.LayerPane;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkViewPanel;
import com.solvalio.pdfViewer.panels.bookmarks.SignaturePane;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbnailPane;
import com.solvalio.pdfViewer.panels.bookmarks.EmbeddedFileHandler;
import com.solvalio.pdfViewer.panels.bookmarks.CommentTreePanel;
import com.solvalio.pdfViewer.panels.bookmarks.ActionHandler;
import com.solvalio.pdfViewer.panels.bookmarks.PanelItem;
import com.solvalio.pdfViewer.panels.bookmarks.PageViewPanelImpl;
import com.solvalio.debug.DebugLog;
import com.solvalio.license.KeyRequester;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.AccessControlException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

/**
 * <b>PDFViewerBean</b> is a bean that displays the contents of a PDF document.
 */
public class PDFViewerBean extends JPanel implements KeyListener, ActionListener, IPassword, IDocumentListener, IPDFActionHandler, IPDFOpener {
	/**
	 * getVersion returns this text when DebugLog.isDemo() is false and the demo text below
	 * otherwise; the same choice is passed to FormSubmitter.submit when a form is submitted.
	 */
	private static final String versionText = "jPDFViewer v2014R1.01"; //$NON-NLS-1$
	private static final String demoVersionText = "jPDFViewer v2014R1.01 - Demo Version";   //$NON-NLS-1$
	
	/**
	 * Created on first use by getAnnotationManager, which addPageViews calls before any page view
	 * exists; the hide/show branch of handleAction reads this field directly rather than through
	 * the getter.
	 */
	protected AnnotationSelectionManager annotationManager;
	/**
	 * Null while no document is shown; most methods test it before touching pages, and
	 * applyDocument replaces it on every load.
	 */
	private IPDFDocument document;
	/**
	 * Starts as this viewer, whose openFile(PDFViewerBean) shows a file dialog; openFile() always
	 * delegates here, so setPDFOpener can replace the whole open flow.
	 */
	private IPDFOpener pdfOpener;
	protected JScrollPane scrollPane;
	/**
	 * While false, adjustmentValueChanged ignores scroll bar events. setPage, scrollToPage,
	 * scrollToLocation and applyScale clear it around programmatic scrolling, so intermediate
	 * scroll values cannot rewrite the page field to a neighbouring page.
	 */
	private boolean scrollSyncEnabled = true;
	/**
	 * Vertical split: the top holds leftSplitPane and the bottom holds the comment panel.
	 */
	protected SplitPane outerSplitPane;
	/**
	 * Horizontal split: cardPanel on the left and the page scroll pane on the right; its divider
	 * position is watched by dividerListener.
	 */
	private  SplitPane leftSplitPane;
	private LayerPane layerPanel;
	protected BookmarkViewPanel bookmarkPanel;
	/**
	 * Hidden until setSplitVisible(true); holds the tab buttons that pick which card of cardPanel
	 * is shown.
	 */
	protected SplitSidebar sideToolbar;
	/**
	 * applyDocument replaces it with a fresh instance for each document, so back/forward never
	 * crosses into the previous document's entries; getLocationHistory also creates one lazily.
	 */
	private LocationHistoryImpl locationHistory;
	/**
	 * CardLayout holder for the side panes, registered under the names "Pages", "Bookmarks",
	 * "Layers", "Attachments" and "Signatures".
	 */
	protected JPanel cardPanel;

	//views stuff
	private PDFToolbar toolbar = null;
	/**
	 * Nested inside the main toolbar by the constructor; created through the overridable
	 * createSelectToolbar and initSelectToolbarListeners.
	 */
	protected SelectToolbar selectToolbar = null;
	protected JPopupMenu popupMenu;
	/**
	 * Used by the print button and the Print named action; setPrintSettings stores a new
	 * PrintSettings built from the argument instead of the caller's object.
	 */
	private PrintSettings printSettings = new PrintSettings(true,true,false,false);

	/**
	 * Side panes built by the constructor; each close button is wired to actionPerformed by
	 * initPaneCloseButtons.
	 */
	protected ThumbnailPane thumbnailPanel;
	protected CommentTreePanel commentPanel;
	protected AttachmentPane attachmentPanel;
	protected PageViewPanel pageViewPanel;
	protected SignaturePane signaturePanel;
	

	/**
	 * Its content pane holds exactly one page view per document page, in page order, so component
	 * index i is page i + 1; its glass pane hosts the interactive tools.
	 */
	protected JRootPane pageRootPane;

	/**
	 * Button group for the toggle toolbar buttons
	 */
	protected ButtonGroup toolbarButtonGroup;

	/**
	 * Page Rotation in Degrees
	 */
	private int rotation = 0;

	/**
	 * Indicates the Inverted Colors mode of the viewer, <b>true</b> if colors
	 * are inverted, <b>false</b> if not.
	 */
	protected boolean invertColors = false;

	/**
	 * Viewer drag point used to move the viewer visible region when dragging
	 * with the hand.
	 */
	private Point dragPoint;

	/**
	 * Both cursors use hot spot (5, 0). This one is the idle cursor over pages; handGrabCursor
	 * replaces it while button 1 is held in mouseEvent.
	 */
	private static final Cursor handCursor = IconLoader.createCursor("/images/hand.gif", new Point( //$NON-NLS-1$
			5, 0)); 
	private static final Cursor handGrabCursor = IconLoader.createCursor("/images/hand_grab.gif", new Point( //$NON-NLS-1$
			5, 0));

	/**
	 * The password handler to use. Default is <b>this</b> viewer.
	 */
	private IPassword passwordHandler;

	/**
	 * Cache of rendered images currently in use
	 */
	protected final RenderCache renderCache = new RenderCache();

	/**
	 * Gap between page components
	 */
	private static final int pageGap = 5;

	/**
	 * default page margin
	 */
	private static final int pageMargin = 5;

	//command strings
	private static final String printCommand = "print"; //$NON-NLS-1$
	/**
	 * actionPerformed compares action commands with ==, which matches only because these same
	 * constant objects are handed to setActionCommand in getToolbar and
	 * initSelectToolbarListeners.
	 */
	private static final String openCommand = "open"; //$NON-NLS-1$
	private static final String magnifyLessCommand = "magless"; //$NON-NLS-1$
	private static final String magnifyMoreCommand = "magmore"; //$NON-NLS-1$
	private static final String magnifyRectCommand = "magrect"; //$NON-NLS-1$
	private static final String setPageCommand = "setpage"; //$NON-NLS-1$
	private static final String pageDownCommand = "pagemore"; //$NON-NLS-1$
	private static final String pageUpCommand = "pageless"; //$NON-NLS-1$
	private static final String pageLastCommand = "pagelast"; //$NON-NLS-1$
	private static final String pageFirstCommand = "pagefirst"; //$NON-NLS-1$
	private static final String previousViewCommand = "prevview"; //$NON-NLS-1$
	private static final String nextViewCommand = "nextview"; //$NON-NLS-1$
	private static final String rotateCcwCommand = "rotateccw"; //$NON-NLS-1$
	private static final String rotateCwCommand = "rotatecw"; //$NON-NLS-1$
	private static final String searchTextCommand = "searchtext"; //$NON-NLS-1$
	private static final String snapshotCommand = "snapshot"; //$NON-NLS-1$
	private static final String loupeCommand = "loupe"; //$NON-NLS-1$
	private static final String panAndZoomCommand = "panandzoom"; //$NON-NLS-1$
	/**
	 * Protected so that subclasses overriding initSelectToolbarListeners can register the same
	 * command objects and still match the identity tests in actionPerformed.
	 */
	protected static final String startSelectCommand = "StartSelect"; //$NON-NLS-1$
	protected static final String stopSelectCommand = "StopSelect"; //$NON-NLS-1$
	/**
	 * Set on every layer check box built by updateLayerCheckboxes; actionPerformed routes it to
	 * layerCheckboxChanged.
	 */
	private static final String layerChangedCommand = "layerchanged"; //$NON-NLS-1$

	/**
	 * Gate read by saveHistory. setHistoryEnabled is a plain setter rather than a counter, so when
	 * disable/enable pairs nest, the inner enable already turns recording back on.
	 */
	private boolean historyEnabled = true;

	/* Layers */
	private static final String layerKey = "Layer"; //$NON-NLS-1$

	/**
	 * Current scale
	 */
	private double scale2D;

	/**
	 * Form Fields Highlight, <b>true</b> = highlighted, <b>false</b> = not
	 */
	private boolean fieldsHighlight = true;

	/**
	 * Constant used to describe how the viewer should handle the view split.
	 * Setting the split policy to SPLITPOLICY_USEDOCUMENTPAGEMODE will cause
	 * the viewer to respect the page mode of the loaded documents, which is the
	 * default behaviour. Setting the split policy to
	 * SPLITPOLICY_NEVER_VISIBLE, will cause the viewer to ignore the page mode
	 * set in the document and never display the split view.
	 */
	public static final int SPLITPOLICY_USEDOCUMENTPAGEMODE = 0;
	/**
	 * With this policy applyInitialPageMode hides the side toolbar and closes the panes whatever
	 * page mode the document asks for; setSplitPolicy reapplies the policy at once.
	 */
	public static final int SPLITPOLICY_NEVER_VISIBLE = 1;
	private int splitPolicy = SPLITPOLICY_USEDOCUMENTPAGEMODE;

	/**
	 * Created on first use by startTextSearch; applyDocument passes the new document to it only if
	 * it already exists.
	 */
	private TextSearcher textSearcher;

	/**
	 * The select text tool, initialized the first time it is used
	 */
	protected TextSelectionTool selectTextTool;

	/**
	 * The magnify rectangle tool, initialized the first time it is used
	 */
	protected MagRectTool magRectTool;
	
	/**
	 * The loupe tool, initialized the first time it is used
	 */
	private LoupeTool loupeTool;
	
	/**
	 * The pan and zoom on page mode, initialized the first time it is used
	 */
	private PanZoomTool panZoomTool;

	/**
	 * Passed to every new page view and to addAnnotations/appendAnnotations, so annotations added
	 * later follow the current setting.
	 */
	protected boolean commentComponentsVisible = true;

	/**
	 * Starts as DefaultSnapshotHandler; takeSnapshot gives it to each new SnapshotTool.
	 */
	private ISnapshotHandler snapshotHandler;

	/**
	 * Supplies the page mode, page layout and magnification used when the document names none, or
	 * in place of the document's own values when the matching override flag is set.
	 */
	private InitialViewSettings initialViewSettings = new InitialViewSettings();

	/**
	 * Applied to each document in applyDocument, so a watermark set now only shows from the next
	 * document set on.
	 */
	private IWatermark watermark = null;
	/**
	 * Passed to FormSubmitter.submit for every submit-form action; starts as DefaultEmailHandler.
	 */
	private ISubmitActionEmailHandler submitEmailHandler;
	protected WidgetHandler widgetHandler;
	/**
	 * Raw list of HistoryListener; the constructor creates it and registers the internal
	 * historyListener first, which keeps the previous/next view buttons up to date.
	 */
	protected List historyListeners;
	
	/**
	 * Magnification and scale constants
	 */
	public static final int ZOOMMODE_NORMAL = 0;
	/**
	 * Fit modes recompute the scale from the viewport whenever the component is resized, the page
	 * changes size, the view is rotated or the layout changes.
	 */
	public static final int ZOOMMODE_FITPAGE = 1;
	public static final int ZOOMMODE_FITWIDTH = 2;
	/**
	 * Starts in fit-width mode, so the first document fills the viewport width unless its initial
	 * view says otherwise.
	 */
	private int zoomMode = ZOOMMODE_FITWIDTH;
	/**
	 * Commands for the actual-size, fit-page and fit-width buttons, also listed as
	 * loupe-compatible commands in getLoupeTool.
	 */
	private static final String actualSizeCommand = "actualsize"; //$NON-NLS-1$
	private static final String fitPageCommand = "fitpage"; //$NON-NLS-1$
	private static final String fitWidthCommand = "fitwidth"; //$NON-NLS-1$

	/**
	 * Both parses the combo text in itemStateChanged and formats scales written into the combo by
	 * applyMagnification; formatting keeps at most one decimal, so a scale of 133.33 is shown as
	 * "133.3".
	 */
	private static final DecimalFormat zoomFormat = new DecimalFormat("##.#"); //$NON-NLS-1$

	/**
	 * Page layout mode constants
	 */
	public static final int PAGEMODE_CONTINUOUS = 0;
	/**
	 * Values returned by pageLayout.getMode(); single page, facing and cover are the paged modes
	 * whose inactive page views are kept hidden.
	 */
	public static final int PAGEMODE_SINGLEPAGE = 1;
	public static final int PAGEMODE_FACING = 2;
	public static final int PAGEMODE_FACING_CONTINUOUS = 3;
	public static final int PAGEMODE_COVER = 4;
	public static final int PAGEMODE_COVER_CONTINUOUS = 5;

	// In paged modes, make sure a fast wheel scroll doesn't jump more than one page at a time
	private boolean wheelScrollLocked = false;
	/**
	 * One-shot (setRepeats(false) in the constructor) 150 ms timer that clears wheelScrollLocked;
	 * mouseWheelEvent starts it after turning or reaching a page edge, so a burst of wheel ticks
	 * turns at most one page.
	 */
	private Timer wheelTimer = new Timer(150, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			wheelScrollLocked = false;
		}
	});

	/**
	 * Strategy object for the current page mode: finds the page at a y position, computes fit
	 * scales, gives page steps and scrolls to pages; setPageMode replaces it together with the
	 * content pane's layout manager.
	 */
	private PageViewMode pageLayout = new ContinuousViewMode();
	
	/**
	 * When true, addPageViews leaves annotation loading to PostLoadTask after the document is
	 * shown; when false, annotations and the comment tree are loaded at once.
	 */
	private boolean incrementalLoad = true;
	
	static {
		// Runs once when the class loads and configures JavaScriptSettings through static calls,
		// so every viewer instance shares these settings.
		JavaScriptSettings.setJSEnabler(new JavaScriptEnabler());
		JavaScriptSettings.setAllowPopups(true);
		JavaScriptSettings.setSilenceErrors(false);
	}

	/**
	 * Lets changeScaleAtPoint apply any scale change and then move the viewport so the point under
	 * the pointer stays in place.
	 */
	protected interface WheelZoomCallback {
		void setScaleStep(int direction);
	}

	/**
	 * applyMagnification disables this wrapper while it writes to the combo box; otherwise
	 * selecting the item would call itemStateChanged, then setScale2D, then applyMagnification
	 * again.
	 */
	private class ZoomComboListener implements ItemListener {
		private boolean enabled = true;

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (enabled)
				PDFViewerBean.this.itemStateChanged(e);
		}

		public void setListenerEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	private ZoomComboListener zoomComboListener = new ZoomComboListener();

	/**
	 * Read-only attachment handling for the attachment pane: files can be opened or saved, but
	 * nothing can be dropped or edited.
	 */
	private class EmbeddedFileActions implements EmbeddedFileHandler {

		@Override
		public void openEmbeddedFile(IEmbeddedFile embeddedFile) {
			// Hands the embedded file and this viewer to EmbeddedFileOpener, so an embedded PDF
			// can be opened through this viewer.
			EmbeddedFileOpener.open(embeddedFile, PDFViewerBean.this);
		}

		@Override
		public boolean saveEmbeddedFile(IEmbeddedFile embeddedFile) {
			// Save the embedded file
			File fileToSave = FileDialogs.showSaveDialog((Component) PDFViewerBean.this, embeddedFile.getFileName(), true,
					FileDialogs.SAVE_MODE, (String[]) null, (String) null);
			// Null means the user cancelled the save dialog, reported as false.
			if (fileToSave != null) {
				try {
					embeddedFile.saveFile(fileToSave);
					return true;
				} catch (Throwable t) {
					showError("Error saving file", t); //$NON-NLS-1$
					return false;
				}
			}
			return false;
		}

		@Override
		public boolean acceptsFile(File f) {
			// Returning false here and in acceptsItem refuses every dropped file or panel item.
			return false;
		}

		@Override
		public boolean acceptsItem(PanelItem panelItem) {
			return false;
		}

		@Override
		public boolean isEditable() {
			return false;
		}
	}

	/**
	 * Registered on both scroll bars; forwards every change to adjustmentValueChanged, which keeps
	 * the page field in step with the view.
	 */
	private AdjustmentListener scrollListener = new AdjustmentListener() {
		public void adjustmentValueChanged(AdjustmentEvent e) {
			PDFViewerBean.this.adjustmentValueChanged(e);
		}
	};

	/**
	 * Added to the content pane and to every page view, so dragging anywhere over the pages pans
	 * the view.
	 */
	private MouseMotionAdapter dragListener = new MouseMotionAdapter() {
		public void mouseDragged(MouseEvent e) {
			PDFViewerBean.this.mouseEvent(e);
		}
	};

	/**
	 * Watches leftSplitPane's divider location; propertyChange closes the left pane when it is
	 * dragged close to the edge.
	 */
	private PropertyChangeListener dividerListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			PDFViewerBean.this.propertyChange(evt);
		}
	};

	/**
	 * Press and release start and end the hand-drag pan in mouseEvent, and also carry popup
	 * triggers for the context menu.
	 */
	private MouseListener mouseListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			PDFViewerBean.this.mouseEvent(e);
		}

		public void mouseReleased(MouseEvent e) {
			PDFViewerBean.this.mouseEvent(e);
		}
	};

	/**
	 * Registered on pageRootPane; mouseWheelEvent decides between zooming, forwarding the wheel to
	 * the scroll pane and turning pages.
	 */
	private MouseWheelListener wheelListener = new MouseWheelListener() {

		public void mouseWheelMoved(MouseWheelEvent e) {
			PDFViewerBean.this.mouseWheelEvent(e);
		}

	};

	/**
	 * History is off while fit modes recompute the scale after a resize, so resizing the window
	 * never adds back/forward entries; it is set to true afterwards whatever it was before.
	 */
	private ComponentListener resizeListener = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
			setHistoryEnabled(false);
			PDFViewerBean.this.componentResized(e);
			setHistoryEnabled(true);
		}
	};

	/**
	 * Attached to every layer by updateLayerCheckboxes; a visibility change, from any source,
	 * re-renders all page views.
	 */
	private LayerListener layerListener = new LayerListener() {
		@Override
		public void stateChanged(Layer layer, boolean visible) {
			onLayerStateChanged(layer, visible);
		}
	};

	/**
	 * Returns a new bridge that passes a vector of actions to handleActions, one after another.
	 */
	protected BookmarkActionBridge createBookmarkSelectionListener() {
		return new BookmarkActionBridge();
	}

	/**
	 * Creates a new <b>PDFViewerBean</b> object.
	 */
	public PDFViewerBean() {
		// The viewer itself answers password requests (getPasswords) and open requests
		// (openFile(PDFViewerBean)) until other handlers are set.
		passwordHandler = this;
		pdfOpener = this;
		setLayout(new BorderLayout());
		setBorder(new LineBorder(Color.gray, 1));
		setPreferredSize(new Dimension(800, 600));

		// set up the page root pane
		pageRootPane = new ContentRootPane();
		// the root pane contains a JPanel as its content pane
		pageRootPane.getContentPane().setLayout(
				new PageGridLayout(0, pageMargin, pageGap));
		// The hand is the default cursor; the tool-mode property listener below swaps it for the
		// default cursor while a tool is active.
		pageRootPane.getContentPane().setCursor(handCursor);
		// The content pane gets the same listeners as each page view, so a drag started in the
		// gaps between pages also pans.
		pageRootPane.getContentPane().addMouseListener(mouseListener);

		pageRootPane.getContentPane().addMouseMotionListener(dragListener);
		// mouseEvent requests focus for the content pane on each button-1 press, so paging and
		// Home/End keys reach keyPressed.
		pageRootPane.getContentPane().addKeyListener(this);

		JPanel toolbarPane = new JPanel();
		toolbarPane.setLayout(new BorderLayout());

		// getSelectToolbar must run before the toolbar is placed, because its buttons are added to
		// the button group just below.
		getToolbar().add(getSelectToolbar());
		
		toolbarPane.add(getToolbar(), BorderLayout.NORTH);
		// The ButtonGroup makes the five tool toggles exclusive: selecting one deselects the
		// others.
		getToolbarButtonGroup().add(getToolbar().getJbMagRect());
		getToolbarButtonGroup().add(getSelectToolbar().getjbHand());
		getToolbarButtonGroup().add(getSelectToolbar().getjbSelect());
		getToolbarButtonGroup().add(getSelectToolbar().getJbSnapShot());
		getToolbarButtonGroup().add(getToolbar().getjbLoupe());

		add(toolbarPane, BorderLayout.NORTH);
		GlassPane glasspane = new GlassPane();

		// Tools draw on and take input from this glass pane; they reach it through getRootPane(),
		// which this class overrides to return pageRootPane.
		pageRootPane.setGlassPane(glasspane);

		sideToolbar = new SplitSidebar(this);
		sideToolbar.setVisible(false);
		add(sideToolbar, BorderLayout.WEST);

		// Create the Bookmark Panel
		cardPanel = new JPanel();
		CardLayout layout = new CardLayout();
		cardPanel.setLayout(layout);

		// The overridable factory's result is cast to ThumbnailPane, so an override must still
		// return that type.
		thumbnailPanel = (ThumbnailPane) createThumbPane();
		cardPanel.add(thumbnailPanel, "Pages"); //$NON-NLS-1$

		bookmarkPanel = createBookmarkPane();

		cardPanel.add(bookmarkPanel, "Bookmarks"); //$NON-NLS-1$

		// Each side pane gets sideToolbar and cardPanel, which must already exist, so these panes
		// are built only after both.
		layerPanel = new LayerPane(this, sideToolbar, cardPanel);
		
		cardPanel.add(layerPanel, "Layers"); //$NON-NLS-1$

		attachmentPanel = new AttachmentPane(new EmbeddedFileActions(), false, this, sideToolbar, cardPanel);
		
		cardPanel.add(attachmentPanel, "Attachments"); //$NON-NLS-1$

		// getSignaturePanel creates the pane through initSignaturePane on first use and sets the
		// field that initPaneCloseButtons reads later.
		cardPanel.add((SignaturePane) getSignaturePanel(), "Signatures"); //$NON-NLS-1$
		scrollPane = new JScrollPane(pageRootPane);

		// SIMPLE_SCROLL_MODE repaints the whole viewport on every scroll instead of copying
		// pixels.
		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		// Both bars feed the same listener; adjustmentValueChanged tells them apart by event
		// source.
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollListener);

		// A small minimum size lets the split dividers shrink the page area almost completely.
		scrollPane.setMinimumSize(new Dimension(25, 25));

		// The scroll pane's own size is what fit modes depend on, so its resize events (not the
		// bean's) trigger componentResized.
		scrollPane.addComponentListener(resizeListener);

		// AWT delivers wheel events to the nearest component with a wheel listener, so the scroll
		// pane no longer scrolls on its own; mouseWheelEvent forwards to its listeners itself.
		pageRootPane.addMouseWheelListener(wheelListener);

		leftSplitPane = new SplitPane(JSplitPane.HORIZONTAL_SPLIT);
		leftSplitPane.setLeftComponent(cardPanel);
		leftSplitPane.setRightComponent(scrollPane);
		// Resize weight 0 gives all extra width to the page area and keeps the side panel width
		// fixed.
		leftSplitPane.setResizeWeight(0);
		
		leftSplitPane.addPropertyChangeListener(SplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);
		outerSplitPane = new SplitPane(JSplitPane.VERTICAL_SPLIT);
		// initCommentPane hands outerSplitPane to the comment panel, so it must run after the
		// split pane is created and before it is used as the bottom component.
		initCommentPane();
		outerSplitPane.setLeftComponent(leftSplitPane);
		outerSplitPane.setRightComponent(commentPanel);
		// The top part (side panel and pages) receives three quarters of any extra height, the
		// comment pane one quarter.
		outerSplitPane.setResizeWeight(.75);

		// Both side areas start closed; applyInitialPageMode or setSplitOpen opens them once a
		// document arrives.
		leftSplitPane.setFirstOpen(false);
		outerSplitPane.setSecondOpen(false);
		add(outerSplitPane, BorderLayout.CENTER);

		snapshotHandler = new DefaultSnapshotHandler();
		submitEmailHandler = new DefaultEmailHandler();
		
		// Needs every pane field set, including signaturePanel and commentPanel created above.
		initPaneCloseButtons();
		wheelTimer.setRepeats(false);
		// PdfUtil.toBoolean treats the property value as a flag, defaulting to false; true means a
		// tool owns the mouse, so the hand cursor is dropped.
		addPropertyChangeListener(ViewerUtils.getToolModeProperty().toString(), new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (PdfUtil.toBoolean(evt.getNewValue(), false)) {
					// Change cursor to default
					pageRootPane.getContentPane().setCursor(Cursor.getDefaultCursor());
				} else {
					pageRootPane.getContentPane().setCursor(handCursor);
				}
			}
		});

		// historyListener is a field initializer, which runs before the constructor body, so it is
		// already non-null when registered here.
		historyListeners = new ArrayList();
		addHistoryListener(historyListener);

		// Opens HistoryDebugWindow only when the system property is exactly the string true.
		if ("true".equals(System.getProperty("solvalio.debug.locationhistory"))) { //$NON-NLS-1$ //$NON-NLS-2$
			new HistoryDebugWindow(this);
		}
	}

	/**
	 * Every left pane's close button sends "HideLeftPanes" and the comment pane's sends
	 * "HideAnnotPane"; actionPerformed's == tests still match because equal string literals are
	 * interned by Java.
	 */
	private void initPaneCloseButtons() {
		thumbnailPanel.getToolbar().getCloseButton().setActionCommand("HideLeftPanes"); //$NON-NLS-1$
		thumbnailPanel.getToolbar().getCloseButton().addActionListener(this);

		bookmarkPanel.getToolbar().getCloseButton().setActionCommand("HideLeftPanes"); //$NON-NLS-1$
		bookmarkPanel.getToolbar().getCloseButton().addActionListener(this);

		attachmentPanel.getToolbar().getCloseButton().setActionCommand("HideLeftPanes"); //$NON-NLS-1$
		attachmentPanel.getToolbar().getCloseButton().addActionListener(this);

		layerPanel.getToolbar().getCloseButton().setActionCommand("HideLeftPanes"); //$NON-NLS-1$
		layerPanel.getToolbar().getCloseButton().addActionListener(this);
		
		signaturePanel.getToolbar().getCloseButton().setActionCommand("HideLeftPanes"); //$NON-NLS-1$
		signaturePanel.getToolbar().getCloseButton().addActionListener(this);

		commentPanel.getToolbar().getCloseButton().setActionCommand("HideAnnotPane"); //$NON-NLS-1$
		commentPanel.getToolbar().getCloseButton().addActionListener(this);
	}

	/**
	 * Sets the <code>IPDFDocument</code> to view.
	 * 
	 * @param pdfDoc
	 *            the document to view
	 */
	public void setDocument(final IPDFDocument pdfDoc) {
		// Public entry that always follows the document's initial view settings.
		setDocument(pdfDoc, true);
	}

	/**
	 * Sets the document to view and optionally prevents the display from
	 * following the initial view in the document (ex: page mode and bookmark
	 * panel displays, page layout, initial page, etc.)
	 * 
	 * @param pdfDoc
	 * @param bRespectInitialView
	 *            set to <b>false</b> to prevent the display from following
	 *            initial view hints in the document
	 */
	protected void setDocument(final IPDFDocument pdfDoc, final boolean bRespectInitialView) {
		// Keep the UI updates on the EDT
		if (SwingUtilities.isEventDispatchThread()) {
			// Already on the event thread: applies directly, so callers on that thread see the new
			// document when this returns.
			applyDocument(pdfDoc, bRespectInitialView);
		} else {
			try {
				// Blocks the calling thread until the update is done; an InvocationTargetException
				// is unwrapped to its cause and everything is rethrown as a RuntimeException.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						applyDocument(pdfDoc, bRespectInitialView);
					}
				});
			} catch (Throwable t) {
				DebugLog.log(t);
				throw new RuntimeException(t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t);
			}
		}
	}
	
	/**
	 * Builds one page view per document page, in order, into the content pane; the annotation
	 * manager is reset to the new document first so views register with a clean selection state.
	 */
	private void addPageViews (IPDFDocument pdfDoc) {
		// set up the annotation manager
		((AnnotationSelectionManager) getAnnotationManager()).reset(pdfDoc);

		Container contentPane = pageRootPane.getContentPane();
		
		for (int i = 0; i < this.document.getPageCount(); ++i) {
			AnnotationContainer compo = createPageView(this.document.getIPage(i));

			// Each new view takes the current invert-colors setting, because setInvertColorsMode
			// only reaches views that already exist.
			compo.setInvertColorsMode(invertColors); // set colors

			compo.addMouseListener(mouseListener);
			compo.addMouseMotionListener(dragListener);
			contentPane.add(compo);
			// Eager loading: annotations are read now instead of by PostLoadTask.
			if (!incrementalLoad) {
				compo.loadAnnotations();
			}
			// In single, facing and cover modes every view starts hidden; pageLayout.showPage
			// later reveals only the current page or pair.
			if (pageLayout.getMode() == PAGEMODE_SINGLEPAGE
					|| pageLayout.getMode() == PAGEMODE_FACING
					|| pageLayout.getMode() == PAGEMODE_COVER) {
				compo.setVisible(false);
			}
		}

		if (incrementalLoad) {
			// invokeLater puts the post-load work after the current event, so it starts only after
			// applyDocument has finished layout and moved to the first page.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					PostLoadTask.schedule(PDFViewerBean.this);
				}
			});
		} else {
			// Eager path: the comment tree is filled now and made active only when it has entries
			// and resolveActive agrees.
			CommentTreePanel commentTree = (CommentTreePanel) getCommentPanel();
			commentTree.loadDocument(pdfDoc, null);
			
			boolean isEnabled = !commentTree.isEmpty();
			commentTree.setActive(commentTree.resolveActive(isEnabled));
		}
	}

	/**
	 * Replaces the shown document. History recording is off throughout the rebuild, tools tied to
	 * old page views are stopped, panes and page views are rebuilt, then layout, zoom and page are
	 * applied and one history entry is recorded.
	 */
	private void applyDocument (final IPDFDocument pdfDoc, final boolean bRespectInitialView) {
		// Listeners are told before any state changes, while the old document is still in place.
		notifyBeforeDocumentSet();
		// Detaching first keeps late events from the old document out of handleDocumentEvent.
		if (this.document != null) {
			this.document.removeDocumentListener(this);
		}
		// A PendingDocument comes from the CURRENT_KEY client property or is built from pdfDoc and
		// the FILES_KEY list; when one exists its page layout wins, and the property is cleared so
		// it is used only once.
		PendingDocument pendingDoc = (PendingDocument) getClientProperty(PendingDocument.CURRENT_KEY);
		if (pendingDoc != null || (pendingDoc = PendingDocument.create(this, pdfDoc,
				(String[]) getClientProperty(PendingDocument.FILES_KEY))) != null) {
			applyPageLayout(pendingDoc.getPageLayout());
			putClientProperty(PendingDocument.CURRENT_KEY, null);
		}

		// A new document gets a fresh history; the current flag is saved and recording stays off
		// until the view is settled.
		locationHistory = new LocationHistoryImpl();
		boolean bFireHistory = historyEnabled;
		setHistoryEnabled(false);
		this.document = pdfDoc;
		rotation = 0; // reset the rotation

		// getRootPane() returns pageRootPane here; a running loupe is stopped because its view
		// belongs to the old pages.
		ToolFactory t = ((GlassPane) getRootPane().getGlassPane()).getTool();
		if (t != null && t instanceof LoupeTool) {
			t.stop();
		}
		// doClick goes through the toggle button so its selected state and actionPerformed's
		// deactivate call stay in step.
		if (getPanZoomTool().isActive()) {
			getToolbar().getjbPanAndZoom().doClick();
		}

		// clear the render cache
		renderCache.clear();

		// All old page views go; the new ones are added by addPageViews further down.
		pageRootPane.getContentPane().removeAll();
		getToolbar().getjtfPage().setText(""); // no page of the new document is shown yet //$NON-NLS-1$

		validate();

		// The document's own page layout is used only without a pending document and when initial
		// view hints are honoured.
		if (pendingDoc == null && pdfDoc != null && bRespectInitialView)
			applyPageLayout(pdfDoc.getPageLayout());

		if (textSearcher != null) {
			textSearcher.setDocument(pdfDoc);
		}

		// The comment toggle and side tab selection are reset so no pane of the old document stays
		// marked as open.
		updatePageCountLabel();
		sideToolbar.getCommentToggle().setSelected(false);
		sideToolbar.clearSelection();

		//Apply the document
		if (this.document != null) {
			
			// Only an explicitly set watermark is passed on; with none set the document is left
			// alone.
			if (watermark != null)
				this.document.setWatermark(watermark);
			
			// Side panels are loaded before page views are added, so applyInitialPageMode can see
			// which panes have content.
			updateLayerCheckboxes();
			thumbnailPanel.loadDocument(this.document);
			updateLayerPanel();			

			updateBookmarkPanel();
			
			updateSignaturePanel();
			// A pending document's page mode counts even when initial view hints are otherwise
			// ignored.
			if (bRespectInitialView || pendingDoc != null)
				applyInitialPageMode(pendingDoc);
			
			addPageViews(this.document);

			// Validation gives the new page views bounds before zoom and scroll positions are
			// computed from them.
			validate();
			// One-shot client property: restores the split open states it carries, then removes
			// itself.
			ToolChestSplit split = (ToolChestSplit) getClientProperty("ToolChestSplitKey"); //$NON-NLS-1$
			if (split != null) {
				split.getSplitPane().setFirstOpen(split.getOpenState());
				split.getSplitPane().setSecondOpen(true);
				putClientProperty("ToolChestSplitKey", null); //$NON-NLS-1$
			}

			// With a pending document, the current scale is pushed onto the new views and its
			// saved location action is replayed.
			if (pendingDoc != null) {
				applyScale(getScale2D()); // the new page views take the zoom the view carries over
				handleAction(pendingDoc.getLocation());
			} else {
				if (bRespectInitialView) {
					// Initial magnification is applied, then validated again because page sizes
					// may have changed.
					applyInitialMagnification();
					validate();	//Any possible size changes							
				}

				if (bRespectInitialView) {
					// getInitialPage is zero-based while setPage takes page numbers from 1.
					setPage(this.document.getInitialPage() + 1);
				} else {
					setPage(1);
				}
			}
			// Recording is restored only now, so exactly one entry describes the starting view.
			setHistoryEnabled(bFireHistory);
			
			if (bFireHistory) {
				saveHistory(false);
			}
			
			// The listener is attached last, so events fired while the view was being built are
			// not handled twice.
			document.addDocumentListener(this);
			
			prepareTextSelection();
		}
		else {
			getToolbar().getjtfPage().setText(""); //$NON-NLS-1$
			setSplitVisible(false);
			setSplitOpen(false);
			thumbnailPanel.clear();
			commentPanel.clear();
			attachmentPanel.clear();
			signaturePanel.clear();
			bookmarkPanel.clear();
			((AnnotationSelectionManager) getAnnotationManager()).clear();
			ComponentRegistry.reset();
		}
		notifyAfterDocumentSet();
	}

	/**
	 * Returns <b>true</b> if the Attachments tab is currently selected
	 */
	public boolean isAttachmentsTabSelected() {
		return getAttachmentPanel().isPaneSelected();
	}

	/**
	 * Returns <b>true</b> if the Bookmarks tab is currently selected
	 */
	public boolean isBookmarksTabSelected() {
		return getBookmarkPanel().isPaneSelected();
	}

	/**
	 * Returns <b>true</b> if the Comments tab is currently selected
	 */
	public boolean isCommentsTabSelected() {
		return getCommentPanel().isPaneSelected();
	}

	/**
	 * Returns <b>true</b> if the Layers tab is currently selected
	 */
	public boolean isLayersTabSelected() {
		return getLayerPanel().isPaneSelected();
	}

	/**
	 * Returns <b>true</b> if the Pages tab is currently selected
	 */
	public boolean isPagesTabSelected() {
		return getThumbnailPanel().isPaneSelected();
	}

	/**
	 * Returns <b>true</b> if the Signatures tab is currently selected
	 */
	public boolean isSignaturesTabSelected() {
		return getSignaturePanel().isPaneSelected();
	}

	/**
	 * Makes the pane visible through its own setPaneVisible, which decides how the side toolbar
	 * and card panel react.
	 */
	public void showTabBookmarks() {
		getBookmarkPanel().setPaneVisible(true);
	}

	public void showTabThumbnails() {
		getThumbnailPanel().setPaneVisible(true);
	}

	/**
	 * Sets the visibility of the Comments tab.
	 * 
	 * @param visible
	 *            <b>true</b> to set the tab visible
	 */
	public void setTabCommentsVisible(boolean visible) {
		getCommentPanel().setPaneVisible(visible);
	}

	/**
	 * Changes only the comment panel's active state; the comment components drawn on pages are
	 * controlled by setCommentComponentsVisible.
	 */
	public void setCommentsVisible(boolean visible) {
		getCommentPanel().setActive(visible);
	}

	/**
	 * Set to <b>true</b> to show comment components in the document.
	 * 
	 * @param visible
	 *            <b>true</b> to show comment components in the viewer
	 */
	public void setCommentComponentsVisible(boolean visible) {
		// Unchanged values return at once, avoiding a refresh of every page and thumbnail.
		if (commentComponentsVisible == visible)
			return;

		commentComponentsVisible = visible;

		// The render hint is set through a static call, so it applies beyond this viewer's pages,
		// including the thumbnails refreshed below.
		PDFRenderHints.setRenderComments(visible);

		// Page views are addressed from 1 while the thumbnail panel and getIPage take zero-based
		// indexes.
		for (int pgIdx = 1; pgIdx <= getPageCount(); pgIdx++) {
			((AnnotationContainer) getPageView(pgIdx)).showComments(visible);
			thumbnailPanel.refreshPage(document.getIPage(pgIdx - 1), pgIdx - 1);
		}
	}

	/**
	 * Returns <b>true</b> if comment components are currently visible in the
	 * viewer.
	 */
	public boolean isCommentComponentsVisible() {
		return commentComponentsVisible;
	}

	/**
	 * Returns <b>true</b> if comment components are currently visible in the
	 * viewer.
	 */
	public boolean isCommentsVisible() {
		return commentComponentsVisible;
	}

	public void showTabAttachments() {
		getAttachmentPanel().setPaneVisible(true);
	}

	public void showTabSignature() {
		getSignaturePanel().setPaneVisible(true);
	}

	public void showTabLayers() {
		getLayerPanel().setPaneVisible(true);
	}

	/**
	 * Updates the page count label
	 */
	private void updatePageCountLabel() {
		// Builds the localized word for "of" plus a space and the count, so a 12-page document
		// shows that word followed by 12; with no document the label is blank.
		String sTotalPages = ""; //$NON-NLS-1$
		if (document != null) {
			sTotalPages = new StringBuffer(String.valueOf(Messages.DEFAULT.getString("of"))).append(" ").append(document.getPageCount()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Uses the toolbar field directly, which the constructor has already filled through
		// getToolbar.
		toolbar.getjlTotalPages().setText(sTotalPages);
		toolbar.revalidate();
		toolbar.repaint();
	}

	/**
	 * Updates the use of the layers tab. Should be called each time a
	 * document is loaded.
	 */
	private void updateLayerCheckboxes() {
		// Rebuilds one check box per document layer; each box keeps its Layer under layerKey so
		// layerCheckboxChanged can find it again.
		layerPanel.getLayerBox().removeAll();

		for (int nLayer = 0; nLayer < document.getLayerCount(); nLayer++) {
			Layer lyr = document.getLayer(nLayer);
			JCheckBox jcbLayer = new JCheckBox(lyr.getName());
			jcbLayer.setOpaque(false);
			jcbLayer.setSelected(lyr.isVisible());
			jcbLayer.putClientProperty(layerKey, lyr);
			jcbLayer.addActionListener(this);
			jcbLayer.setActionCommand(layerChangedCommand);

			layerPanel.getLayerBox().add(jcbLayer);

			// Revalidated after each box so the box list lays out its new size.
			layerPanel.getLayerBox().revalidate();
			layerPanel.getLayerBox().repaint();

			// Before adding the listener, clear it if it was already added.
			lyr.removeLayerListener(layerListener);

			lyr.addLayerListener(layerListener);
		}

		// The Layers tab is active only when the document has layers and resolveActive agrees.
		boolean toEnable = layerPanel.resolveActive(document.getLayerCount() > 0);
		layerPanel.setActive(toEnable);
	}

	/**
	 * Returns the Comment panel. This method will create it first if it is null.
	 */
	public CommentPanel getCommentPanel() {
		// Created on first use; initCommentPane needs outerSplitPane, which the constructor
		// creates before its own call.
		if (commentPanel == null) {
			initCommentPane();
		}

		return commentPanel;
	}

	/**
	 * Loads the document comments into the comment panel
	 */
	private void refreshCommentPanel(DocumentOptions annFilter) {
		// The filter may be null or a progress dialog, which is passed here as DocumentOptions.
		commentPanel.loadDocument(document, annFilter);
		updateCommentPanelActive();
	}

	/**
	 * Sets the visibility of the comment panel.
	 */
	private void updateCommentPanelActive () {
		// The comment tab button is selected only when the bottom pane is already open, so a
		// refresh never opens it by itself.
		if (commentPanel.resolveActive(!commentPanel.isEmpty())) {
			commentPanel.setActive(true);
			if (outerSplitPane.isSecondOpen()) {
				sideToolbar.selectButton(commentPanel.getTabButton());
			}
		} else {
			commentPanel.setActive(false);
		}
	}

	/**
	 * Updates the use of the attachments tab. Should be called each time a
	 * document is loaded.
	 */
	private void updateLayerPanel() {
		// Loads the attachment pane (not layers) and then updates its active state.
		attachmentPanel.loadDocument(document);
		updateLayerPanelActive();
	}

	/**
	 * The attachments tab is active only when it has entries and resolveActive agrees.
	 */
	private void updateLayerPanelActive() {
		boolean toEnable = !attachmentPanel.isEmpty();
		toEnable = attachmentPanel.resolveActive(toEnable);
		attachmentPanel.setActive(toEnable);
	}

	/**
	 * Updates the use of the signatures tab. Should be called each time a
	 * document is loaded.
	 */
	private void updateSignaturePanel() {
		// Loads the document's signatures, then activates the tab only when there are any.
		signaturePanel.loadDocument(document);
		updateSignaturePanelActive();
	}

	private void updateSignaturePanelActive() {
		boolean toEnable = !signaturePanel.isEmpty();
		toEnable = signaturePanel.resolveActive(toEnable);
		signaturePanel.setActive(toEnable);
	}

	/**
	 * Form fields come from the AcroForm, or an empty vector when there is none; the bookmark
	 * panel gets both outline and fields. Requires a current document.
	 */
	private void updateBookmarkPanel() {
		// set up the forms tree
		Vector formsFields = new Vector();
		if (getDocument().getAcroForm() != null)
			formsFields = getDocument().getAcroForm().getFieldList();
		
		bookmarkPanel.loadDocument(document, formsFields);
		updateBookmarkPanelActive();
	}

	/**
	 * The bookmark tab is active only when it has content and resolveActive agrees.
	 */
	private void updateBookmarkPanelActive() {
		boolean toEnable = !bookmarkPanel.isEmpty();
		toEnable = bookmarkPanel.resolveActive(toEnable);
		bookmarkPanel.setActive(toEnable);
	}

	/**
	 * Updates the active state of the attachments panel.
	 */
	protected void showHideAttachments() {
		// check for the attachments panel
		updateLayerPanelActive();
	}

	/**
	 * Switches the active view selection, based on the pdf document PageMode
	 */
	private void applyInitialPageMode(PendingDocument pendingDoc) {
		// Chooses which side pane opens first. The document's page mode is used unless it is empty
		// or overridden, then initialViewSettings, then "UseThumbs"; a pending document's mode
		// replaces all of these.
		if (splitPolicy == SPLITPOLICY_NEVER_VISIBLE) {
			setSplitVisible(false);
			setSplitOpen(false);
		} else {
			String pageModeStr = document.getPageMode();
			if (PdfUtil.isEmpty((Object) pageModeStr) || initialViewSettings.isOverridePageMode()) {
				pageModeStr = initialViewSettings.getPageMode();
				if (PdfUtil.isEmpty((Object) pageModeStr))
					pageModeStr = "UseThumbs"; //$NON-NLS-1$
			}

			if (pendingDoc != null) {
				pageModeStr = pendingDoc.getPageMode();
			}

			// "UseNone" shows the side toolbar but leaves the pane closed.
			if (PdfUtil.equalsText(pageModeStr, "UseNone")) { //$NON-NLS-1$
				setSplitVisible(true);
				setSplitOpen(false);
			} else if (PdfUtil.equalsText(pageModeStr, "UseOutlines")) { //$NON-NLS-1$
				// A bookmark pane that has been removed from its container has no parent, so
				// thumbnails are shown instead.
				if (bookmarkPanel.getParent() != null) {
					// Panes whose active policy is 2 are not opened automatically.
					if (bookmarkPanel.getActivePolicy() != 2) {
						getBookmarkPanel().setPaneVisible(true);
					}
				} else {
					if (getThumbnailPanel().getActivePolicy() != 2) {
						getThumbnailPanel().setPaneVisible(true);
					}
				}
			} else if (PdfUtil.equalsText(pageModeStr, "UseThumbs")) { //$NON-NLS-1$
				if (getThumbnailPanel().getActivePolicy() != 2) {
					getThumbnailPanel().setPaneVisible(true);
				}
			} else if (PdfUtil.equalsText(pageModeStr, "UseAttachments")) { //$NON-NLS-1$
				if (getAttachmentPanel().getActivePolicy() != 2) {
					getAttachmentPanel().setPaneVisible(true);
				}
			} else if (PdfUtil.equalsText(pageModeStr, "FullScreen")) { //$NON-NLS-1$
				// "FullScreen" is handled like "UseNone": side toolbar visible, pane closed.
				setSplitVisible(true);
				setSplitOpen(false);
			} else {
				// Unknown page mode names fall back to thumbnails.
				if (getThumbnailPanel().getActivePolicy() != 2) {
					getThumbnailPanel().setPaneVisible(true);
				}
			}
		}
	}

	/**
	 * handles actions of known types, other types are ignored
	 */
	public void handleAction(Action act) {
		// Go-to: page index becomes a page number, and the action's zoom code picks the zoom: 4 is
		// an explicit scale (fraction times 100, so 1.5 becomes 150%), 1 or 3 fit page, 2 fit
		// width; any other code keeps the zoom. getCurrentLocation writes the same codes.
		if (act instanceof GotoPageAction) {
			GotoPageAction gpAct = (GotoPageAction) act;
			int nPg = gpAct.getPage().getPageIndex() + 1;
			int nY = gpAct.getY();
			int nX = gpAct.getX();
			int nZoomMode = gpAct.getZoomMode();
			double dScale = gpAct.getScale() * 100;

			if (nPg != -1) {
				if (nZoomMode == 4) {
					zoomMode = ZOOMMODE_NORMAL;
					setScale2D(dScale);
				} else if (nZoomMode == 1 || nZoomMode == 3) {
					zoomMode = ZOOMMODE_FITPAGE;
					if (document.getPageCount() > 0) {
						// The fit scale is computed for the first page (index 0), not for the
						// target page.
						double dZoomFactor = pageLayout.getFitScale(this, 0);
						setScale2D(dZoomFactor);
					}
				} else if (nZoomMode == 2) {
					zoomMode = ZOOMMODE_FITWIDTH;
					if (document.getPageCount() > 0) {
						double dZoomFactor = pageLayout.getFitScale(this, 0);
						setScale2D(dZoomFactor);
					}
				}

				// A negative y is clamped to 0 so the target is never above the page top.
				scrollToLocation(nPg, nX, Math.max(0, nY));
			}

		}// if
		// load the referenced pdf document
		else if (act instanceof GotoPageRemoteAction) {
			// A remote go-to resolves the file against the current document's base path; a
			// registered document opener takes it, otherwise it loads here with history off and
			// then jumps to the page, where -1 means no page given.
			try {
				GotoPageRemoteAction gpAct = (GotoPageRemoteAction) act;

				String strFilename = FileUtil.resolve(gpAct.getFileName(), FileUtil
						.getBasePath(document.getPDFSource()));

				if (BookmarkViewPanel.getDocumentOpener() != null)
					BookmarkViewPanel.getDocumentOpener().openDocument(this, strFilename, gpAct
							.getPageNumber());
				else {
					// Disabling history when a new document is loaded.
					setHistoryEnabled(false);

					loadPDF(strFilename);

					setHistoryEnabled(true);

					if (gpAct.getPageNumber() != -1)
						setPage(gpAct.getPageNumber());
				}
			} catch (Exception pe) {
				showError(null, pe);
			}
		}// else if
		else if (act instanceof URLAction) {
			// PDF links go to the registered opener when there is one and fall back to the system
			// browser if it fails; all other URLs open with this viewer as parent.
			String strURI = ((URLAction) act).getURL();
			if (!PdfUtil.isEmpty((Object) strURI)) {
				try {
					if (strURI.toLowerCase().endsWith(".pdf") && BookmarkViewPanel.getDocumentOpener() != null) { //$NON-NLS-1$
						try {
							BookmarkViewPanel.getDocumentOpener().openURL(this, new URL(strURI));
						} catch (Exception ex) {
							if (DebugLog.isDebug()) {
								ex.printStackTrace();
							}
							RuntimeUtil.openURL(strURI);
						}
					} else {
						RuntimeUtil.openURLWithParent(strURI, this);
					}
				} catch (Exception e) {
					if (DebugLog.isDebug()) {
						e.printStackTrace();
					}
					JOptionPane.showMessageDialog(PDFViewerBean.this, e.getMessage());
				}
			}
		} else if (act instanceof LaunchAction) {
			// Launch: the path is resolved like a remote go-to and must exist; PDFs open in the
			// viewer, other files only after the user answers Yes to the warning.
			try {
				LaunchAction launchAction = (LaunchAction) act;
				String strFilename = FileUtil.resolve(launchAction.getFileName(),
						FileUtil.getBasePath(document.getPDFSource()));
				File fLaunchFile = new File(strFilename);

				if (!fLaunchFile.exists()) {
					throw new PDFException("Could not find file: " + fLaunchFile.getPath()); //$NON-NLS-1$
				}

				if (fLaunchFile.getName().toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
					if (BookmarkViewPanel.getDocumentOpener() != null)
						BookmarkViewPanel.getDocumentOpener().openDocument(this, strFilename, 1);
					else {
						loadPDF(strFilename);
					}
				} else {
					int choice = JOptionPane.showConfirmDialog(PDFViewerBean.this,
							"The document is requesting to open the file:\n" + fLaunchFile.getPath() //$NON-NLS-1$
									+ "\nDo you want to open it?", //$NON-NLS-1$
							"Open File", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
					if (choice == JOptionPane.YES_OPTION) {
						RuntimeUtil.launchFile(fLaunchFile, PDFViewerBean.this);
					}
				}

			} catch (PDFException e) {
				JOptionPane.showMessageDialog(PDFViewerBean.this, e.getMessage());
			} catch (Exception e) {
				showError(Messages.DEFAULT.getString("Errorlaunching"), e); //$NON-NLS-1$
			}
		} else if (act instanceof HideShowAction) {
			// Hide/show: fields come from the action or are looked up by name. Each field's
			// component visibility is set and each widget's hidden flag changed, with the
			// annotation manager's hidden list kept in step so every component appears at most
			// once.
			HideShowAction hsAct = (HideShowAction) act;
			Vector targetField = hsAct.getFields();

			/*
			 * If the fields are not set, get them from the AcroForm by name.
			 */
			if (targetField == null){
				targetField = new Vector();
				for (int z = 0; z < hsAct.getFieldNames().size(); z++){
					targetField.add(getDocument().getAcroForm().getField(hsAct.getFieldNames().get(z).toString()));
				}
			}

			if (targetField == null || targetField.size() <= 0) {
				DebugLog.logMessage("Null Field in PDFViewerBean.handleActions: Hide / Show Action"); //$NON-NLS-1$
			} else {
				try {
					for (int z = 0; z < targetField.size(); z++) {
						((FormField) targetField.get(z)).setComponentVisible(!hsAct.isHide());
						// Make sure the widgets also match the field visibility
						for (int k = 0; k < ((FormField) targetField.get(z)).getWidgets().size(); k++) {
							Widget widget = (Widget) ((FormField) targetField.get(z)).getWidgets().get(k);
							// NoView is cleared first, so the hidden flag alone decides whether
							// the widget shows.
							widget.setNoView(false);
							widget.setHidden(hsAct.isHide());
							if (widget.isHidden()
									&& !annotationManager.getHiddenComponents().contains(
											widget.getComponent())) {
								annotationManager.getHiddenComponents().add(widget.getComponent());
							} else if (!widget.isHidden()
									&& annotationManager.getHiddenComponents().contains(
											widget.getComponent())) {
								annotationManager.getHiddenComponents().remove(widget.getComponent());
							}
						}
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, Messages.DEFAULT.getString("Errorhidingfield")); //$NON-NLS-1$
					if (DebugLog.isDebug()) {
						ex.printStackTrace();
					}
				}
			}// if else
		} else if (act instanceof ResetForm) {
			// Reset form: bit 0 of the flags is passed as the exclude switch for the listed
			// fields; without a list every field is reset. Signatures are refreshed afterwards
			// because a reset can clear signature fields. Without an AcroForm nothing happens.
			AcroForm acroForm = getDocument().getAcroForm();
			if (acroForm != null) {
				try {
					ResetForm rfAct = (ResetForm) act;

					if (rfAct.getFields() != null) {
						boolean bExclude = (rfAct.getFlags() & 1) != 0;
						((AcroFormImpl) acroForm).resetFieldList(rfAct.getFields(),
								bExclude);
					}// if
					else {
						acroForm.resetFields();
					}

					((SignaturePane) getSignaturePanel()).refreshSignatures();
				} // try
				catch (PDFException pe) {
					JOptionPane.showMessageDialog(this, pe.getMessage());
					if (DebugLog.isDebug()) {
						pe.printStackTrace();
					}
				}
			}// if
		} else if (act instanceof SetOCGState) {
			// Optional content: per sequence, OFF hides, TOGGLE flips and any other action shows
			// each layer; views are re-rendered after every sequence.
			Vector ocgList = ((SetOCGState) act).getSequenceList();
			for (int i = 0; i < ocgList.size(); i++) {
				SetOCGState.Sequence sq = (SetOCGState.Sequence) ocgList.get(i);
				Vector lyrs = sq.getLayerList();
				for (int j = 0; j < lyrs.size(); j++) {
					Layer lyr = (Layer) lyrs.get(j);
					if (sq.getOCGAction() == SetOCGState.OCG_ACTION_OFF) {
						lyr.setVisible(false);
					} else if (sq.getOCGAction() == SetOCGState.OCG_ACTION_TOGGLE) {
						lyr.setVisible(!lyr.isVisible());
					} else {
						lyr.setVisible(true);
					}
				}// j
				repaintPageViews();
				pageRootPane.repaint();

			}// i
		} else if (act instanceof NamedAction) {
			String actName = ((NamedAction) act).getActionName();
			// Next and previous are computed from the toolbar page text plus or minus one; setPage
			// clamps the result, so PrevPage on page 1 stays on page 1.
			if ("FirstPage".equalsIgnoreCase(actName)) //$NON-NLS-1$
				setPage(1);
			else if ("NextPage".equalsIgnoreCase(actName)) //$NON-NLS-1$
				setPage(PdfUtil.toInt((Object) getToolbar().getjtfPage().getText()) + 1);
			else if ("PrevPage".equalsIgnoreCase(actName)) //$NON-NLS-1$
				setPage(PdfUtil.toInt((Object) getToolbar().getjtfPage().getText()) - 1);
			else if ("LastPage".equalsIgnoreCase(actName)) //$NON-NLS-1$
				setPage(pageRootPane.getContentPane().getComponentCount());
			else if ("Print".equalsIgnoreCase(actName)) { //$NON-NLS-1$
				try {
					print(printSettings);
				} catch (Exception e) {
					showError("Error printing document", e); //$NON-NLS-1$
				} // try/catch
			} else if ("Open".equalsIgnoreCase(actName)) //$NON-NLS-1$
				if (getToolbar().getjbOpen().isVisible()) {
					try {
						openFile();
					} catch (PDFException pe) {
						showError("Error opening document", pe); //$NON-NLS-1$
					} // try/catch
				}
		} // else if
		else if (act instanceof SubmitFormAction) {
			// Submit: the window's glass pane shows a wait cursor during submission; it is cleared
			// by the code after the try, which also runs after a caught PDFException.
			try {
				SubmitProgress sp = new SubmitProgress(this);

				final JRootPane rootPane = SwingUtilities.getRootPane(this);
				if (rootPane != null) {
					rootPane.getGlassPane().setVisible(true);
					rootPane.getGlassPane().setCursor(
							Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}

				FormSubmitter.submit((SubmitFormAction) act, getDocument()
						.getAcroForm(), sp, getSubmitActionEmailHandler(), getVersion());
			} catch (PDFException pe) {
				showError(pe.getMessage(), pe.getCause() != null ? pe.getCause() : pe);
			}// try/catch

			// After the form has been submitted the pointer is reset back to the default.
			final JRootPane rootPane = SwingUtilities.getRootPane(this);
			if (rootPane != null) {
				rootPane.getGlassPane().setVisible(false);
				rootPane.getGlassPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}// else if
		else if (act instanceof JSAction && ((BaseDocument) document).getJavaScriptHandler() != null) {
			JavaScriptHandler js = ((BaseDocument) document).getJavaScriptHandler();
			try {
				js.execute((JSAction) act, js.createEvent(new Hashtable()), "Action"); //$NON-NLS-1$
			} catch (PDFException pe) {
				showError(pe.getMessage(), pe);
			}
		}
	}

	public void setSubmitActionEmailHandler(ISubmitActionEmailHandler emailHandler) {
		submitEmailHandler = emailHandler;
	}

	public ISubmitActionEmailHandler getSubmitActionEmailHandler() {
		return submitEmailHandler;
	}

	/**
	 * Returns the AcroForm for the current PDF document. If there is no
	 * current document, returns <b>null</b>.
	 */
	public AcroForm getAcroForm() {
		// Returns null without a document instead of failing.
		if (document != null) {
			return document.getAcroForm();
		}

		return null;
	}

	/**
	 * Returns the current PDF document. If there is no current document,
	 * returns <b>null</b>.
	 */
	public IPDFDocument getDocument() {
		return document;
	}

	/**
	 * Loads a document from the specified URL
	 * 
	 * @param url
	 *            the URL to load PDF content from
	 * @throws PDFException
	 *             on corrupt PDF..
	 */
	public void loadPDF(URL url) throws PDFException {

		// The current password handler is asked for passwords while loading. PDFExceptions pass
		// through unchanged; any other Throwable, Errors included, is printed and wrapped in a
		// PDFException carrying a localized prefix and the original message.
		try {
			DocumentLoader document = new DocumentLoader(url, passwordHandler);
			setDocument(document);
		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new PDFException(Messages.DEFAULT.getString("ErrorloadingPDF") + " " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Loads document from the provided <code>PDFSource</code>
	 */
	public void loadPDF(PDFSource source) throws PDFException {
		// Same loading and error rules as the URL variant, reading from a PDFSource.
		try {
			DocumentLoader document = new DocumentLoader(source, passwordHandler);
			setDocument(document);
		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new PDFException(Messages.DEFAULT.getString("ErrorloadingPDF") + " " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Clear the current document from the pdf viewer.
	 */
	public void clearDocument() {
		// A null document takes applyDocument's clearing branch.
		setDocument(null);
	}

	/**
	 * Loads document from the provided <code>InputStream</code>
	 * 
	 * @param is
	 *            the stream to read the PDF document from
	 */
	public void loadPDF(InputStream is) throws PDFException {
		// Same loading and error rules as the URL variant, reading from a stream.
		try {
			DocumentLoader document = new DocumentLoader(is, passwordHandler);
			setDocument(document);
		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new PDFException(Messages.DEFAULT.getString("ErrorloadingPDF") + " " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Loads the specified PDF file
	 */
	public void loadPDF(String filename) throws PDFException {
		loadPDF(filename, true);
	}

	/**
	 * respectInitialView false lets callers keep the current layout and start on page 1 instead of
	 * the document's initial view.
	 */
	protected void loadPDF(String filename, boolean respectInitialView) throws PDFException {

		try {
			DocumentLoader document = new DocumentLoader(filename, passwordHandler);
			setDocument(document, respectInitialView);

		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new PDFException(Messages.DEFAULT.getString("ErrorloadingPDF") + " " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Sets the Scale for the viewed document
	 * 
	 * @param scale
	 *            The scale to zoom to. 100 is 100%
	 */
	public void setScale(int scale) {
		// The int is widened to double; same path as setScale2D.
		applyScale(scale);
	}

	/**
	 * Sets the scale for the viewed document
	 * 
	 * @param scale
	 *            The scale to zoom to. 100 is 100%
	 */
	public void setScale2D(double scale) {
		applyScale(scale);
	}

	/**
	 * Rescales all page views while keeping the content point at the viewport centre. Example:
	 * viewport height 600 and vertical value 1000 give centre 1300; if the maximum grows from 5000
	 * to 10000, the centre becomes 2600 and the new value 2300.
	 */
	private void applyScale(double scale) {
		double dOldScale = getScale2D();

		// The combo box and scale2D are updated first; a non-positive request turns into the
		// smallest listed scale, which is what gets applied.
		double dNewScale = applyMagnification(scale);

		int nVertPos = scrollPane.getVerticalScrollBar().getValue()
				+ scrollPane.getViewport().getHeight() / 2;
		int nHorizPos = scrollPane.getHorizontalScrollBar().getValue()
				+ scrollPane.getViewport().getWidth() / 2;

		int nOldWidth = scrollPane.getHorizontalScrollBar().getMaximum();
		int nOldHeight = scrollPane.getVerticalScrollBar().getMaximum();

		// Page views take zoom as a fraction, so 150% becomes 1.5.
		for (int i = 0; i < pageRootPane.getContentPane().getComponentCount(); i++) {
			((LayoutConstants) pageRootPane.getContentPane().getComponent(i))
					.setZoom(dNewScale / 100);
		}

		/* make sure we do nothing while viewport is calculated */
		removeSyncScrollListener();
		getPanZoomTool().setTracking(false);
		scrollSyncEnabled = false;
		scrollPane.validate();

		nVertPos = (int) (nVertPos * ((double) scrollPane.getVerticalScrollBar()
				.getMaximum() / nOldHeight));
		nHorizPos = (int) (nHorizPos * ((double) scrollPane.getHorizontalScrollBar()
				.getMaximum() / nOldWidth));

		scrollPane.getVerticalScrollBar().setValue(
				nVertPos - scrollPane.getViewport().getHeight() / 2);
		scrollPane.getHorizontalScrollBar().setValue(
				nHorizPos - scrollPane.getViewport().getWidth() / 2);

		/* re-enable scroll listener */
		getPanZoomTool().setTracking(true);
		addSyncScrollListener();
		scrollSyncEnabled = true;
		// Scroll events were ignored above, so the page number is recomputed once for the final
		// position.
		adjustPageNumberVertical();

		// Only viewers with the SyncScale client property set to true announce their scale, as a
		// "viewerScale" change.
		if (PdfUtil.isTrue(getClientProperty("SyncScale"))) { //$NON-NLS-1$
			firePropertyChange("viewerScale", dOldScale, dNewScale); //$NON-NLS-1$
		}
	}

	/**
	 * A linked listener stored under "SyncScroll" is attached again to both bars once programmatic
	 * scrolling is over.
	 */
	private void addSyncScrollListener() {
		if (getClientProperty("SyncScroll") instanceof AdjustmentListener) { //$NON-NLS-1$
			AdjustmentListener alist = (AdjustmentListener) getClientProperty("SyncScroll"); //$NON-NLS-1$
			scrollPane.getVerticalScrollBar().addAdjustmentListener(alist);
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(alist);
		}
	}

	/**
	 * Detaches the "SyncScroll" listener so it does not see the intermediate scroll values of a
	 * rescale or zoom.
	 */
	private void removeSyncScrollListener () {
		if (getClientProperty("SyncScroll") != null && getClientProperty("SyncScroll") instanceof AdjustmentListener) { //$NON-NLS-1$ //$NON-NLS-2$
			AdjustmentListener alist = (AdjustmentListener) getClientProperty("SyncScroll"); //$NON-NLS-1$
			scrollPane.getVerticalScrollBar().removeAdjustmentListener(alist);
			scrollPane.getHorizontalScrollBar().removeAdjustmentListener(alist);
		}
	}

	/**
	 * Returns the current scale the document is displayed at
	 */
	public int getScale() {
		// Truncates: 133.3% is reported as 133.
		return (int) scale2D;
	}

	/**
	 * Returns the current scale the document is displayed at
	 */
	public double getScale2D() {
		return scale2D;
	}

	/**
	 * Gets the PDFViewer toolbar.
	 * 
	 * @return the PDFViewer toolbar
	 */
	public PDFToolbar getToolbar() {
		// Created on first use through the overridable createToolbar. The scale list is filled in
		// descending order, which stepMagnification relies on, and the listener is added only
		// after filling and selecting 100, so building the list never rescales.
		if (toolbar == null) {
			toolbar = createToolbar();
			
			toolbar.getjcbMagnify().addItem("6400"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItem("3200"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItem("1600"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItem("800"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItem("400"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItem("200");
			toolbar.getjcbMagnify().addItem("150");
			toolbar.getjcbMagnify().addItem("125");
			toolbar.getjcbMagnify().addItem("100"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItem("75"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItem("50");
			toolbar.getjcbMagnify().addItem("25");
			toolbar.getjcbMagnify().addItem("10");
			toolbar.getjcbMagnify().setSelectedItem("100"); //$NON-NLS-1$
			toolbar.getjcbMagnify().addItemListener(zoomComboListener);
			toolbar.getjlTotalPages().setSize(0, 0);

			// Pressing Enter in the page field sends setPageCommand.
			toolbar.getjtfPage().setActionCommand(setPageCommand);
			toolbar.getjtfPage().addActionListener(this);

			toolbar.getjbOpen().setActionCommand(openCommand);
			toolbar.getjbOpen().addActionListener(this);
			toolbar.getjbPrint().setActionCommand(printCommand);
			toolbar.getjbPrint().addActionListener(this);
			toolbar.getjbMagLess().setActionCommand(magnifyLessCommand);
			toolbar.getjbMagLess().addActionListener(this);
			toolbar.getjbMagMore().setActionCommand(magnifyMoreCommand);
			toolbar.getjbMagMore().addActionListener(this);
			toolbar.getJbMagRect().setActionCommand(magnifyRectCommand);
			toolbar.getJbMagRect().addActionListener(this);
			toolbar.getjbLoupe().setActionCommand(loupeCommand);
			toolbar.getjbLoupe().addActionListener(this);
			toolbar.getjbPanAndZoom().setActionCommand(panAndZoomCommand);
			toolbar.getjbPanAndZoom().addActionListener(this);

			toolbar.getjbPageUp().setActionCommand(pageUpCommand);
			toolbar.getjbPageUp().addActionListener(this);
			toolbar.getjbPageDown().setActionCommand(pageDownCommand);
			toolbar.getjbPageDown().addActionListener(this);
			toolbar.getjbPageLast().setActionCommand(pageLastCommand);
			toolbar.getjbPageLast().addActionListener(this);
			toolbar.getjbPageFirst().setActionCommand(pageFirstCommand);
			toolbar.getjbPageFirst().addActionListener(this);

			toolbar.getjbPreviousView().setActionCommand(previousViewCommand);
			toolbar.getjbPreviousView().addActionListener(this);
			toolbar.getjbNextView().setActionCommand(nextViewCommand);
			toolbar.getjbNextView().addActionListener(this);

			toolbar.getjbRotateCCW().setActionCommand(rotateCcwCommand);
			toolbar.getjbRotateCCW().addActionListener(this);
			toolbar.getjbRotateCW().setActionCommand(rotateCwCommand);
			toolbar.getjbRotateCW().addActionListener(this);

			toolbar.getJbActualSize().setActionCommand(actualSizeCommand);
			toolbar.getJbActualSize().addActionListener(this);
			toolbar.getJbFitToPage().setActionCommand(fitPageCommand);
			toolbar.getJbFitToPage().addActionListener(this);
			toolbar.getJbFitToWidth().setActionCommand(fitWidthCommand);
			toolbar.getJbFitToWidth().addActionListener(this);

			toolbar.getjbSearch().setActionCommand(searchTextCommand);
			toolbar.getjbSearch().addActionListener(this);
		}

		return toolbar;
	}

	public SelectToolbar getSelectToolbar() {
		// Subclasses can replace both the toolbar and its wiring; this getter calls them once, in
		// that order.
		if (selectToolbar == null) {
			createSelectToolbar();
			initSelectToolbarListeners();
		}

		return selectToolbar;
	}
	
	protected void createSelectToolbar (){
		selectToolbar = new SelectToolbar();
	}
	
	protected void initSelectToolbarListeners(){
		selectToolbar.getjbHand().setActionCommand(stopSelectCommand);
		selectToolbar.getjbHand().addActionListener(this);
		selectToolbar.getjbSelect().setActionCommand(startSelectCommand);
		selectToolbar.getjbSelect().addActionListener(this);
		selectToolbar.getJbSnapShot().setActionCommand(snapshotCommand);
		selectToolbar.getJbSnapShot().addActionListener(this);
	}

	/**
	 * Only SELECTED events count, because the combo also sends a DESELECTED event for the old
	 * item. The text is parsed and clamped to 10..6400, so typing 5 gives 10%; unparsable text
	 * resets the combo to "100", which sends a new SELECTED event through the listener.
	 */
	protected void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			double dScale = 0;
			boolean bFireHistory = historyEnabled;
			try {
				setHistoryEnabled(false);
				dScale = zoomFormat.parse(PdfUtil.asString(e.getItem())).doubleValue();

				setZoomMode(ZOOMMODE_NORMAL);
				if (dScale < 10d)
					dScale = 10d;
				if (dScale > 6400d)
					dScale = 6400d;
				setScale2D(dScale);
			} catch (ParseException ex) {
				toolbar.getjcbMagnify().setSelectedItem("100"); //$NON-NLS-1$
			} finally {
				// Runs on both paths: the history flag is restored and one forced entry is saved,
				// unless the combo carries MagRectTool's no-history property.
				setHistoryEnabled(bFireHistory);
				if (toolbar.getjcbMagnify().getClientProperty(MagRectTool.PROPERTY_NO_HISTORY) == null)
					saveHistory(true);
			}
		}
	}

	/**
	 * Handles button clicks, and calls appropriate division of the viewer.
	 */
	public void actionPerformed(ActionEvent e) {
		// handle tool bar events
		if (e.getActionCommand() == openCommand) {
			try {
				openFile();
			} catch (PDFException pe) {
				if (DebugLog.isDebug())
					pe.printStackTrace();
				showError("Error opening document", pe); //$NON-NLS-1$
			} // try/catch
		} // if
		else if (e.getActionCommand() == printCommand) {
			try {
				print(printSettings);
			} // try
			catch (Throwable t) {
				if (DebugLog.isDebug())
					t.printStackTrace();
				showError("Error printing document", t);
			}
		} else if (e.getActionCommand() == searchTextCommand) {
			startTextSearch();
		} else if (e.getActionCommand() == magnifyLessCommand) {
			stepMagnification(-1);
		} else if (e.getActionCommand() == magnifyMoreCommand) {
			stepMagnification(1);
		} else if (e.getActionCommand() == magnifyRectCommand)
			startMagnifyRect();
		else if (e.getActionCommand() == pageUpCommand) {
			// The page layout decides how many pages one step back covers; setPage clamps the
			// result.
			int pageNumber = PdfUtil.toInt((Object) getToolbar().getjtfPage().getText());
			setPage(pageNumber - pageLayout.getPreviousStep(pageNumber));
		} else if (e.getActionCommand() == pageDownCommand) {
			int pageNumber = PdfUtil.toInt((Object) getToolbar().getjtfPage().getText());
			setPage(pageNumber + pageLayout.getNextStep(pageNumber));
		} else if (e.getActionCommand() == setPageCommand) {
			int pageNumber = PdfUtil.toInt((Object) getToolbar().getjtfPage().getText());
			setPage(pageNumber);
		} else if (e.getActionCommand() == pageLastCommand) {
			// The last page is the number of page views, which is one view per document page.
			setPage(pageRootPane.getContentPane().getComponentCount());
		} else if (e.getActionCommand() == pageFirstCommand) {
			setPage(1);
		} else if (e.getActionCommand() == previousViewCommand) {
			gotoPreviousView();
		} else if (e.getActionCommand() == nextViewCommand) {
			gotoNextView();
		} else if (e.getActionCommand() == rotateCcwCommand) {
			// rotate normalizes the angle, so going counter-clockwise from 0 gives 270.
			rotate(rotation - 90);
		}// else if
		else if (e.getActionCommand() == rotateCwCommand) {
			rotate(rotation + 90);
		}// else if
		else if (e.getActionCommand() == actualSizeCommand) {
			// Does nothing when the view is already in normal mode at exactly 100%, so repeated
			// clicks add no history.
			if (getZoomMode() != ZOOMMODE_NORMAL || getScale2D() != 100) {
				setHistoryEnabled(false);
				setZoomMode(ZOOMMODE_NORMAL);
				setScale2D(100);
				setHistoryEnabled(true);
				saveHistory(true);
			}
		} else if (e.getActionCommand() == fitPageCommand) {
			// setZoomMode fits and scrolls the page; history is off during that so only the forced
			// save records the change.
			if (getZoomMode() != ZOOMMODE_FITPAGE) {
				setHistoryEnabled(false);
				setZoomMode(ZOOMMODE_FITPAGE);
				setHistoryEnabled(true);
				saveHistory(true);
			}
		} else if (e.getActionCommand() == fitWidthCommand) {
			if (getZoomMode() != ZOOMMODE_FITWIDTH) {
				setHistoryEnabled(false);
				setZoomMode(ZOOMMODE_FITWIDTH);
				setHistoryEnabled(true);
				saveHistory(true);
			}
		} else if (e.getActionCommand() == startSelectCommand) {
			// The context menu item is kept in step with the toolbar so resetToggleToolbar can
			// restore the same tool later.
			getPageViewPanel().getPageContextMenu().getTextSelMenuItem().setSelected(true);

			startTextSelection();
		} else if (e.getActionCommand() == stopSelectCommand) {
			getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);

			stopTextSelection();
		}
		// hide left panels
		else if (e.getActionCommand() == "HideLeftPanes") { //$NON-NLS-1$
			leftSplitPane.setFirstOpen(false);
			sideToolbar.clearSelection();
		} else if (e.getActionCommand() == "HideAnnotPane") { //$NON-NLS-1$
			outerSplitPane.setSecondOpen(false);
			sideToolbar.getCommentToggle().setSelected(false);
		} else if (e.getActionCommand() == layerChangedCommand) {
			layerCheckboxChanged(e);
		} else if (e.getActionCommand() == snapshotCommand) {
			takeSnapshot();
		} else if (e.getActionCommand() == loupeCommand) {
			startLoupeTool();
		} else if (e.getActionCommand() == panAndZoomCommand) {
			// The toggle's state after the click decides whether to start or stop pan-and-zoom.
			if (getToolbar().getjbPanAndZoom().isSelected()) {
				startPanZoomOnPage();
			} else {
				getPanZoomTool().deactivate();
			}
		}
	}

	public void setSnapshotHandler(ISnapshotHandler handler) {
		this.snapshotHandler = handler;
	}

	/**
	 * Snapshots need a document and copy permission; when permission is refused the tool toggle is
	 * put back to the previously active tool. A new SnapshotTool is made for every snapshot.
	 */
	private void takeSnapshot() {
		if (getDocument() == null) {
			showMessage(Messages.DEFAULT.getString("NoDocumentOpen")); //$NON-NLS-1$
			return;
		}

		// the document permissions may prevent copying
		if (!PermissionChecker.checkCopy(getDocument(), this)) {
			resetToggleToolbar();
			return;
		}

		SnapshotTool st = new SnapshotTool(snapshotHandler);
		st.start(this, (GlassPane) getRootPane().getGlassPane());
	}

	/**
	 * The context menu's selected item records which tool was active; clicking its toolbar button
	 * runs that tool's command again.
	 */
	protected void resetToggleToolbar() {
		PageViewContextMenu pvcm = getPageViewPanel().getPageContextMenu();

		if (pvcm.getHandToolMenuItem().isSelected()) {
			getSelectToolbar().getjbHand().doClick();
		} else if (pvcm.getTextSelMenuItem().isSelected()) {
			getSelectToolbar().getjbSelect().doClick();
		} else if (pvcm.getZoomToolMenuItem().isSelected()) {
			getToolbar().getJbMagRect().doClick();
		}
	}

	/**
	 * Rotates the Document to the specified arc measure in degrees
	 * 
	 * @param degrees
	 *            or arc measure of the rotation to set the document at
	 */
	private void rotate(int degrees) {
		// Applies a new viewer rotation to every page view. The page number is read first so the
		// same page is shown after relayout; the angle is normalized to 0..359, so -90 becomes 270
		// and 450 becomes 90.
		int pg = PdfUtil.toInt((Object) getToolbar().getjtfPage().getText());
		rotation = degrees;

		while (rotation < 0)
			rotation += 360;

		rotation %= 360;

		// clear the render cache
		renderCache.clear();

		if (getPanZoomTool().isActive()) {
			getPanZoomTool().setTracking(false);
		}

		for (int i = 0; i < pageRootPane.getContentPane().getComponentCount(); i++) {
			LayoutConstants lc = (LayoutConstants) pageRootPane.getContentPane().getComponent(i);
			if (lc instanceof AnnotationContainer) {
				AnnotationContainer page = (AnnotationContainer) lc;
				// Each view turns by the viewer rotation plus its own base rotation, so 90 plus 90
				// gives 180 degrees, passed as pi radians.
				lc.setRotationRadians(Math.toRadians(rotation + page.getBaseRotation()));
			}
		}

		// A rotated page swaps width and height, so fit modes recompute their scale.
		if (zoomMode == ZOOMMODE_FITWIDTH || zoomMode == ZOOMMODE_FITPAGE) {
			/* rotate doesn't reset these automatically */
			setZoomMode(zoomMode);
		} else if (PdfUtil.isTrue(getClientProperty("SyncScale"))) { //$NON-NLS-1$
			// Old value 0.0 makes sure the event fires, since a property change with equal old and
			// new values is not sent.
			firePropertyChange("viewerScale", 0.0, getScale2D()); //$NON-NLS-1$
		}

		scrollPane.getViewport().doLayout();

		pageRootPane.validate();
		setPage(pg);

		// Pan-and-zoom tracking resumes on the current page's view after relayout.
		if (getPanZoomTool().isActive()) {
			getPanZoomTool().setTracking(true);
			AnnotationContainer pageView = (AnnotationContainer) getPageView(getPageNumber());
			getPanZoomTool().activate(pageView);
		}
	}

	/**
	 * Gets the current Page Rotation in Degrees.
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Sets the rotation angle of the document to the specified arc measure in
	 * degrees
	 */
	public void setRotation(int degrees) {
		rotate(degrees);
	}

	/**
	 * rotate document 90 degrees clockwise
	 */
	public void rotateCW() {
		rotate(rotation + 90);
	}

	/**
	 * rotate document 90 degrees counter-clockwise
	 */
	public void rotateCCW() {
		rotate(rotation - 90);
	}

	/**
	 * Clamps to 1..number of page views; with no views the result is 0, because 1 is then cut down
	 * to the count. Example: 15 with 10 views gives 10.
	 */
	protected int normalizePageNumber(int n) {
		if (n <= 0)
			n = 1;

		if (n > pageRootPane.getContentPane().getComponentCount())
			n = pageRootPane.getContentPane().getComponentCount();

		return n;
	}

	/**
	 * Selects the next lower (dir &lt; 0) or higher zoom value in the magnify combo box
	 */
	private void stepMagnification(int dir) {
		// The combo lists scales from largest to smallest. Zooming out takes the first item below
		// the current scale (133 gives 125); zooming in scans from the end and takes the first
		// item above (133 gives 150). At either end nothing changes; selecting an item triggers
		// itemStateChanged.
		double dScale = getScale2D();

		if (dir < 0) {
			for (int i = 0; i < getToolbar().getjcbMagnify().getItemCount(); i++) {
				if (PdfUtil.toInt(getToolbar().getjcbMagnify().getItemAt(i)) < dScale) {
					getToolbar().getjcbMagnify().setSelectedIndex(i);
					return;
				}
			}
		} else {
			for (int i = getToolbar().getjcbMagnify().getItemCount() - 1; i >= 0; i--) {
				if (PdfUtil.toInt(getToolbar().getjcbMagnify().getItemAt(i)) > dScale) {
					getToolbar().getjcbMagnify().setSelectedIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * Displays a GUI that lets the user specify a file to open
	 */
	public void openFile() throws PDFException {
		// Set wait cursor
		final JRootPane rootPane = SwingUtilities.getRootPane(this);
		// The window's root pane is used (not the overridden getRootPane), so the wait cursor
		// covers the whole window.
		if (rootPane != null) {
			rootPane.getGlassPane().setVisible(true);
			rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			pdfOpener.openFile(this);
		} finally {
			// Reset the cursor to default after opening the file
			if (rootPane != null) {
				rootPane.getGlassPane().setVisible(false);
				rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Handler for default opening of files for PDFViewerBean
	 *
	 * @param viewer
	 */
	public void openFile(PDFViewerBean viewer) throws PDFException {
		// Default opener: shows an open dialog filtered to PDF files and loads the chosen file
		// into the given viewer; a cancelled dialog does nothing.
		try {
			FileFilter[] aFilter = new FileFilter[] { new ExtensionFilter("pdf", "PDF Files") }; //$NON-NLS-1$ //$NON-NLS-2$
			File fToLoad = FileDialogs.showOpenDialog(this, null, true, FileDialogs.OPEN_MODE,
					aFilter, aFilter[0], "pdf"); //$NON-NLS-1$
			if (fToLoad != null) {
				viewer.loadPDF(fToLoad.getAbsolutePath());
			}
		} catch (AccessControlException ex) {
			throw new PDFException("Security violation.");
		}
	}

	/**
	 * Handles divider drag events.
	 */
	protected void propertyChange(PropertyChangeEvent evt) {
		// Dragging the divider to 0..59 pixels closes the left pane; the old location is put back
		// first, so reopening shows the previous width. Example: dragged from 200 to 40, the
		// divider returns to 200 and the pane closes.
		if (evt.getOldValue() instanceof Integer && evt.getNewValue() instanceof Integer) {
			int nPosition = ((Integer) evt.getNewValue()).intValue();

			if (nPosition >= 0 && nPosition < 60) {
				/* reset divider location before closing the split */
				leftSplitPane.setDividerLocation(((Integer) evt.getOldValue()).intValue());

				setSplitOpen(false);
			}
		}

	}

	protected void mouseEvent(MouseEvent e) {
		// Button-1 input pans unless Control is held on a Mac, where Control-click is a popup
		// gesture.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && (!RuntimeUtil.isMac() || !e.isControlDown())) {
			if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
				if (dragPoint != null) {
					int nOldVer = scrollPane.getVerticalScrollBar().getValue();
					// The view moves by how far the pointer moved, in the opposite direction, and
					// is clamped to 0..maximum.
					int nNewVer = nOldVer + (int) (dragPoint.getY() - e.getY());
					nNewVer = Math.max(0, nNewVer);
					nNewVer = Math.min(nNewVer, scrollPane.getVerticalScrollBar().getMaximum());
					scrollPane.getVerticalScrollBar().setValue(nNewVer);

					int nOldHor = scrollPane.getHorizontalScrollBar().getValue();
					int nNewHor = nOldHor + (int) (dragPoint.getX() - e.getX());
					nNewHor = Math.max(0, nNewHor);
					nNewHor = Math.min(nNewHor, scrollPane.getHorizontalScrollBar().getMaximum());
					scrollPane.getHorizontalScrollBar().setValue(nNewHor);

					// The event point is in coordinates of a component that moves with the view,
					// so it is shifted by the scroll just applied. Example: dragging from y 500 to
					// 470 scrolls down 30 and stores y 500 again.
					dragPoint = e.getPoint();
					dragPoint.translate(nNewHor - nOldHor, nNewVer - nOldVer);
				}
			} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				// History stays off during the drag; the release below records one entry for the
				// final position.
				setHistoryEnabled(false);
				dragPoint = e.getPoint();
				pageRootPane.getContentPane().requestFocus();
				pageRootPane.getContentPane().setCursor(handGrabCursor);
			} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				dragPoint = null;
				pageRootPane.getContentPane().setCursor(handCursor);
				setHistoryEnabled(true);
				saveHistory(false);
			}
		} else if (e.isPopupTrigger() && document != null) {
			// The popup opens at the event position on whatever component sent it, and only with a
			// document open.
			this.getPageViewPanel().getPageContextMenu().getPopupMenu().show((Component) e.getSource(), e.getX(), e.getY());
		}
	}

	/**
	 * Mouse wheel event handler
	 *
	 * @param e
	 *            the MouseWheelEvent
	 */
	protected void mouseWheelEvent(MouseWheelEvent e) {
		
		// Ctrl plus wheel zooms (Alt on a Mac) around the pointer; the rotation is negated because
		// rolling away from the user gives a negative rotation and should zoom in.
		if ((!RuntimeUtil.isMac() && e.isControlDown()) || (RuntimeUtil.isMac() && e.isAltDown())) {
			changeScaleAtPoint(new Point(e.getPoint()), new WheelZoomCallback() {
				@Override
				public void setScaleStep(int direction) {
					stepMagnification(direction);
				}
			}, - e.getWheelRotation() , true);
			e.consume();
		} else {

			int initScrollPos = getScrollPane().getVerticalScrollBar().getValue();

			// Forwards the event to the scroll pane's own wheel listeners, which never receive it
			// directly because pageRootPane listens for wheel events.
			MouseWheelListener[] l = getScrollPane().getMouseWheelListeners();

			for (int i = 0; i < l.length; i++) {
				l[i].mouseWheelMoved(e);
			}

			// In paged modes, move to the next or previous page when the scroll did not move the page
			if (pageLayout instanceof SinglePageMode || pageLayout instanceof FacingPageMode) {
				int newScrollPos = getScrollPane().getVerticalScrollBar().getValue();
	
				int maxScrollPos = getScrollPane().getVerticalScrollBar().getMaximum()
									- getScrollPane().getVerticalScrollBar().getVisibleAmount();
	
				if (!getScrollPane().getVerticalScrollBar().isShowing() && !wheelScrollLocked) {
					wheelScrollLocked = true;
	
					if (e.getWheelRotation() > 0) {
						scrollPageForward();
					} else {
						scrollPageBackward();
					}
	
					wheelTimer.start();
				} else if ((initScrollPos != 0 && newScrollPos == 0) || (initScrollPos != maxScrollPos && newScrollPos == maxScrollPos)) {
					wheelScrollLocked = true;
					// Already at an edge before the tick and unlocked: turn towards that edge,
					// backward at the top and forward otherwise.
					wheelTimer.start();
				} else if (!wheelScrollLocked && ((initScrollPos == 0 && newScrollPos == 0) || initScrollPos == maxScrollPos && newScrollPos == maxScrollPos)) {
					// We didn't move the scroll in a scrollable page. So we can go to the next page as usual.
					if (initScrollPos == 0)
						scrollPageBackward();
					else
						scrollPageForward();
				}
			}
		}
	}
	
	/**
	 * Finds the page under the pointer and its offset inside the page, lets the callback change
	 * the scale, scales the offset by new/old and moves the viewport so that point stays under the
	 * pointer. Example: offset 200, pointer 70 px below the viewport top, page at y 20, zoom 100
	 * to 200: new offset 400, view y 20 + 400 - 70 = 350.
	 */
	protected void changeScaleAtPoint(Point ptViewer, WheelZoomCallback callback, int direction, boolean saveHistory) {
		int ip = getPageByLocation(ptViewer.x, ptViewer.y);
		if (ip >= 0) {
			setHistoryEnabled(false);

			JComponent page = getPageView(ip + 1);
			Rectangle rcPageOld = page.getBounds();
			Point mposOld = new Point(ptViewer.x - rcPageOld.x, ptViewer.y - rcPageOld.y);

			JViewport viewport = getScrollPane().getViewport();
			Point ptViewOld = viewport.getViewPosition();

			double oldScale = getScale2D();

			callback.setScaleStep(direction);

			Point mposNew = new Point((int) (mposOld.x * getScale2D() / oldScale), (int) (mposOld.y
					* getScale2D() / oldScale));

			Rectangle rcPageNew = page.getBounds();

			int xPos = rcPageNew.x + mposNew.x - (ptViewer.x - ptViewOld.x);
			int yPos = rcPageNew.y + mposNew.y - (ptViewer.y - ptViewOld.y);

			// If the horizontal scroll bar is not visible, set the x value of the view position to 0
			if (!getScrollPane().getHorizontalScrollBar().isVisible())
				xPos = 0;

			viewport.setViewPosition(new Point(Math.max(xPos, 0), Math.max(yPos, 0)));

			setHistoryEnabled(true);

			if (saveHistory) {
				saveHistory(true);
			}

		} else {
			callback.setScaleStep(direction);
		}		
	}

	/**
	 * Moves to the next page or pair at y -5, slightly above its top; nothing happens past the
	 * last page.
	 */
	private void scrollPageForward() {
		int immediatePageNumber = getPageNumber();

		int nextPage = immediatePageNumber + pageLayout.getNextStep(immediatePageNumber);

		if (nextPage <= getPageCount()) {
			scrollToPage(nextPage, 0, -5);
		}
	}

	/**
	 * Moves to the bottom of the previous page (its height plus 5), so scrolling up carries on
	 * naturally.
	 */
	private void scrollPageBackward() {
		int immediatePageNumber = getPageNumber();

		int previousPage = immediatePageNumber - pageLayout.getPreviousStep(immediatePageNumber);

		if (previousPage > 0) {
			scrollToPage(previousPage, 0, getPageView(previousPage).getHeight() + 5);
		}
	}

	/**
	 * Page numbers track the scroll position only while scrollSyncEnabled is true.
	 */
	protected void adjustmentValueChanged(AdjustmentEvent e) {
		if (scrollSyncEnabled)
			if (e.getSource() == scrollPane.getVerticalScrollBar()) {
				adjustPageNumberVertical();
			} else if (e.getSource() == scrollPane.getHorizontalScrollBar()) {
				adjustPageNumberHorizontal();
			}
	}

	/**
	 * Takes the page at the viewport's vertical centre from the layout. When it differs from the
	 * current page, the old page's close scripts run, the field, thumbnail and pan-zoom target are
	 * updated, then the new page's open scripts run. History is saved even when the page did not
	 * change.
	 */
	protected void adjustPageNumberVertical() {
		if (pageRootPane.getContentPane().getComponentCount() == 0)
			return;

		// Page bounds are only trustworthy after layout, so the content pane is validated first
		// when needed.
		if (!pageRootPane.getContentPane().isValid())
			pageRootPane.getContentPane().validate();

		final Rectangle rcViewer = scrollPane.getViewport().getViewRect();
		int y = rcViewer.y + rcViewer.height / 2;
		int newPage = pageLayout.getPageAtY(this, y);

		if (newPage <= 0)
			return;

		if (newPage > 0 && newPage != getPageNumber()) {
			if (getPageNumber() > 0) {
				firePageCloseActions(getPageNumber() - 1);
			}
			getToolbar().getjtfPage().setText(Integer.toString(newPage));
			thumbnailPanel.selectPage(newPage - 1);
			updatePanZoomPage();

			firePageOpenActions(newPage - 1);
		}

		saveHistory(false);

		adjustPageNumberHorizontal();
	}
	
	/**
	 * Executes the Page Open JavaScript Actions of the specified page
	 * 
	 * @param index
	 *            the index of the page
	 */
	private void firePageOpenActions(int index) {
		// Needs a BaseDocument with a JavaScript handler and page trigger actions; only JSAction
		// entries run, and a failing action is printed in debug mode and skipped so the rest still
		// run.
		if (getDocument() == null || ((BaseDocument) getDocument()).getJavaScriptHandler() == null)
			return;
		
		if (((AbstractPage) getDocument().getIPage(index)).getTriggerActions() == null) 
			return;
		
		Vector list = ((AbstractPage) getDocument().getIPage(index)).getTriggerActions().getPageOpenActions();
		
		if (list == null || list.size() <= 0)
			return;
			
		JavaScriptHandler jsHandler = ((BaseDocument) getDocument()).getJavaScriptHandler();
		for (int z = 0; z < list.size(); z++) {
			if (!(list.get(z) instanceof JSAction)) {
				continue;
			}
			try {
				jsHandler.runPageOpenAction((JSAction) list.get(z));
			} catch (PDFException ex) {
				if (DebugLog.isDebug()){					
                    ex.printStackTrace();				
                }
                continue;
            }				
		}		
	}

	/**
	 * Executes Page Close JavaScript Actions of the specified page
	 * 
	 * @param i
	 *            the index of the page
	 */
	private void firePageCloseActions(int i) {
		// Mirrors firePageOpenActions for the page's close actions, with the same skip rules.
		if (getDocument()== null || ((BaseDocument) getDocument()).getJavaScriptHandler() == null)
			return;
		
		if (((AbstractPage) getDocument().getIPage(i)).getTriggerActions() == null)
			return;
		
	    Vector list = ((AbstractPage) getDocument().getIPage(i)).getTriggerActions().getPageCloseActions();
	    
	    if (list == null || list.size() <= 0)
	    	return;
	    
		JavaScriptHandler jsHandler = ((BaseDocument) getDocument()).getJavaScriptHandler(); 
		for (int z = 0; z < list.size(); z++) {
			if (!(list.get(z) instanceof JSAction)) {
				continue;				
			}			
			try {
				jsHandler.runPageCloseAction((JSAction) list.get(z));
			} catch (PDFException ex) {
				if (DebugLog.isDebug()) {
					ex.printStackTrace();	
				}

				continue;
			}
		}
	}

	/**
	 * Facing modes only: compares the centre of the visible horizontal range with half the scroll
	 * maximum. Example: maximum 1000, visible 400, value 500 gives centre 700, past 500, so the
	 * next page becomes current when isRightPage holds for the current one. No page scripts run
	 * here.
	 */
	protected void adjustPageNumberHorizontal() {
		if (pageLayout instanceof FacingContinuousMode || pageLayout instanceof FacingPageMode) {
			if (pageRootPane.getContentPane().getComponentCount() == 0) {
				return;
			}
	
			if (!pageRootPane.getContentPane().isValid()) {
				pageRootPane.getContentPane().validate();
			}
	
			int maxPos = scrollPane.getHorizontalScrollBar().getMaximum();
			int curPos = scrollPane.getHorizontalScrollBar().getValue();
	
			int x = scrollPane.getHorizontalScrollBar().getVisibleAmount();
	
			int newPage = normalizePageNumber(getPageNumber());
	
			if (x / 2 + curPos > maxPos / 2) {
				// only a left page with a right page beside it (the cover is alone in its row)
				if (pageLayout.isRightPage(getPageNumber())) {
					newPage = newPage + 1;
				}
			} else if (x / 2 + curPos < maxPos / 2) {
				if (pageLayout.isRightPage(getPageNumber() - 1)) {
					newPage = newPage - 1;
				}
			}
	
			curPos = scrollPane.getHorizontalScrollBar().getValue();
	
			// Only page numbers within the document are applied.
			if (newPage > 0 && newPage != getPageNumber() && newPage <= document.getPageCount()) {
				getToolbar().getjtfPage().setText(Integer.toString(newPage));
				thumbnailPanel.selectPage(newPage - 1);
				updatePanZoomPage();
			}
		}
	}

	/**
	 * Gets the current page number. If there are no pages, returns 0
	 */
	public int getPageNumber() {
		// The toolbar text field is the only place the current page number is kept.
		return PdfUtil.toInt((Object) getToolbar().getjtfPage().getText());
	}
	
	/**
	 * Gets the view for the page with the given number. If the page number is
	 * invalid, returns <b>null</b>.
	 * 
	 * @param pageNumber
	 *            the number, starting from 1, of the desired page.
	 */
	public JComponent getPageView(int pageNumber) {
		// Page numbers start at 1; outside 1..number of views the result is null.
		if (pageNumber >= 1 && pageNumber <= pageRootPane.getContentPane().getComponentCount()) {
			return (JComponent) pageRootPane.getContentPane().getComponent(pageNumber - 1);
		}

		return null;
	}

	/**
	 * Gets the page count if there is a document loaded, or 0 if no document is
	 * loaded.
	 * 
	 * @return the number of pages in the loaded document, or 0 if none is
	 *         loaded.
	 */	
	public int getPageCount() {
		// Counts document pages, which can differ from getPageView's range while views are being
		// rebuilt.
		if (document != null)
			return document.getPageCount();
		else
			return 0;
	}

	/**
	 * Queries the user for Passwords to open the encrypted PDF document
	 *
	 * @return an array of strings with the passwords.
	 */
	public String[] getPasswords() {
		// IPassword implementation: shows the password dialog owned by this viewer's window.
		return PasswordDialog.showAndGetPassword(null, (Frame) SwingUtilities.windowForComponent(this));
	}

	/**
	 * Prints the document
	 *
	 * @param settings
	 *            the <code>PrintSettings</code> to use
	 * @throws PDFPermissionException
	 * @throws PrinterException
	 */
	public void print(PrintSettings settings) throws PDFPermissionException, PrinterException {
		// Printing needs a document and print permission; the permission check can throw
		// PDFPermissionException.
		if (document == null)
			throw new PrinterException(Messages.DEFAULT.getString("NoDocumentOpen")); //$NON-NLS-1$

		PermissionChecker.checkPrint(document);
		if (settings != null)
			document.setPrintSettings(settings);

		PrinterJob printerJob = PrinterJob.getPrinterJob();

		// The job is named after the source when it has a name.
		if (!PdfUtil.isEmpty((Object) document.getPDFSource().getName())) {
			printerJob.setJobName(document.getPDFSource().getName());
		}
		printerJob.setPageable(new DocumentPageable(printerJob, (BaseDocument) document));

		// A cancelled system print dialog ends here without printing.
		if (!printerJob.printDialog()) {
			return;
		}

		PrintDialog.showDialog(this, printerJob);
	}

	/**
	 * Sets the settings that should be used for printing.
	 *
	 * @param settings
	 *            the <code>PrintSettings</code> object
	 */
	public void setPrintSettings(PrintSettings settings) {
		// A copy is stored, so later changes to the caller's object do not affect printing.
		this.printSettings = new PrintSettings(settings);
	}

	/**
	 * Sets the current page number, and jumps to that page.
	 *
	 * @param pageNumber
	 *            the new page number
	 */
	public void setPage(int pageNumber) {
		// Both page numbers are clamped first; with no page views nothing happens. When the
		// visible page differs from the target, its close scripts run now and the target's open
		// scripts run at the end.
		boolean bFirePageActions = false;
		int nOldPage = normalizePageNumber(getPageNumber());
		int nNewPage = normalizePageNumber(pageNumber);

		if (pageRootPane.getContentPane().getComponentCount() == 0) {
			return;
		}

		int visPage = getVisiblePageNumber();
		if (visPage != nNewPage) {
			firePageCloseActions(visPage - 1);
			bFirePageActions = true;
		}

		// The field, thumbnail and pan-zoom target change before the layout moves, so the new
		// number is in place whatever the scroll events report.
		getToolbar().getjtfPage().setText(Integer.toString(nNewPage));
		thumbnailPanel.selectPage(nNewPage - 1);
		updatePanZoomPage();

		scrollSyncEnabled = false;
		// Scroll events from showPage are ignored while scrollSyncEnabled is false, so the page at
		// the viewport centre, possibly a neighbour, cannot overwrite the target.
		pageLayout.showPage(this, nNewPage - 1);
		// The layout reports when moving between the two pages needs the zoom recomputed, and the
		// current zoom mode is then applied again.
		if (pageLayout.needsRezoom(this, nNewPage, nOldPage)) {
			setZoomMode(zoomMode);
		}
		scrollSyncEnabled = true;

		saveHistory(false);
		
		if (bFirePageActions) {
			firePageOpenActions(nNewPage - 1);
		}
	}

	/**
	 * Like scrollToPage without animation; the page number is derived afterwards from where the
	 * view ended up.
	 */
	private void scrollToLocation(int nPage, int xPos, int yPos) {
		nPage = normalizePageNumber(nPage);

		if (pageRootPane.getContentPane().getComponentCount() == 0) {
			return;
		}

		scrollSyncEnabled = false;
		pageLayout.scrollTo(this, nPage - 1, xPos, yPos);

		scrollSyncEnabled = true;

		adjustPageNumberVertical();
	}

	/**
	 * gets the viewer's version
	 */
	public static String getVersion() {
		// DebugLog.isDemo() chooses between the two version texts.
		if (DebugLog.isDemo()) {
			return demoVersionText;
		} else {
			return versionText;
		}
	}

	/**
	 * Sets a handler for getting passwords.
	 *
	 * @param handler
	 *            An object that will obtain a password for an object
	 */
	public void setPasswordHandler(IPassword handler) {
		passwordHandler = handler;
	}

	/**
	 * Sets the handler for opening PDF files.
	 *
	 * @param handler
	 *            An object that will handle requests to open PDF files.
	 */
	public void setPDFOpener(IPDFOpener handler) {
		pdfOpener = handler;
	}

	/**
	 * Gets the password handler this bean is using.
	 *
	 * @return the IPassword that will be queried for document passwords
	 */
	public IPassword getPasswordHandler() {
		return passwordHandler;
	}

	/**
	 * Sets the key that will enable the bean
	 */
	public static boolean setKey(String key) {
		return DebugLog.setKey(key, (byte) 17);

	}

	/**
	 * method to set key in applet
	 */
	public static boolean setAppletKey(String key, Applet applet) {
		return DebugLog.setAppletKey(key, (byte) 17, applet);
	}

	/**
	 * Sets whether the document split view is visible and open.
	 */
	public void setSplitVisible(boolean isVisible, boolean isOpen) {
		// Visibility is applied before the open state, because hiding also closes the panes.
		setSplitVisible(isVisible);
		setSplitOpen(isOpen);
	}

	/**
	 * Sets the visibility of the split
	 * 
	 * @param isVisible
	 *            true to make the split visible
	 */
	public void setSplitVisible(boolean isVisible) {
		// Showing makes the side toolbar visible and opens the left pane; hiding also closes the
		// comment pane and the left pane. setSplitOpen(false) does not call back into this method,
		// so there is no recursion.
		if (isVisible) {
			sideToolbar.setVisible(true);
			leftSplitPane.setFirstOpen(true);
		} else {
			sideToolbar.setVisible(false);
			outerSplitPane.setSecondOpen(false);
			setSplitOpen(false);
		}
		revalidate();
		repaint();
	}

	/**
	 * is split open
	 */
	public boolean isSplitOpen() {
		return leftSplitPane.isFirstOpen();
	}

	/**
	 * Opens or closes the side panel split.
	 */
	public void setSplitOpen(boolean isOpen) {
		// Opening makes the split visible first. If the divider is at or before 0, the thumbnail
		// panel's saved width is used, or its thumbnail width plus 50 when none is saved: width
		// 120 gives 170.
		if (isOpen) {
			setSplitVisible(true);

			leftSplitPane.setFirstOpen(true);
			if (leftSplitPane.getDividerLocation() <= 0) {
				int nLocation;

				nLocation = thumbnailPanel.savedWidth;

				if (nLocation == 0) {
					nLocation = thumbnailPanel.thumbnailWidth + 50;
				}// if
				leftSplitPane.setDividerLocation(nLocation);
			}
			
			// The tab selected before the pane was closed becomes selected again.
			sideToolbar.restoreSelection();

		} else {
			leftSplitPane.setFirstOpen(false);
			sideToolbar.clearSelection();
		}
	}

	/**
	 * Sets the Vertical SplitPane Location. This is the way of setting
	 * thumbnail width
	 *
	 * @param position
	 *            the position to set the divider at
	 */
	public void setVertDividerLocation(int position) {
		// Moves leftSplitPane's divider, which sets the width of the side panel.
		leftSplitPane.setDividerLocation(position);
	}

	/**
	 * Sets the Horizontal SplitPane Location.
	 *
	 * @param position
	 *            the position to set the divider at
	 */
	public void setHorzDividerLocation(int position) {
		// Moves outerSplitPane's divider, which sets the height of the page area above the comment
		// pane.
		outerSplitPane.setDividerLocation(position);
	}

	/**
	 * Handles the event of a layer check event
	 */
	private void layerCheckboxChanged(ActionEvent evt) {
		// Sets the visibility of the Layer attached to the box; this method does not repaint,
		// which happens in onLayerStateChanged when layerListener is called.
		if (evt.getSource() instanceof JCheckBox) {
			JCheckBox jcb = (JCheckBox) evt.getSource();
			Layer lyr = (Layer) jcb.getClientProperty(layerKey);
			if (lyr != null)
				lyr.setVisible(jcb.isSelected());
		}
	}

	/**
	 * Every page view is re-rendered, because one layer can appear on any page.
	 */
	private void onLayerStateChanged(Layer layer, boolean state) {
		repaintPageViews();
		pageRootPane.repaint();
	}

	/**
	 * invalidateRendering makes each page view render again with the current layer states instead
	 * of reusing its image.
	 */
	private void repaintPageViews() {
		int numPages = pageRootPane.getContentPane().getComponentCount();
		for (int i = 0; i < numPages; ++i) {
			Component c = pageRootPane.getContentPane().getComponent(i);
			if (c instanceof AnnotationContainer)
				((AnnotationContainer) c).invalidateRendering();
		}
	}

	/**
	 * passes a vector of actions to be handled, iterates through actions
	 */
	protected void handleActions(Vector actions) {
		// A null vector is ignored; actions run in order, each through handleAction.
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				handleAction((Action) actions.get(i));
			}// for
		}
	}

	/**
	 * Selects the annotation and scrolls it into view.
	 */
	public void selectAnnotation(Annotation annot) {
		// Only annotations drawn by a WidgetComponent can be selected. The scroll is put off to a
		// later event; it switches pages when the parent is a page view, otherwise it brings the
		// parent into view, and finally scrolls to the annotation's bounds, which are in its
		// parent's coordinates as scrollRectToVisible expects.
		if (!(annot.getComponent() instanceof WidgetComponent)) return;

		final WidgetComponent annotComp = (WidgetComponent) annot.getComponent();

		getAnnotationManager().selectAnnotationComponent(annotComp);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JComponent pgComp = (JComponent) annotComp.getParent();

				if (pgComp != null) {
					int nPageIndex = -1;
					if (pgComp instanceof AnnotationContainer)
						nPageIndex = ((AnnotationContainer) pgComp).getPDFPage().getPageIndex();

					if (nPageIndex > -1)
					{
						if (PDFViewerBean.this.getPageNumber() - 1 != nPageIndex) {
							PDFViewerBean.this.setPage(nPageIndex + 1);
						}
					}
					else if (!pgComp.getVisibleRect().intersects(PDFViewerBean.this.getBounds())) {
						pgComp.scrollRectToVisible(new Rectangle(0, 0, pgComp.getWidth(), pgComp.getHeight()));
					}

					pgComp.scrollRectToVisible(annotComp.getBounds());
				}
			}
		});
	}

	/**
	 * Similar to selectAnnotation but does not select the annotation
	 */
	public void scrollToAnnotation(final Annotation annot) {
		// Same scrolling as selectAnnotation, leaving the selection alone.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				WidgetComponent annotComp = (WidgetComponent) annot.getComponent();

				final JComponent pgComp = (JComponent) annotComp.getParent();

				if (pgComp != null) {
					int nPageIndex = -1;
					if (pgComp instanceof AnnotationContainer)
						nPageIndex = ((AnnotationContainer) pgComp).getPDFPage().getPageIndex();

					if (nPageIndex > -1)
					{
						if (PDFViewerBean.this.getPageNumber() - 1 != nPageIndex) {
							PDFViewerBean.this.setPage(nPageIndex + 1);
						}
					}
					else if (!pgComp.getVisibleRect().intersects(PDFViewerBean.this.getBounds())) {
						pgComp.scrollRectToVisible(new Rectangle(0, 0, pgComp.getWidth(), pgComp.getHeight()));
					}

					pgComp.scrollRectToVisible(annotComp.getBounds());
				}
			}
		});
	}

	/**
	 * Add an annotation component to the current selection.
	 * @param annot
	 */
	public void addAnnotationToSelection(Annotation annot) {
		// An annotation already selected is ignored; only the first one in an empty selection
		// scrolls the view.
		if (!(annot.getComponent() instanceof WidgetComponent)) return;

		final WidgetComponent annotComp = (WidgetComponent) annot.getComponent();

		if (getAnnotationManager().isSelected(annotComp)) return;

		boolean bScroll = false;
		if (getAnnotationManager().getSelectedComponents().size() == 0)
			bScroll = true;

		getAnnotationManager().addComponentToSelection(annotComp);

		/* only scroll to ann if this is the first selected annot */
		if (bScroll) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JComponent pgComp = (JComponent) annotComp.getParent();

					if (pgComp != null) {
						int nPageIndex = -1;
						if (pgComp instanceof AnnotationContainer)
							nPageIndex = ((AnnotationContainer) pgComp).getPDFPage().getPageIndex();

						if (nPageIndex > -1)
						{
							if (PDFViewerBean.this.getPageNumber() - 1 != nPageIndex) {
								PDFViewerBean.this.setPage(nPageIndex + 1);
							}
						}
						else if (!pgComp.getVisibleRect().intersects(PDFViewerBean.this.getBounds())) {
							pgComp.scrollRectToVisible(new Rectangle(0, 0, pgComp.getWidth(), pgComp.getHeight()));
						}

						pgComp.scrollRectToVisible(annotComp.getBounds());
					}
				}
			});
		}
	}

	/**
	 * Only a selected WidgetComponent is deselected; anything else is ignored.
	 */
	public void deselectAnnotation(Annotation annot) {
		if (!(annot.getComponent() instanceof WidgetComponent)) return;

		WidgetComponent annotComp = (WidgetComponent) annot.getComponent();

		if (!getAnnotationManager().isSelected(annotComp)) return;

		getAnnotationManager().deselectAnnotationComponent(annotComp);
	}

	/**
	 * scrolls viewer to the given page and location
	 *
	 * @param nPage
	 *            page number
	 */
	public void scrollToPage(int nPage, int xPos, int yPos) {
		// Scrolls without animation.
		scrollToPage(nPage, xPos, yPos, false);
	}

	/**
	 * scrolls viewer to the given page and location
	 *
	 * @param nPage
	 *            page number
	 * @param animated
	 *            true if the scroll should be animated
	 */
	public void scrollToPage(int nPage, int xPos, int yPos, boolean animated) {
		// The page number is clamped; with no page views nothing moves. Scroll events are ignored
		// during the move and the page number is computed once afterwards.
		nPage = normalizePageNumber(nPage);

		if (pageRootPane.getContentPane().getComponentCount() == 0) {
			return;
		}

		scrollSyncEnabled = false;

		pageLayout.scrollToAnimated(this, nPage - 1, xPos, yPos, animated);

		scrollSyncEnabled = true;

		adjustPageNumberVertical();
	}

	// updates the views for document changes, on the event dispatch thread
	public void documentChanged(final DocumentEvent fDE) {
		// Document events can arrive on any thread; they are handled on the event thread and the
		// caller waits. Failures are printed only in debug mode and are not passed on.
		if (SwingUtilities.isEventDispatchThread()) {
			handleDocumentEvent(fDE);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						handleDocumentEvent(fDE);
					}
				});
			} catch (Throwable t) {
				if (DebugLog.isDebug()) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatches on the numeric event type: layer list (2), page re-render (1, 18), page reload
	 * (13), bookmark changes (16, 11), page insert (3) and removal (4), annotation batches (5),
	 * single annotations (8), annotation refresh (6), clearing (9), updates (10), and attachment
	 * tab state (14).
	 */
	private void handleDocumentEvent(DocumentEvent event) {
		if (event.getEventType() == 2) {
			// rebuild the layer list
			updateLayerCheckboxes();
			return;
		} else if (event.getEventType() == 1
				|| event.getEventType() == 18) {
			// refresh the page view
			Component pageView = pageRootPane.getContentPane().getComponent(event.getPageIndex());
			((AnnotationContainer) pageView).invalidateRendering();
			pageView.repaint();
			thumbnailPanel.refreshPage(document.getIPage(event.getPageIndex()), event.getPageIndex());

		} else if (event.getEventType() == 13) {
			// redraw the page

			AnnotationContainer pageComp = null;

			// Page reload: the text selection is cleared, the page reloaded and the viewer
			// rotation applied again before repainting; an out-of-range index only triggers the
			// relayout below.
			if (event.getPageIndex() >= 0 && event.getPageIndex() < pageRootPane.getContentPane().getComponentCount()) {
				pageComp = (AnnotationContainer) pageRootPane.getContentPane().getComponent(event.getPageIndex());
				pageComp.clearTextSelection();
				pageComp.reloadPage();
				pageComp.applyRotation(rotation);
				pageComp.repaint();

				thumbnailPanel.redrawPage(event.getPageIndex());
			}

			// A reloaded page may have a new size, so fit modes recompute the scale.
			if (zoomMode == ZOOMMODE_FITWIDTH || zoomMode == ZOOMMODE_FITPAGE) {
				setZoomMode(zoomMode);
			}

			pageRootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			pageRootPane.revalidate();

			if (pageComp != null) {
				getPanZoomTool().refreshPage(pageComp);
			}

		} else if (event.getEventType() == 16) {

			updateBookmarkPanel();

			if (getBookmarkPanel().isActive())
			{
				getBookmarkPanel().setPaneVisible(true);
			}

		} else if (event.getEventType() == 11) {

			updateBookmarkPanel();

		} else if (event.getEventType() == 3) {
			// a page was inserted
			updatePageCountLabel();
			AnnotationContainer compo = createPageView(document.getIPage(event.getPageIndex()));

			// A new view takes the current zoom right away and loads its annotations eagerly,
			// whatever incrementalLoad says.
			compo.setZoom(getScale2D() / 100);
			compo.addMouseListener(mouseListener);
			compo.addMouseMotionListener(dragListener);
			pageRootPane.getContentPane().add(compo, event.getPageIndex());

			compo.loadAnnotations();
			if (pageLayout.getMode() == PAGEMODE_SINGLEPAGE
					|| pageLayout.getMode() == PAGEMODE_FACING
					|| pageLayout.getMode() == PAGEMODE_COVER) {
				compo.setVisible(false);
			}

			thumbnailPanel.insertPage(document.getIPage(event.getPageIndex()), event.getPageIndex());

			refreshCommentPanel((DocumentOptions) null);

			// The zoom mode is applied again because fit scales may depend on the new page.
			setZoomMode(getZoomMode());

			pageRootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			pageRootPane.revalidate();

		} else if (event.getEventType() == 4) {
			// a page was removed
			pageRootPane.getContentPane().remove(event.getPageIndex());
			thumbnailPanel.removePage(event.getPageIndex());
			updatePageCountLabel();

			pageRootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			pageRootPane.revalidate();

			// When the removed page was the current one, setPage with the same number clamps to
			// the remaining views and shows what now sits in that place.
			if (!PdfUtil.isEmpty((Object) toolbar.getjtfPage().getText())
					&& Integer.parseInt(toolbar.getjtfPage().getText()) == event
					.getPageIndex() + 1) {
				setPage(event.getPageIndex() + 1);
			}

			refreshCommentPanel((DocumentOptions) null);

		} else if (event.getEventType() == 5) {
			// annotations for several pages, keyed by page index
			ProgressDialog progressor = ProgressDialog.create(SwingUtilities
					.windowForComponent(PDFViewerBean.this));
			progressor.setCancellable(false, null);
			progressor.setLocationRelativeTo(this);
			progressor.setVisible(true);
			// The progress dialog cannot be cancelled, so the whole batch is always applied.
			progressor.setStatus(0, "Adding annotations...");
			Hashtable pageList = (Hashtable) event.getObject();
			if (pageList != null) {
				int progID = 0;
				for (Enumeration eNum = pageList.keys(); eNum
						.hasMoreElements();) {
					// Progress grows per page entry: four entries give 25, 50, 75 and 100.
					progressor.setProgress((++progID * 100) / pageList.size());
					Object key = eNum.nextElement();
					Vector annotations = (Vector) pageList.get(key);
					int pgIndex = ((Integer) key).intValue();

					// Entries for pages outside the document are skipped.
					if (pgIndex < getPageCount()) {
						AnnotationContainer pageComp = (AnnotationContainer) getPageView(pgIndex + 1);

						// Locks the page view object while annotations are added to it or loaded.
						synchronized (pageComp) {
							// Views whose annotations are not loaded yet read them all instead of
							// adding the batch.
							if (pageComp.isAnnotationsLoaded())
								pageComp.addAnnotations(annotations, this,
										commentComponentsVisible);
							else
								pageComp.loadAnnotations();
						}

						thumbnailPanel.refreshPage(getDocument().getIPage(pgIndex), pgIndex);
					}
				}// for

				refreshCommentPanel(progressor);

				progressor.setProgress(100);
			}

			progressor.dispose();

		} else if (event.getEventType() == 8) {
			// a single annotation was added
			if (event.getPageIndex() >= getPageCount())
				return;

			// Single annotation: appended to a view that has loaded annotations; otherwise the
			// view loads all of them.
			AnnotationContainer pageComp = (AnnotationContainer) getPageView(event
					.getPageIndex() + 1);

			synchronized (pageComp) {
				if (pageComp.isAnnotationsLoaded()) {
					Vector annotations = new Vector();
					annotations.add(event.getObject());
					pageComp.appendAnnotations(annotations, this,
							commentComponentsVisible);
				} else
					pageComp.loadAnnotations();
			}

			thumbnailPanel.refreshPage(getDocument().getIPage(
					event.getPageIndex()), event.getPageIndex());

			// Form widgets take the current highlight setting; signature widgets are also added to
			// the signature panel, whose state is updated only while no tool is active. Other
			// annotations go to the comment panel, and file attachments also update the
			// attachments tab.
			Annotation2 annot = (Annotation2) event.getObject();
			if (annot instanceof FormWidget) {
				((FormWidget) annot).setWidgetHighlight(fieldsHighlight);

				if (annot instanceof SignatureAnnotation) {
					signaturePanel.addSignatureField((SignatureField2) ((SignatureAnnotation) annot).getField());

					if (!ViewerUtils.isToolActive(this))
						updateSignaturePanelActive();
				}
			} else {
				commentPanel.addAnnotation(annot, event.getPageIndex());
				updateCommentPanelActive();

				if (annot instanceof FileAttachmentAnnotation)
					updateLayerPanelActive();
			}

		} else if (event.getEventType() == 6) {
			// Refreshes the page's annotation components in place, for pages inside the document
			// only.
			if (event.getPageIndex() >= 0 && event.getPageIndex() < getPageCount()) {
				AnnotationContainer pageComp = (AnnotationContainer) getPageView(event.getPageIndex() + 1);
				pageComp.refreshAnnotations();
				pageComp.repaint();

				thumbnailPanel.refreshPage(document.getIPage(
						event.getPageIndex()), event.getPageIndex());
			}

		} else if (event.getEventType() == 9) {

			// Removes all annotation components of one page and its entries in the comment panel.
			if (event.getPageIndex() >= 0 && event.getPageIndex() < getPageCount()) {
				AnnotationContainer pageComp = (AnnotationContainer) getPageView(event.getPageIndex() + 1);
				pageComp.clearAnnotations();
				pageComp.repaint();
				thumbnailPanel.refreshPage(getDocument().getIPage(
						event.getPageIndex()), event.getPageIndex());
				commentPanel.removePageAnnotations(event.getPageIndex());

				updateCommentPanelActive();
			}

		} else if (event.getEventType() == 10) {

			// Annotation update: repaint, refresh the thumbnail and comment entry, and for
			// signatures the signature panel entry.
			Component pageView = pageRootPane.getContentPane().getComponent(event.getPageIndex());
			pageView.repaint();
			thumbnailPanel.refreshPage(document.getIPage(event.getPageIndex()), event.getPageIndex());
			commentPanel.updateAnnotation((Annotation2) event.getObject(), event.getPageIndex());
			updateCommentPanelActive();

			if (event.getObject() instanceof FormWidget
					&& event.getObject() instanceof SignatureAnnotation) {
				signaturePanel
						.updateSignatureField((SignatureField2) ((SignatureAnnotation) event
								.getObject()).getField());
			}
		} else if (event.getEventType() == 14) {
			// Recomputes only the attachments tab's active state.
			updateLayerPanelActive();
		}
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Gets the root pane for displaying page views. Its content pane holds
	 * one component per page, in page order.
	 */
	public JRootPane getRootPane() {
		return pageRootPane;
	}

	/**
	 * Gets the current policy for displaying the split view.
	 */
	public int getSplitPolicy() {
		return splitPolicy;
	}

	/**
	 * sets the split view display policy.
	 *
	 * @see #SPLITPOLICY_NEVER_VISIBLE
	 * @see #SPLITPOLICY_USEDOCUMENTPAGEMODE
	 */
	public void setSplitPolicy(int splitPolicy) {
		// Setting the same policy again does nothing; a new one applies its page mode right away.
		if (splitPolicy != this.splitPolicy) {
			this.splitPolicy = splitPolicy;
			applyInitialPageMode((PendingDocument) null);
		}
	}

	/**
	 * An empty message is replaced by the localized system error text.
	 */
	public void showMessage(String msg) {
		if (PdfUtil.isEmpty((Object) msg)) {
			msg = Messages.DEFAULT.getString("SystemError"); //$NON-NLS-1$
			JOptionPane.showMessageDialog(this, msg);
		} else
			JOptionPane.showMessageDialog(this, msg);
	}

	/**
	 * Factories below are overridable so subclasses can replace panes, page views and the toolbar.
	 */
	protected JPanel createThumbPane() {
		return new ThumbnailPane(this, sideToolbar, cardPanel);
	}
	
	/**
	 * Each view shares the viewer's render cache and starts with the current comment visibility.
	 */
	protected AnnotationContainer createPageView(IPDFPage pdfPage) {
		return new AnnotationContainer(pdfPage, this, commentComponentsVisible, renderCache);
	}

	protected BookmarkViewPanel createBookmarkPane() {
		return new BookmarkViewPanel(new BookmarkActionBridge(), this, sideToolbar, cardPanel);
	}

	protected PDFToolbar createToolbar() {
		return new PDFToolbar();
	}

	/**
	 * Permission errors get a permission title and a hint about passwords; out-of-memory errors
	 * show the extra text and "Out of Memory"; others show the extra text and the exception
	 * message. PdfUtil.nonNull stands in for missing parts.
	 */
	public void showError(String additional, Throwable t) {
		if (t instanceof PDFPermissionException) {
			JOptionPane.showMessageDialog(this, PdfUtil.nonNull(t.getMessage()) + "\n" //$NON-NLS-1$
					+ Messages.DEFAULT.getString("PermissionWarningPassword"), //$NON-NLS-1$
					Messages.DEFAULT.getString("PermissionError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

		} else if (t instanceof OutOfMemoryError) {
			JOptionPane.showMessageDialog(this, PdfUtil.nonNull(additional) + "\n" //$NON-NLS-1$
					+ "Out of Memory", //$NON-NLS-1$
					Messages.DEFAULT.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		} else {
			JOptionPane.showMessageDialog(this, PdfUtil.nonNull(additional) + "\n" //$NON-NLS-1$
					+ PdfUtil.nonNull(t.getMessage()), Messages.DEFAULT.getString("Error"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/*
	 * Finds which page of the document the given coordinates lie on. Returns
	 * the index of the page, or -1 if out of bounds.
	 */
	public int getPageByLocation(int x, int y) {
		// Coordinates are in content pane space; hidden views (other pages in paged modes) are
		// skipped and the first match's zero-based index is returned.
		for (int i = 0; i < getRootPane().getContentPane().getComponentCount(); i++) {
			LayoutConstants page = (LayoutConstants) getRootPane().getContentPane()
					.getComponent(i);

			if (page.isVisible() && page.getBounds().contains(x, y)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Sets the Invert Colors mode of the viewer
	 *
	 * @param bInvertColors
	 *            invert colors if it is <b>true</b>, no invert colors if
	 *            <b>false</b>
	 */
	public void setInvertColorsMode(boolean bInvertColors) {
		// The flag is kept for views created later, and applied at once to every existing view.
		invertColors = bInvertColors;
		if (document != null) {
			for (int i = 0; i < document.getPageCount(); i++) {
				((AnnotationContainer) getPageView(i + 1)).setInvertColorsMode(bInvertColors);
			}// for

		}// if
	}

	public int getZoomMode() {
		return zoomMode;
	}

	/**
	 * Runs on the event thread and waits; failures are logged, not thrown.
	 */
	public void setZoomMode(final int zoomMode) {
		// Apply the component changes on the AWT Event dispatch thread
		if (SwingUtilities.isEventDispatchThread()) {
			applyZoomMode(zoomMode);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						applyZoomMode(zoomMode);
					}
				});
			} catch (Throwable t) {
				DebugLog.log(t);
			}
		}
	}

	/**
	 * The mode is stored even without a document, so it applies when one is loaded.
	 */
	private void applyZoomMode(int zoomMode) {
		this.zoomMode = zoomMode;

		if (document == null)
			return;

		if (this.zoomMode == ZOOMMODE_FITPAGE || this.zoomMode == ZOOMMODE_FITWIDTH) {
			// Fit modes turn off the horizontal scroll bar, since the page is sized to the
			// viewport.
			scrollPane
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			int indexOfPage = normalizePageNumber(getPageNumber()) - 1;

			if (indexOfPage >= 0) {
				if (!isValid()) {
					scrollPane.getViewport().validate();
				}

				// The fit scale is computed for the current page.
				double dZoomFactor = pageLayout.getFitScale(this, indexOfPage);

				// The view position is kept as a fraction of the scroll range: value 3000 of 12000
				// is 0.25, later 2250 of 9000.
				double vertPos = scrollPane.getVerticalScrollBar().getValue() * 1.0
						/ scrollPane.getVerticalScrollBar().getMaximum();

				boolean atTop = false;
				JComponent pageComp = getPageView(indexOfPage + 1);
				// The view counts as at the page top when it stands exactly at the page's y minus
				// the page margin.
				if (scrollPane.getVerticalScrollBar().getValue() == pageComp.getY()
						- pageMargin)
					atTop = true;

				applyScale(dZoomFactor);

				// Fit width keeps the relative position unless the view was at the top; fit page
				// always aligns to the top of the current page.
				if (this.zoomMode == ZOOMMODE_FITWIDTH && atTop == false) {
					scrollPane.getVerticalScrollBar().setValue(
							(int) (vertPos * scrollPane.getVerticalScrollBar().getMaximum()));
				} else {
					scrollPane.getVerticalScrollBar().setValue(pageComp.getY() - pageMargin);
				}
			}
		} else {
			scrollPane
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
	}

	/**
	 * Zooms so rectangle rc (content pane coordinates at the current scale) fills the viewport and
	 * is centred. Example: scale 100, rect 200 x 100, usable area 790 x 590 gives min(3.95, 5.9),
	 * so 395%.
	 */
	public void zoomToRect(Rectangle2D rc) {
		setHistoryEnabled(false);

		removeSyncScrollListener();
		getPanZoomTool().setTracking(false);

		int availableHeight = scrollPane.getViewport().getHeight();
		Insets insets = scrollPane.getBorder().getBorderInsets(scrollPane);
		availableHeight -= insets.bottom + insets.top;
		// Ten pixels of each dimension are kept free beyond the border insets.
		availableHeight -= 10;

		int availableWidth = scrollPane.getViewport().getWidth();
		availableWidth -= insets.left + insets.right;
		availableWidth -= 10;

		double oldScale = getScale2D();

		// Dividing by oldScale/100 turns the rectangle into its size at 100%.
		double dScale = Math.min(availableWidth / (rc.getWidth() * 100 / oldScale), availableHeight
				/ (rc.getHeight() * 100 / oldScale));
		dScale *= 100;
		// Cut to a whole percentage and capped at 6400%.
		dScale = (int) dScale;
		dScale = Math.min(6400, dScale);

		dScale = applyMagnification(dScale);
		setZoomMode(ZOOMMODE_NORMAL);

		int nLeft = Integer.MAX_VALUE;
		// The rectangle's page is the visible view that contains its top-left corner; the first
		// page is the default.
		LayoutConstants pg = (LayoutConstants) pageRootPane.getContentPane().getComponent(0);

		for (int i = 0; i < pageRootPane.getContentPane().getComponentCount(); i++) {
			LayoutConstants lc = (LayoutConstants) pageRootPane.getContentPane().getComponent(i);
			nLeft = Math.min(nLeft, lc.getX());
			if (lc.isVisible() && lc.getY() < rc.getY() && lc.getBounds().getMaxY() > rc.getY()
					&& lc.getX() < rc.getX() && lc.getBounds().getMaxX() > rc.getX()) {
				pg = lc;
			}

			lc.setZoom(dScale / 100);
		}

		// The rectangle centre's offset from its page is scaled by new/old, so it stays centred
		// after the zoom.
		double deltaY = rc.getCenterY() - pg.getY();
		double deltaX = rc.getCenterX() - pg.getX();

		scrollPane.validate();

		int vertPos = (int) (pg.getY() + deltaY * dScale / oldScale);
		int horizPos = (int) (pg.getX() + deltaX * dScale / oldScale);

		// vertical
		scrollPane.getVerticalScrollBar().setValue(
				vertPos - scrollPane.getViewport().getHeight() / 2);

		/* horizontal */
		scrollPane.getHorizontalScrollBar().setValue(
				horizPos - scrollPane.getViewport().getWidth() / 2);

		pageRootPane.repaint();

		getPanZoomTool().setTracking(true);
		addSyncScrollListener();
		adjustPageNumberVertical();

		setHistoryEnabled(true);
		// One forced history entry is recorded for the zoomed view.
		saveHistory(true);

		if (PdfUtil.isTrue(getClientProperty("SyncScale"))) //$NON-NLS-1$
			firePropertyChange("viewerScale", oldScale, getScale2D()); //$NON-NLS-1$
	}

	/**
	 * Handles component resizing
	 */
	protected void componentResized(ComponentEvent e) {
		// Only fit modes depend on the viewport size, so they alone recompute the scale.
		if (zoomMode == ZOOMMODE_FITPAGE || zoomMode == ZOOMMODE_FITWIDTH) {
			setZoomMode(zoomMode);
		}
	}

	/**
	 * Returns the first page view, in page order, that has a text selection; null when none has
	 * one.
	 */
	public TextSelection getSelectedText() {
		for (int i = 0; i < getPageCount(); i++) {
			AnnotationContainer jct = (AnnotationContainer) getPageView(i + 1);
			TextSelection sel = jct.getTextSelection();
			if (sel != null) {
				return sel;
			}// if
		}// for

		return null;
	}

	/**
	 * Without a document the hand button is selected again so the toggle group does not point at
	 * an idle tool.
	 */
	public void startMagnifyRect() {
		if (document != null) {
			getMagRectTool().start(this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getSelectToolbar().getjbHand().setSelected(true);
		}
	}

	/**
	 * Same fallback as startMagnifyRect when no document is open.
	 */
	public void startLoupeTool() {
		if (document != null) {
			getLoupeTool().start(this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getSelectToolbar().getjbHand().setSelected(true);
		}
	}

	/**
	 * Pan-and-zoom attaches to the current page's view.
	 */
	private void startPanZoomOnPage() {
		if (document != null) {
			getPanZoomTool().activate((AnnotationContainer) getPageView(getPageNumber()));
		}
	}

	/**
	 * Keeps the pan-zoom tool pointed at the current page; the tool is created on first call.
	 */
	private void updatePanZoomPage() {
		getPanZoomTool().setPage((AnnotationContainer) getPageView(getPageNumber()));
	}

	/**
	 * Without a document the hand button is selected instead.
	 */
	public void startTextSelection() {
		if (document != null) {
			prepareTextSelection();
			getSelectTextTool().start(this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getSelectToolbar().getjbHand().setSelected(true);
		}
	}

	private void prepareTextSelection() {
	}

	/**
	 * The search window is created once with the page area's window as owner; each call opens it
	 * for the current document.
	 */
	public void startTextSearch() {
		if (textSearcher == null)
			textSearcher = new TextSearcher(SwingUtilities.getWindowAncestor(pageRootPane),
					this);

		textSearcher.open(document);
	}

	/**
	 * Opens the search window first, then searches for the text.
	 */
	public void startTextSearch(String strSearchText) {
		startTextSearch();

		textSearcher.search(strSearchText);
	}

	public void closeTextSearch() {
		if (textSearcher != null)
			textSearcher.close();
	}

	/**
	 * Stops whichever tool the glass pane holds, not only text selection.
	 */
	public void stopTextSelection() {
		GlassPane gp = (GlassPane) getRootPane().getGlassPane();

		if (gp.getTool() != null) {
			gp.getTool().stop();
		}
	}

	/**
	 * The colors are static fields of AnnotationContainer, so they affect every viewer.
	 */
	public static void setTextSelectionColors(Color selectXORClr,
			Color selectFgndClr) {
		AnnotationContainer.m_SelectXORColor = selectXORClr;
		AnnotationContainer.m_SelectFgndColor = selectFgndClr;
	}

	/**
	 * Created on first use and then reused, as is the magnify tool below.
	 */
	protected TextSelectionTool getSelectTextTool() {
		if (selectTextTool == null)
			selectTextTool = new TextSelectionTool(this);

		return selectTextTool;
	}

	protected MagRectTool getMagRectTool() {
		if (magRectTool == null)
			magRectTool = new MagRectTool();

		return magRectTool;
	}
	
	/**
	 * Created on first use and registered with ViewerUtils. With a linked "SyncViewer", the two
	 * viewers swap loupe tools through "SyncLoupeTool"; the other viewer's getLoupeTool already
	 * finds that property set, so the exchange cannot loop.
	 */
	private LoupeTool getLoupeTool () {
		if (loupeTool == null) {
			loupeTool = new LoupeTool(renderCache);
			ViewerUtils.registerTool(this, loupeTool);
			
			if (getClientProperty("SyncViewer") != null && getClientProperty("SyncLoupeTool") == null) { //$NON-NLS-1$ //$NON-NLS-2$
	    		PDFViewerBean otherViewer = (PDFViewerBean) getClientProperty("SyncViewer"); //$NON-NLS-1$
	    		otherViewer.putClientProperty("SyncLoupeTool", loupeTool); //$NON-NLS-1$
	    		
	    		putClientProperty("SyncLoupeTool", otherViewer.getLoupeTool());  //$NON-NLS-1$
	    	}
			
			// The paging and zoom command strings are stored under the "LoupeNoCancel" client
			// property.
			Vector vcActions = new Vector();
			vcActions.add(pageFirstCommand);
			vcActions.add(pageLastCommand);
			vcActions.add(pageDownCommand);
			vcActions.add(pageUpCommand);
			vcActions.add(magnifyMoreCommand);
			vcActions.add(magnifyLessCommand);
			vcActions.add(actualSizeCommand);
			vcActions.add(fitPageCommand);
			vcActions.add(fitWidthCommand);
			vcActions.add(setPageCommand);
			putClientProperty("LoupeNoCancel", vcActions); //$NON-NLS-1$
		}
		
		return loupeTool;
	}
	
	/**
	 * Created on first use, shares the render cache and is registered with ViewerUtils.
	 */
	private PanZoomTool getPanZoomTool () {
		if (panZoomTool == null) {
			panZoomTool = new PanZoomTool(this, renderCache);
			ViewerUtils.registerTool(this, panZoomTool);
		}
		
		return panZoomTool;
	}

	/**
	 * @return The magnification of the viewer. If the requested value is not positive, the lowest available value.
	 */
	private double applyMagnification(double dMagnification) {
		zoomComboListener.setListenerEnabled(false);
		if (dMagnification > 0) {
			getToolbar().getjcbMagnify().setSelectedItem(
					zoomFormat.format(dMagnification));
		} else {
			getToolbar().getjcbMagnify().setSelectedIndex(getToolbar().getjcbMagnify().getItemCount() - 1);
			dMagnification = PdfUtil.toInt(getToolbar().getjcbMagnify().getSelectedItem());
		}

		scale2D = dMagnification;
		zoomComboListener.setListenerEnabled(true);
		
		return dMagnification;
	}

	public ThumbnailPanel getThumbnailPanel() {
		return thumbnailPanel;
	}

	public BookmarkPanel getBookmarkPanel() {
		return bookmarkPanel;
	}

	public AttachmentPanel getAttachmentPanel() {
		return attachmentPanel;
	}

	public LayerPanel getLayerPanel() {
		return layerPanel;
	}

	/**
	 * Created on first use through the overridable initSignaturePane.
	 */
	public SignaturePanel getSignaturePanel() {
		if (signaturePanel == null) {
			initSignaturePane();
		}

		return signaturePanel;
	}

	/**
	 * Needs sideToolbar and cardPanel to exist; the constructor calls it only after building both.
	 */
	protected void initSignaturePane() {
		signaturePanel = new SignaturePane(this, sideToolbar, cardPanel);
	}

	public PageViewPanel getPageViewPanel() {
		if (pageViewPanel == null) {
			initPageViewPane();
		}

		return pageViewPanel;
	}

	/**
	 * The page view panel supplies the context menus and is created on first use.
	 */
	protected void initPageViewPane() {
		pageViewPanel = new PageViewPanelImpl(this);
	}

	/**
	 * Hands the comment pane outerSplitPane, so calling it before that split pane exists gives the
	 * pane null.
	 */
	protected void initCommentPane() {
		commentPanel = new CommentTreePanel(this, sideToolbar, cardPanel, outerSplitPane);
	}

	/**
	 * Switches layout strategy and layout manager, keeping the current page. Continuous modes show
	 * every view again and scroll to page y minus 5 plus the old scroll value; paged modes show
	 * the current page or pair. The zoom mode is applied again at the end.
	 */
	public void setPageMode(int pageMode) {
		if (pageMode == pageLayout.getMode())
			return;

		int immediatePageNumber = normalizePageNumber(getPageNumber());
		// The old scroll value is taken before the layout changes.
		int immediateRelScrollPosition = scrollPane.getVerticalScrollBar().getValue();

		Container contentPane = pageRootPane.getContentPane();

		if (pageMode == PAGEMODE_CONTINUOUS) {
			pageLayout = new ContinuousViewMode();
			contentPane.setLayout(new PageGridLayout(0, pageMargin, pageGap));
			for (int i = 0; i < contentPane.getComponentCount(); ++i) {
				Component c = contentPane.getComponent(i);
				c.setVisible(true);
			}

			if (immediatePageNumber > 0 && immediatePageNumber <= contentPane.getComponentCount()) {
				AnnotationContainer pageView = (AnnotationContainer) getPageView(immediatePageNumber);
				if (pageView != null) {
					scrollPane.getVerticalScrollBar().setValue(pageView.getY() - 5 + immediateRelScrollPosition);
				}
			}

		} else if (pageMode == PAGEMODE_SINGLEPAGE) {
			pageLayout = new SinglePageMode();
			MarginCardLayout cardLayout = new MarginCardLayout(pageMargin, pageGap);
			contentPane.setLayout(cardLayout);

			if (immediatePageNumber > 0 && immediatePageNumber <= contentPane.getComponentCount()) {
				cardLayout.showPage(contentPane, immediatePageNumber - 1, true);
			}

			if (immediatePageNumber > 0 && immediatePageNumber <= contentPane.getComponentCount()) {
				scrollSyncEnabled = false;

				// Single page: an old scroll value past the page's top (y minus 5) is kept as an
				// offset into the page, otherwise the view starts at 0. Example: page at 1005,
				// value 1100 gives 100.
				int pageVertPos = getPageView(immediatePageNumber).getY() - 5;

				if (pageVertPos < immediateRelScrollPosition)
					scrollPane.getVerticalScrollBar().setValue(immediateRelScrollPosition - pageVertPos);
				else
					scrollPane.getVerticalScrollBar().setValue(0);

				scrollSyncEnabled = true;
			}
		} else if (pageMode == PAGEMODE_FACING) {
			pageLayout = new FacingPageMode();
			PairPageLayout cardLayout = new PairPageLayout(pageMargin, pageGap);
			contentPane.setLayout(cardLayout);

			if (immediatePageNumber > 0 && immediatePageNumber <= contentPane.getComponentCount()) {
				cardLayout.showPage(contentPane, immediatePageNumber - 1, true);
			}
		}  else if (pageMode == PAGEMODE_COVER) {
			pageLayout = new CoverPageMode();
			CoverPageLayout cardLayout = new CoverPageLayout(pageMargin, pageGap);
			contentPane.setLayout(cardLayout);

			if (immediatePageNumber > 0 && immediatePageNumber <= contentPane.getComponentCount()) {
				cardLayout.showPage(contentPane, immediatePageNumber - 1, true);
			}
		} else if (pageMode == PAGEMODE_FACING_CONTINUOUS) {
			pageLayout = new FacingContinuousMode();
			contentPane.setLayout(new PairedFlowLayout(pageMargin, pageGap));
			for (int i = 0; i < contentPane.getComponentCount(); ++i) {
				Component c = contentPane.getComponent(i);
				c.setVisible(true);
			}

			if (immediatePageNumber > 0 && immediatePageNumber <= contentPane.getComponentCount()) {
				AnnotationContainer pageView = (AnnotationContainer) getPageView(immediatePageNumber);
				if (pageView != null) {
					scrollPane.getVerticalScrollBar().setValue(pageView.getY() - 5 + immediateRelScrollPosition);
				}
			}
		} else if (pageMode == PAGEMODE_COVER_CONTINUOUS) {
			pageLayout = new CoverContinuousMode();
			contentPane.setLayout(new CoverPairLayout(pageMargin, pageGap));
			for (int i = 0; i < contentPane.getComponentCount(); ++i) {
				Component c = contentPane.getComponent(i);
				c.setVisible(true);
			}

			if (immediatePageNumber > 0 && immediatePageNumber <= contentPane.getComponentCount()) {
				AnnotationContainer pageView = (AnnotationContainer) getPageView(immediatePageNumber);
				if (pageView != null) {
					scrollPane.getVerticalScrollBar().setValue(pageView.getY() - 5 + immediateRelScrollPosition);
				}
			}
		}

		// Page sizes differ between layouts, so the zoom is applied again.
		setZoomMode(zoomMode);

		contentPane.doLayout();
		getScrollPane().getViewport().revalidate();
	}

	/**
	 * Returns one of the PAGEMODE constants from the current layout object.
	 */
	public int getPageMode() {
		return pageLayout.getMode();
	}

	public PageViewContextMenu getViewerContextMenu() {
		return getPageViewPanel().getPageContextMenu();
	}

	public TextSelectionContextMenu getSelectTextContextMenu() {
		return getPageViewPanel().getTextSelectionContextMenu();
	}

	public ButtonGroup getToolbarButtonGroup() {
		if (toolbarButtonGroup == null) {
			toolbarButtonGroup = new ButtonGroup();
		}

		return toolbarButtonGroup;
	}

	/**
	 * Sets the page mode from the document page layout name, falling back
	 * to the initial view settings and then to a single column.
	 */
	private void applyPageLayout(String pageLayoutStr) {
		// The names are standard PDF page layout names; any unrecognized name leaves the page mode
		// as it is.
		if (PdfUtil.isEmpty((Object) pageLayoutStr) || initialViewSettings.isOverridePageLayout()) {
			pageLayoutStr = initialViewSettings.getPageLayout();
			if (PdfUtil.isEmpty((Object) pageLayoutStr))
				pageLayoutStr = "OneColumn"; //$NON-NLS-1$
		}

		if (pageLayoutStr.equals("OneColumn")) { //$NON-NLS-1$
			setPageMode(PAGEMODE_CONTINUOUS);
		} else if (pageLayoutStr.equals("SinglePage")) { //$NON-NLS-1$
			setPageMode(PAGEMODE_SINGLEPAGE);
		} else if (pageLayoutStr.equals("TwoColumnLeft")) { //$NON-NLS-1$
			setPageMode(PAGEMODE_FACING_CONTINUOUS);
		} else if (pageLayoutStr.equals("TwoPageLeft")) { //$NON-NLS-1$
			setPageMode(PAGEMODE_FACING);
		} else if (pageLayoutStr.equals("TwoPageRight")) { //$NON-NLS-1$
			setPageMode(PAGEMODE_COVER);
		} else if (pageLayoutStr.equals("TwoColumnRight")) { //$NON-NLS-1$
			setPageMode(PAGEMODE_COVER_CONTINUOUS);
		}
	}

	/**
	 * Sets initial magnification settings
	 */
	private void applyInitialMagnification() {

		// A numeric string is a percentage ("150" gives 150% in normal mode); otherwise
		// "FitActual" gives 100%, "FitH" fit width, "Fit" fit page, and any other name keeps the
		// current scale. Fit modes measure the first page.
		double dMagnification = 100d;

		String strMagnification = document.getMagnification();

		if (PdfUtil.isEmpty((Object) strMagnification) || initialViewSettings.isOverrideMagnification()) {
			strMagnification = initialViewSettings.getMagnification();
			if (PdfUtil.isEmpty((Object) strMagnification))
				strMagnification = "FitH"; //$NON-NLS-1$
		}

		/*
		 * A numeric value is used as the zoom percentage. Otherwise the value
		 * names a fit mode; unknown names keep the current scale.
		 */
		try {
			// A non-numeric string throws here and is handled as a named fit mode below.
			double dValue = Double.valueOf(strMagnification).doubleValue();

			zoomMode = ZOOMMODE_NORMAL;

			dMagnification = dValue;
			dMagnification = applyMagnification(dMagnification);

			setZoomMode(zoomMode);
		} catch (Exception ex) {

			// Handle special cases that modify the zoom level based on
			// the view
			if (strMagnification.equals("FitActual")) { //$NON-NLS-1$
				zoomMode = ZOOMMODE_NORMAL;
				dMagnification = applyMagnification(100d);
			} else if (strMagnification.equals("FitH")) { //$NON-NLS-1$
				zoomMode = ZOOMMODE_FITWIDTH;

				if (document.getPageCount() > 0) {
					dMagnification = applyMagnification(pageLayout.getFitScale(this, 0));
				}
			} else if (strMagnification.equals("Fit")) { //$NON-NLS-1$
				zoomMode = ZOOMMODE_FITPAGE;

				if (document.getPageCount() > 0) {
					dMagnification = applyMagnification(pageLayout.getFitScale(this, 0));
				}
			} else {
				zoomMode = ZOOMMODE_NORMAL;
				dMagnification = applyMagnification(getScale2D());
			}
		}

		/* Resize all pages to the specified magnification */
		for (int i = 0; i < document.getPageCount(); i++) {
			((LayoutConstants) pageRootPane.getContentPane().getComponent(i)).setZoom(dMagnification / 100);
		}
	}

	/**
	 * History is off while the previous entry is replayed, and listeners hear it as an old
	 * location; at the start of the history, listeners are asked for the previous document
	 * instead.
	 */
	public void gotoPreviousView() {
		setHistoryEnabled(false);
		if (getLocationHistory().hasPrevious()) {
			restoreLocation(((LocationHistoryImpl) getLocationHistory()).previous());
			notifyLocationChanged(false);
		} else {
			notifyPreviousDocument();
		}

		setHistoryEnabled(true);
	}

	/**
	 * Mirrors gotoPreviousView for the next entry and the next document.
	 */
	public void gotoNextView() {
		setHistoryEnabled(false);

		if (getLocationHistory().hasNext()) {
			restoreLocation(((LocationHistoryImpl) getLocationHistory()).next());
			notifyLocationChanged(false);
		} else {
			notifyNextDocument();
		}

		setHistoryEnabled(true);
	}

	/**
	 * Creates and executes a <code>GotoPageAction</code> for the saved
	 * location, with history disabled.
	 *
	 * @param location
	 *            The <code>SavedLocation</code> to navigate to.
	 */
	private void restoreLocation(SavedLocation location) {
		// Recording stays off while the location replays through handleAction.
		setHistoryEnabled(false);

		handleAction(createGotoAction(location));

		setHistoryEnabled(true);
	}

	/**
	 * Builds a go-to action for the saved page with its position, scale and zoom mode code.
	 */
	private GotoPageAction createGotoAction(SavedLocation location) {
		IPDFPage ipage = getDocument().getIPage(location.getPageIndex());
		GotoPageAction gotoAction = new GotoPageAction(ipage, location.getX(), location
				.getY(), location.getScale());
		gotoAction.setZoomMode(location.getZoomMode());
		return gotoAction;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
			if (pageLayout.getMode() == PAGEMODE_FACING || pageLayout.getMode() == PAGEMODE_SINGLEPAGE || pageLayout.getMode() == PAGEMODE_COVER) {
				int pageNum = normalizePageNumber(getPageNumber());
				if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					// In a paged layout, jump to the previous page only when already at the top of the current page.
					if (getScrollPane().getVerticalScrollBar().getValue() == 0
							&& (pageNum - pageLayout.getPreviousStep(pageNum)) > 0) {
						e.consume();
						setPage(pageNum - pageLayout.getPreviousStep(pageNum));
						scrollPane.getVerticalScrollBar().setValue(
								scrollPane.getVerticalScrollBar().getMaximum());
					}
				} else {
					// In a paged layout, jump to the next page only when already at the bottom of the current page.
					int iPos = getScrollPane().getVerticalScrollBar().getValue();
					int iMax = getScrollPane().getVerticalScrollBar().getMaximum();

					// At the bottom when value plus visible extent reaches the maximum.
					if (iPos + getScrollPane().getVerticalScrollBar().getModel().getExtent() >= iMax
							&& (pageNum + pageLayout.getNextStep(pageNum)) <= getPageCount()) {
						e.consume();
						setPage(pageNum + pageLayout.getNextStep(pageNum));
						scrollPane.getVerticalScrollBar().setValue(0);
					}
				}
			} else if (zoomMode == ZOOMMODE_FITPAGE) {
				e.consume();
				int pageNum = getPageNumber();
				if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					setPage(pageNum - pageLayout.getPreviousStep(pageNum));
				} else {
					setPage(pageNum + pageLayout.getNextStep(pageNum));
				}
			}
		} else if (e.getKeyCode() == KeyEvent.VK_HOME) {
			// Home goes to the first page, slightly above its top.
			e.consume();
			scrollToPage(1, 0, -5);
		} else if (e.getKeyCode() == KeyEvent.VK_END) {
			e.consume();
			int pages = pageRootPane.getContentPane().getComponentCount();

			if (pages > 0) {
				// End goes to the top of the last page, or, when already there, to its bottom (its
				// height plus 5).
				if (pageLayout.getMode() == PAGEMODE_FACING || pageLayout.getMode() == PAGEMODE_SINGLEPAGE
						|| pageLayout.getMode() == PAGEMODE_COVER) {
					if (getPageNumber() != pages) {
						scrollToPage(pages, 0, -5);
					} else {
						scrollToPage(pages, 0, pageRootPane.getContentPane().getComponent(pages - 1)
							.getHeight() + 5);
					}
				} else {
					/*
					 * If we are not on the last page, jump to the last page. Otherwise scroll to the last page bottom.
					 */
					if (getPageNumber() != pages) {
						setPage(pages);
					} else {
						scrollToPage(pages, 0, pageRootPane.getContentPane().getComponent(pages - 1)
									.getHeight() + 5);
					}
				}

			}

		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {		
			// Escape returns to the hand tool only when a tool is active and not locked.
			if (ViewerUtils.isToolActive(this) && !ViewerUtils.isToolLocked(this)){
				getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);
				getSelectToolbar().getjbHand().setSelected(true);
			}		
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	// Location History Code

	public GotoPageAction getCurrentLocation() {
		// Describes the current view as a go-to action in unscaled page units. Example: page at y
		// 1005, scroll value 1200, zoom 1.5 gives (1200 - 1005 + 5) / 1.5, about 133. The zoom
		// mode codes are the ones handleAction reads.
		int pageNum = normalizePageNumber(getPageNumber());
		int curVPos = getScrollPane().getVerticalScrollBar().getValue();
		LayoutConstants jp;
		// With no page views the index is -1 and getComponent throws, which means there is no
		// location.
		try {
			jp = (LayoutConstants) getRootPane().getContentPane().getComponent(pageNum - 1);
		} catch (ArrayIndexOutOfBoundsException ex) {
			
			return null;
		}

		if (pageNum <= 0 || pageNum > getPageCount() || jp == null)
			return null;

		int zoommode = getZoomMode();
		// This local int hides the pageLayout field, which is reached below as this.pageLayout.
		int pageLayout = getPageMode();
		double zoom = getScale2D() / 100;
		double scroll = (curVPos - jp.getY() + 5) / jp.getZoom();

		boolean isFirstPage = false;
		// In facing modes pages 1 and 2 both count as the first row.
		if (pageLayout == PAGEMODE_FACING || pageLayout == PAGEMODE_FACING_CONTINUOUS) {
			if (pageNum == 1 || pageNum == 2) {
				isFirstPage = true;
			}
		} else {
			if (pageNum == 1) {
				isFirstPage = true;
			}
		}

		// Get the Y position, but only if the page is after the first one.
		if (scroll < 0 && !isFirstPage) {
			// A view above the page's top belongs to the previous page in continuous modes: the
			// step back depends on the layout, and the previous page's unscaled height is added,
			// using crop box width for pages rotated a quarter turn. Example: -20 with height 792
			// gives 772. Paged modes use 0.
			if (!this.pageLayout.isContinuous()) {
				scroll = 0;
			} else {
				/* location is above top of page, use previous page */
				if (pageLayout == PAGEMODE_FACING_CONTINUOUS) {
					pageNum -= 2;
				} else if (pageLayout == PAGEMODE_COVER_CONTINUOUS) {
					pageNum -= this.pageLayout.getPreviousStep(pageNum);
				} else {
					pageNum--;
				}

				IPDFPage p = this.document.getIPage(pageNum - 1);
				double prevHeight = p.getCropBox().getHeight();

				if ((p.getPageRotation() % 180) != 0)
					prevHeight = p.getCropBox().getWidth();

				scroll = prevHeight + scroll;
			}

		}

		// Get the X position.
		LayoutConstants jp2 = (LayoutConstants) getRootPane().getContentPane().getComponent(pageNum - 1);
		double dist = 0;

		// When the horizontal centre lies past the page's width, the x offset is measured from
		// there plus 5.
		if (getScrollPane().getHorizontalScrollBar().getValue() + getScrollPane().getHorizontalScrollBar().getSize().getWidth() / 2 > jp2.getWidth())
		{	
			dist = (((double) getScrollPane().getHorizontalScrollBar().getValue() - jp2.getWidth() + 5) / jp2.getZoom());
		}
		else {
			dist = getScrollPane().getHorizontalScrollBar().getValue() / jp2.getZoom();
		}

		int ny = (int) scroll;
		int znX = (int) dist;

		// If we happen to have a 0 scroll bar and a continuous mode, return the ny value
		// as -5, so the view is not scrolled down slightly.
		if (ny == 0 && this.pageLayout.isContinuous()) {
			// A y of exactly 0 in continuous modes is stored as -5, the same position
			// scrollPageForward and Home use above the page top.
			ny = -5;
		}

		GotoPageAction act = new GotoPageAction(document.getIPage(pageNum - 1));
		// Fit modes keep only y; normal mode also keeps x and the scale as a fraction.
		if (zoommode == ZOOMMODE_FITPAGE) {
			act.setZoomMode(1);
			act.setY(ny);
		} else if (zoommode == ZOOMMODE_FITWIDTH) {
			act.setZoomMode(2);
			act.setY(ny);
		} else if (zoommode == ZOOMMODE_NORMAL) {
			act.setZoomMode(4);
			act.setX(znX);
			act.setY(ny);
			act.setScale(zoom);
		}

		return act;
	}

	/**
	 * Records the current view. With no history it just adds. A forced call always adds. On the
	 * same visible page, an exact entry is updated in place and forward history dropped, and a
	 * moved position otherwise adds an exact entry. On another page a plain entry is added, first
	 * collapsing an exact entry when the move was by one page.
	 */
	protected void saveHistory(boolean force) {
		if (document == null || !historyEnabled)
			return;

		GotoPageAction action = getCurrentLocation();
		if (action == null)
			return;

		int pageIndex = getVisiblePageNumber();

		SavedLocation last = ((LocationHistoryImpl) getLocationHistory()).getCurrent();
		if (last == null) {
			// Case: No history, create.
			locationHistory.add(new SavedLocation(action.getPage().getPageIndex(),
					action.getX(), action.getY(), action.getScale(), action
							.getZoomMode(), pageIndex));
			notifyLocationChanged(true);

			return;
		}

		// A MAG_RECT action may override whether a history entry is forced.
		if (toolbar.getjcbMagnify().getClientProperty(MagRectTool.PROPERTY_HISTORY_FLAG) != null) {
			force = PdfUtil.toBoolean(toolbar.getjcbMagnify().getClientProperty(MagRectTool.PROPERTY_HISTORY_FLAG), force);
		}

		if (force) {
			// Case: Force saving current view, even if equal to last view.
			locationHistory.add(new SavedLocation(action.getPage().getPageIndex(),
					action.getX(), action.getY(), action.getScale(), action
							.getZoomMode(), pageIndex));
			notifyLocationChanged(true);
		} else {
			if (pageIndex == last.getVisiblePage()) {
				// The current page is identical, modify to exact location.
				
				if (last instanceof ExactLocation) {
					// Case: Same page and last view is exact, update the exact
					// location.
					((ExactLocation) last).update(action);
					locationHistory.updateCurrent();
					
					if (locationHistory.hasNext())
						locationHistory.clearNext();
					
					notifyLocationChanged(true);
				} else if ((action.getX() != last.getX() || action.getY() != last.getY())
						&& locationHistory.add(new ExactLocation(
							action.getPage().getPageIndex(), action.getX(), action.getY(), action.getScale(),
							action.getZoomMode(), pageIndex))) {
					// Case: Same page, last view not exact, current location
					// not equal to last location, create.
					notifyLocationChanged(true);
				}
			} else {
				// The page index has changed.
				if (last instanceof ExactLocation && Math.abs(pageIndex - last.getVisiblePage()) == 1) {
					locationHistory.collapseCurrent();
				}

				locationHistory.add(new SavedLocation(action.getPage().getPageIndex(),
						action.getX(), action.getY(), action.getScale(),
						action.getZoomMode(), pageIndex));
				notifyLocationChanged(true);
			}
		}

	}

	/**
	 * Returns the page at the viewport centre, or the page before it when that page's top is 60
	 * pixels or more below the viewport top. Example: viewport top 1000, page top 1100 gives -100,
	 * so the previous page. No views give 0; no page at the centre gives 1.
	 */
	private int getVisiblePageNumber() {
		int numPages = pageRootPane.getContentPane().getComponentCount();
		if (numPages == 0) {
			return numPages;
		}

		if (!pageRootPane.getContentPane().isValid()) {
			pageRootPane.getContentPane().validate();
		}

		final Rectangle rcViewer = scrollPane.getViewport().getViewRect();

		int y = rcViewer.y + rcViewer.height / 2;

		int newPage = pageLayout.getPageAtY(this, y);

		if (newPage <= 0)
			return 1;

		// The location history references the page which contains the
		// top of the current visible rectangle.
		LayoutConstants jp = (LayoutConstants) getRootPane().getContentPane().getComponent(newPage - 1);
		if (rcViewer.y - jp.getY() > -60) {
			return newPage;
		}

		return newPage - 1;
	}

	/**
	 * Listeners are called in registration order, the internal button updater first; the other
	 * notify methods below work the same way.
	 */
	private void notifyLocationChanged(boolean isNewLocation) {
		for (int i = 0; i < historyListeners.size(); i++) {
			((HistoryListener) historyListeners.get(i)).locationChanged(this, isNewLocation);
		}
	}

	private void notifyBeforeDocumentSet() {
		for (int i = 0; i < historyListeners.size(); i++) {
			((HistoryListener) historyListeners.get(i)).beforeDocumentSet(this);
		}
	}

	private void notifyAfterDocumentSet() {
		for (int i = 0; i < historyListeners.size(); i++) {
			((HistoryListener) historyListeners.get(i)).afterDocumentSet(this);
		}
	}

	private void notifyNextDocument() {
		for (int i = 0; i < historyListeners.size(); i++) {
			((HistoryListener) historyListeners.get(i)).nextDocument(this);
		}
	}

	private void notifyPreviousDocument() {
		for (int i = 0; i < historyListeners.size(); i++) {
			((HistoryListener) historyListeners.get(i)).previousDocument(this);
		}
	}

	/**
	 * Sets whether the form fields will be highlighted in the viewer
	 *
	 * @param show
	 *            <b>true</b> if form fields should be highlighted
	 */
	public void setFieldsHighlight(boolean show) {
		// The flag is stored for widgets added later and applied now to every widget of every form
		// field.
		this.fieldsHighlight = show;

		if (document == null)
			return;

		AcroForm aForm = document.getAcroForm();
		if (aForm != null) {
			Vector aFormFields = aForm.getFieldList();
			if (aFormFields != null) {
				for (int nField = 0; nField < aFormFields.size(); nField++) {
					FormField field = (FormField) aFormFields.get(nField);
					if (field.getWidgets() == null)
						continue;

					Vector widgets = field.getWidgets();
					for (int nWidget = 0; nWidget < widgets.size(); nWidget++) {
						((Widget) widgets.get(nWidget)).setWidgetHighlight(show);
					}// for

				}// for
			}// if

		}// if

	}

	/**
	 * Returns if the viewer has form fields highlight enabled
	 *
	 * @return <b>true</b> if form fields are highlighted, <b>false</b> if not
	 */
	public boolean isFieldsHighlight() {
		return fieldsHighlight;
	}

	/**
	 * Created on first use and kept for the viewer's lifetime; addPageViews resets it for each
	 * document.
	 */
	public IAnnotationManager getAnnotationManager() {
		if (annotationManager == null)
			annotationManager = new AnnotationSelectionManager(this);
		return annotationManager;
	}

	public InitialViewSettings getInitialViewSettings() {
		return initialViewSettings;
	}

	public void setWatermark(IWatermark watermark) {
		this.watermark = watermark;
	}

	public IWatermark getWatermark() {
		return watermark;
	}

	/**
	 * Created on first use and then reused.
	 */
	public WidgetHandler getWidgetHandler() {
		if (widgetHandler == null)
			widgetHandler = new WidgetHandler();

		return widgetHandler;
	}

	/**
	 * Created lazily when asked for before any document is set.
	 */
	public LocationHistory getLocationHistory() {
		if (locationHistory == null)
			locationHistory = new LocationHistoryImpl();

		return locationHistory;
	}

	/**
	 * The value must be a LocationHistoryImpl; after installing it the viewer moves to its current
	 * entry.
	 */
	public void setLocationHistory(LocationHistory value) {
		locationHistory = (LocationHistoryImpl) value;
		SavedLocation location = locationHistory.getCurrent();

		restoreLocation(location);
	}

	public void addHistoryListener(HistoryListener listener) {
		historyListeners.add(listener);
	}

	public void removeHistoryListener(HistoryListener listener) {
		historyListeners.remove(listener);
	}

	/**
	 * A plain flag, so the latest call wins whatever earlier calls set.
	 */
	private void setHistoryEnabled(boolean historyEnabled) {
		this.historyEnabled = historyEnabled;
	}

	/**
	 * Keeps the previous/next view buttons enabled to match the history after every move and every
	 * new document.
	 */
	private HistoryListener historyListener = new HistoryListener() {
		public void locationChanged(PDFViewerBean source, boolean isNewLocation) {
			updateLocationHistoryComponents();
		}

		public void afterDocumentSet(PDFViewerBean source) {
			updateLocationHistoryComponents();
		}

		public void nextDocument(PDFViewerBean source) {
		}

		public void previousDocument(PDFViewerBean souce) {
		}

		public void beforeDocumentSet(PDFViewerBean source) {
		}
	};

	/**
	 * Both buttons are disabled without a document; otherwise they follow hasPrevious and hasNext.
	 */
	protected void updateLocationHistoryComponents() {
		if (getDocument() == null) {
			getToolbar().getjbPreviousView().setEnabled(false);
			getToolbar().getjbNextView().setEnabled(false);
		} else {
			getToolbar().getjbPreviousView().setEnabled(getLocationHistory().hasPrevious());
			getToolbar().getjbNextView().setEnabled(getLocationHistory().hasNext());
		}
	}

	/**
	 * Lets subclasses read the current page layout strategy.
	 */
	protected PageViewMode getPageModeObj() {
		return pageLayout;
	}

	/**
	 * Read only by addPageViews, so the setting takes effect from the next document set.
	 */
	public void setIncrementalLoad (boolean incrementalLoad) {
		this.incrementalLoad = incrementalLoad;
	}

	public boolean isIncrementalLoading () {
		return incrementalLoad;
	}

	/**
	 * A key information dialog window for JPDFViewer
	 */
	public static class KeyInfoViewer extends KeyRequester {
		/**
		 * Command-line entry point that passes its arguments and fixed product values to
		 * KeyRequester.process.
		 */
		public static void main(String[] args) {
			KeyInfoViewer keyinfo = new KeyInfoViewer();
			keyinfo.process(args, "jPDFViewer v2014R1.01", (byte) 23, "jPDFViewer.keyreq", "jPDFViewer.jar"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Hands action vectors from the bookmark panel to handleActions.
	 */
	private class BookmarkActionBridge implements ActionHandler {
		@Override
		public void execute(Vector vcActions) {
			handleActions(vcActions);
		}
	}

}
