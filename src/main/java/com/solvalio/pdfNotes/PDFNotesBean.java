/*
 * Extends the PDF viewer into an annotation editor. Toolbar buttons send action commands to
 * actionPerformed, which builds an annotation of the matching kind, applies the tool's stored
 * defaults and starts an editor and an input tool on the root pane's glass pane. Each time
 * setDocument runs, the bean wraps the document in a fresh NotesDocument and clears the undo
 * manager's history. Save, close, save-as and signing write through a replaceable IPDFSaver that
 * is this bean by default; when the target file exists, that default writes a temporary file
 * beside it and then replaces it. Loading first asks whether to save or revert a modified
 * document. Pasting centres clipboard annotations, images or text in the visible area and moves
 * each later paste by a shared offset, while registered IPDFListeners hear of documents opened,
 * saved and closed and of annotations added, modified and deleted.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.debug.DebugLog;
import com.solvalio.license.KeyRequester;
import com.solvalio.ocr.OCRBridge;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TextToPDFSettings;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.Callout;
import com.solvalio.pdf.annotations.Caret;
import com.solvalio.pdf.annotations.Circle;
import com.solvalio.pdf.annotations.FileAttachment;
import com.solvalio.pdf.annotations.FreeText;
import com.solvalio.pdf.annotations.IAnnotationManager;
import com.solvalio.pdf.annotations.Ink;
import com.solvalio.pdf.annotations.Line;
import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdf.annotations.Polygon;
import com.solvalio.pdf.annotations.Polyline;
import com.solvalio.pdf.annotations.RubberStamp;
import com.solvalio.pdf.annotations.Sound;
import com.solvalio.pdf.annotations.Square;
import com.solvalio.pdf.annotations.Text;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.WidgetHandler;
import com.solvalio.pdf.annotations.ui.AnnotationSelectionManager;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdf.annotations.widgets.CircleAnnotation;
import com.solvalio.pdf.annotations.widgets.CloudAnnotation;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.annotations.widgets.SoundAnnotation;
import com.solvalio.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormSubmitter;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.viewer.LoupeTool;
import com.solvalio.pdf.gui.OcrButton;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.view.TextSelectionTool;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.source.EmptyPDFSource;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.InputStreamPDFSource;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdf.source.RAFilePDFSource;
import com.solvalio.pdf.source.URLPDFSource;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.FileFilters;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.util.ImageFormats;
import com.solvalio.pdf.util.RectangleUtil;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.RevertState;
import com.solvalio.pdf.util.SelectionState;
import com.solvalio.pdfNotes.callout.CalloutComponent;
import com.solvalio.pdfNotes.callout.CalloutPropertiesDialog;
import com.solvalio.pdfNotes.callout.TextMarkupComponent;
import com.solvalio.pdfNotes.callout.CaretPropertiesDialog;
import com.solvalio.pdfNotes.callout.CircleEditor;
import com.solvalio.pdfNotes.callout.PolygonAnnotationTool;
import com.solvalio.pdfNotes.callout.FileAttachmentComponent;
import com.solvalio.pdfNotes.callout.FreeTextComponent;
import com.solvalio.pdfNotes.callout.FreeTextPropertiesDialog;
import com.solvalio.pdfNotes.callout.PencilAnnotationEditor;
import com.solvalio.pdfNotes.callout.DimensionAnnotationComponent;
import com.solvalio.pdfNotes.callout.LineAnnotationDialog;
import com.solvalio.pdfNotes.callout.LinkAnnotationComponent;
import com.solvalio.pdfNotes.callout.PencilPropertiesController;
import com.solvalio.pdfNotes.callout.PolygonEditor;
import com.solvalio.pdfNotes.callout.PolylineEditor;
import com.solvalio.pdfNotes.callout.PolylinePropertiesDialog;
import com.solvalio.pdfNotes.callout.SelectionActions;
import com.solvalio.pdfNotes.callout.VertexAnnotationEditor;
import com.solvalio.pdfNotes.callout.ShapeToolDialog;
import com.solvalio.pdfNotes.callout.SignatureWidgetEditor;
import com.solvalio.pdfNotes.callout.SoundEditor;
import com.solvalio.pdfNotes.callout.SquareAnnotationPanel;
import com.solvalio.pdfNotes.callout.RubberStampAnnotation;
import com.solvalio.pdfNotes.callout.RubberStampDialogController;
import com.solvalio.pdfNotes.callout.StickyNoteDialog;
import com.solvalio.pdfNotes.callout.StickyNoteEditor;
import com.solvalio.pdfNotes.callout.TextMarkupPropertiesEditor;
import com.solvalio.pdfNotes.callout.TypewriterComponent;
import com.solvalio.pdfNotes.callout.TypewriterPropertiesController;
import com.solvalio.pdfNotes.callout.FormWidgetHandler;
import com.solvalio.pdfNotes.contextmenus.PageViewContextMenuNotes;
import com.solvalio.pdfNotes.edit.AddAnnotationsAction;
import com.solvalio.pdfNotes.ocr.OcrProgressDialog;
import com.solvalio.pdfNotes.ocr.OcrController;
import com.solvalio.pdfNotes.ocr.OcrWorker;
import com.solvalio.pdfNotes.panels.CommentPanelNotes;
import com.solvalio.pdfNotes.panels.PageViewPanelNotes;
import com.solvalio.pdfNotes.panels.SignaturePanelNotes;
import com.solvalio.pdfNotes.panels.ThumbnailPanelNotes;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfNotes.settings.AreaHighlightTool;
import com.solvalio.pdfNotes.settings.AreaTool;
import com.solvalio.pdfNotes.settings.ArrowTool;
import com.solvalio.pdfNotes.settings.CalloutTool;
import com.solvalio.pdfNotes.settings.CaretTool;
import com.solvalio.pdfNotes.settings.CircleTool;
import com.solvalio.pdfNotes.settings.CloudTool;
import com.solvalio.pdfNotes.settings.DistanceTool;
import com.solvalio.pdfNotes.settings.FileAttachmentTool;
import com.solvalio.pdfNotes.settings.FreeTextTool;
import com.solvalio.pdfNotes.settings.LineTool;
import com.solvalio.pdfNotes.settings.LinkTool;
import com.solvalio.pdfNotes.settings.PencilTool;
import com.solvalio.pdfNotes.settings.PerimeterTool;
import com.solvalio.pdfNotes.settings.PolygonTool;
import com.solvalio.pdfNotes.settings.PolylineTool;
import com.solvalio.pdfNotes.settings.RubberStampTool;
import com.solvalio.pdfNotes.settings.SoundTool;
import com.solvalio.pdfNotes.settings.SquareTool;
import com.solvalio.pdfNotes.settings.StickyNoteTool;
import com.solvalio.pdfNotes.settings.TextMarkupTools;
import com.solvalio.pdfNotes.settings.TypewriterTool;
import com.solvalio.pdfNotes.signing.SignatureHandler;
import com.solvalio.pdfNotes.source.ExternalPDFSource;
import com.solvalio.pdfNotes.textedit.DropDownButton;
import com.solvalio.pdfNotes.textedit.NotesPageView;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.CommentTreeController;
import com.solvalio.pdfNotes.thumbnail.FileImporter;
import com.solvalio.pdf.common.SubmitProgress;
import com.solvalio.pdfNotes.thumbnail.NotesDocument;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.thumbnail.ThumbnailController;
import com.solvalio.pdfNotes.textedit.BookmarkTreeNotes;
import com.solvalio.pdfNotes.drawing.AnnotationPlacementTool;
import com.solvalio.pdfNotes.drawing.CalibrateTool;
import com.solvalio.pdfNotes.drawing.MeasurementController;
import com.solvalio.pdfNotes.drawing.FreehandTool;
import com.solvalio.pdfNotes.drawing.TwoClickLineTool;
import com.solvalio.pdfNotes.drawing.RubberBandSelector;
import com.solvalio.pdfNotes.drawing.TextMarkupHandler;
import com.solvalio.pdfNotes.drawing.PolylineTool2;
import com.solvalio.pdfNotes.drawing.SignatureFieldTool;
import com.solvalio.pdfNotes.drawing.TypewriterTool2;
import com.solvalio.pdfNotes.undo.UndoManager;
import com.solvalio.pdfViewer.PDFToolbar;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.SelectToolbar;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.NamedAction;
import com.solvalio.pdfViewer.actions.ResetForm;
import com.solvalio.pdfViewer.actions.SubmitFormAction;
import com.solvalio.pdfViewer.document.EmbeddedFileOpener;
import com.solvalio.pdfViewer.panels.bookmarks.EmbeddedFileHandler;
import com.solvalio.pdfViewer.panels.bookmarks.AttachmentItem;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkUtil;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkViewPanel;
import com.solvalio.pdfViewer.panels.bookmarks.CommentTree;
import com.solvalio.pdfViewer.panels.bookmarks.EmbeddedAttachmentItem;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.xml.AnnotationType;
import com.solvalio.xml.XmlException;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Swing bean that extends {@link PDFViewerBean} with creating and editing annotations, filling and signing forms and
 * saving PDF documents.
 */
@SuppressWarnings("serial")
public class PDFNotesBean extends PDFViewerBean implements IPDFSaver {
	/**
	 * Command-line entry point that runs the inherited KeyRequester process with this bean's
	 * version string, the byte value 23 that setKey and setAppletKey also pass, and two resource
	 * and jar names; all of the real work happens in KeyRequester.process.
	 */
	public static class KeyInfoNotes extends KeyRequester {
		public static void main(String[] args) {
			KeyInfoNotes ikeyInfo = new KeyInfoNotes();
			ikeyInfo.process(args, VERSION_STRING, (byte) 23, "jPDFNotes.keyreq", "jPDFNotes.jar"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The version string
	 */
	private static final String VERSION_STRING = "jPDFNotes v2014R1.02"; //$NON-NLS-1$
	/**
	 * Built once when the class loads, from VERSION_STRING and a localized suffix; getVersion
	 * returns it instead of the plain string whenever DebugLog reports demo mode.
	 */
	private static final String DEMO_VERSION_STRING = VERSION_STRING + " - " + Resources.messages.getString("DemoVersion"); //$NON-NLS-1$

	/**
	 * Created lazily by ensureDimensionController and shared by the Distance, Perimeter and Area
	 * tools and by calibration. While it is active, checkCancelDrawTools switches it off on any
	 * other toolbar command.
	 */
	private MeasurementController dimensionController = null;

	/**
	 * Localized placeholder name read from the resource bundle at class load; because it is public
	 * and not final, other code can reassign it.
	 */
	public static String UNTITLED = Resources.messages.getString("Untitled"); //$NON-NLS-1$

	/**
	 * A flag that toggles the warning issued when modifying a document with signed signature field(s).
	 */
	protected boolean signatureWarningEnabled = true;

	/**
	 * An index that updates every time an annotation is pasted to keep track of how much to offset by. Updates so that
	 * pasting will not put the annotations exactly on top of each other.
	 */
	private int pasteOffsetIndex = 0;

	/**
	 * The visible rectangle of the page view, which is updated while pasting to compare with the current visible
	 * rectangle. If the rectangle is changed, the offset index is set to 0 to position the copied annotation at the
	 * middle of the visible area.
	 */
	private Rectangle2D lastVisibleRect = null;

	/**
	 * The most recently pasted annotation; when it is modified, the paste offset index is reset.
	 */
	private Annotation2 lastPastedAnnot = null;

	/**
	 * Every write started by close, save(), saveAs and signDocument goes through this saver. The
	 * constructor points it at this bean, whose three-argument save does the writing, and
	 * setPDFSaver can install another implementation.
	 */
	private IPDFSaver pdfSaver;

	/**
	 * Raw Vector of IPDFListener, walked by index in registration order by the notify methods; a
	 * Vector accepts duplicates, so a listener added twice receives every event twice.
	 */
	private Vector pdfListeners = new Vector();

	/**
	 * Built and wired on the first call to getAnnotToolbar. The AttachFile and AttachFileAnnot
	 * branches of actionPerformed read this field directly, so they depend on the toolbar already
	 * existing, which the constructor ensures.
	 */
	protected AnnotToolbar annotToolbar = null;
	/**
	 * openFile offers this array, covering every format FileImporter can convert, unless
	 * openPdfOnly selects the PDF-only array below; in both cases element 0 is the preselected
	 * filter.
	 */
	private FileFilter openFilters[] = FileImporter.getAllFileFilters();
	private FileFilter openPdfOnlyFilters[] = FileFilters.getFilters();

	/**
	 * Read by openFile on each call, so a change takes effect at the next open dialog.
	 */
	private boolean openPdfOnly = false;

	/**
	 * A mutable document object that transforms some operations into undoable ones.
	 */
	private NotesDocument mutableDocument;

	/**
	 * Assigned in createThumbPane. enableThumbPaneEditing dereferences it without a null check, so
	 * that method must not run before the thumbnail pane has been created.
	 */
	protected ThumbnailController thumbPaneController;
	/**
	 * Built in the constructor from the comment panel, which getCommentPanelNotes creates on
	 * demand; setCommentComponentsVisible checks it for null before syncing the panel's hide
	 * checkbox.
	 */
	private CommentTreeController commentController;

	/**
	 * Created on the first call to getAnnotPropertiesToolBar and reused afterwards.
	 */
	private AnnotPropertiesToolbar annotPropertiesToolbar;

	/**
	 * Created on the first call to getAnnotAlignmentToolBar and reused afterwards.
	 */
	private AnnotAlignmentToolbar annotAlignmentToolbar;

	/**
	 * When true and the target file already exists, save and saveAsLinearized write a temporary
	 * file in the target's folder, delete the target and rename the temporary file. When false, or
	 * when the target does not exist yet, they write straight to the target.
	 */
	protected boolean createTempOnSave = true;

	/**
	 * Made on the first mouse event that arrives while object selection is on, then kept for the
	 * bean's lifetime; mouseEvent sends every such event to it instead of to the viewer's
	 * handling.
	 */
	private RubberBandSelector mouseHandler = null;

	/**
	 * setDocument clears it, as do a successful save through this bean's own saver or an external
	 * source's saver, a form reset and documentChanged event type 4, so undo history does not
	 * carry over to a replaced document.
	 */
	private AnnotationUndoManager undoManager = null;

	/**
	 * The constructor
	 * 
	 */
	public PDFNotesBean() {

		// The edit toolbar (from createToolbar) goes above the annotation toolbar in one panel
		// placed in the bean's north area; calling getAnnotToolbar here creates and wires the
		// annotation toolbar.
		JPanel paneToolbars = new JPanel();

		paneToolbars.setLayout(new BorderLayout());
		paneToolbars.add(getEditToolbar(), BorderLayout.NORTH);
		paneToolbars.add(getAnnotToolbar(), BorderLayout.SOUTH);

		add(paneToolbars, BorderLayout.NORTH);

		// Routes attach, open and save requests from the attachment panel to an AttachmentHandler
		// that acts on the current document.
		attachmentPanel.setAttachmentActions(new AttachmentHandler(), true);

		// getCommentPanelNotes creates the comment panel if the viewer has not yet done so, and
		// the cast requires initCommentPane to have made a CommentPanelNotes.
		commentController = new CommentTreeController((CommentPanelNotes) getCommentPanelNotes(), this);
		// Until setPDFSaver is called, every save path ends in this bean's own save(PDFNotesBean,
		// String, File).
		pdfSaver = this;

		// setDocument calls clearUndoList on this manager without a null check, so any document
		// set before this line runs would fail there.
		undoManager = new AnnotationUndoManager(this);
	}

	/**
	 * Return the version of the jPDFNotes library.
	 * 
	 * @return Version
	 */

	public static String getVersion() {
		// Chooses between the two version strings on each call, so the result follows the current
		// demo state reported by DebugLog.
		if (DebugLog.isDemo()) {
			return DEMO_VERSION_STRING;
		}

		return VERSION_STRING;
	}

	/**
	 * Validate the registration key.
	 * 
	 * @param key
	 *            Registration key
	 * @return True on valid registration key
	 */

	public static boolean setKey(String key) {
		// Validation is handed to DebugLog with the byte value 23, the same value KeyInfoNotes
		// passes; this method adds no checks of its own and returns the validator's result.
		return DebugLog.validate(key, (byte) 23);
	}

	/**
	 * Set the product key for the applet
	 * 
	 * @param key
	 *            The product key
	 * @param applet
	 *            Applet reference
	 * @return True if successful, false otherwise
	 */
	public static boolean setAppletKey(String key, Applet applet) {
		// Same validation as setKey, with the applet reference passed on to DebugLog.
		return DebugLog.validateApplet(key, (byte) 23, applet);
	}

	/**
	 * Creates the edit toolbar used as the main toolbar.
	 */
	protected PDFToolbar createToolbar() {
		// Overrides the viewer's toolbar factory, which keeps getEditToolbar's cast valid. The
		// Save button's "Save" command reaches actionPerformed, which stops widget editing and
		// queues the save.
		EditToolbar editToolbar = new EditToolbar();
		editToolbar.getjbSave().setActionCommand("Save"); //$NON-NLS-1$
		editToolbar.getjbSave().addActionListener(this);
		return editToolbar;
	}

	/**
	 * Return the EditToolbar object that contains the document edit buttons.
	 * 
	 * @return The EditToolbar object
	 */
	public EditToolbar getEditToolbar() {
		// Throws ClassCastException if a subclass's createToolbar returns something other than an
		// EditToolbar.
		return (EditToolbar) getToolbar();
	}

	/**
	 * Sets the current document again.
	 */
	public void reloadDocument() {
		// Passing the current document back through setDocument builds a new NotesDocument
		// wrapper, resets the paste offset and any active placement tool, and clears undo history
		// before the viewer redisplays the document; with no document open this simply sets null
		// again.
		setDocument(getDocument());
	}

	/**
	 * Removes the annotation directly from the page object, with no permission check or undo entry
	 * from this method; an index for which getPageObject returns null is ignored.
	 */
	public void removeAnnotation(Annotation annotation, int pageIndex) throws PDFException {
		PdfPage pageObject = ((PdfDocument) getDocument()).getPageObject(pageIndex);
		if (pageObject != null) {
			pageObject.removeAnnotation(annotation);
		}
	}

	/**
	 * Shows the defaults dialog for the tool named after the "ToolProperties" prefix, for example
	 * "Circle" from "ToolPropertiesCircle". Some tools share a dialog and differ only in its
	 * arguments: AreaHighlight uses the square dialog with its flag set to true, Area uses the
	 * polygon dialog with the "PolygonDimension" intent, Perimeter and Distance pass dimension
	 * intents, and Arrow passes "LineArrow". A command with no branch opens nothing.
	 */
	private void showToolProperties(String eventCommand) {
		// -1 stands for "no dialog result". The text markup branch below never assigns result, so
		// only the other dialogs can reach the OK handling at the end.
		int result = -1;
		if (eventCommand.equals("Circle")) { //$NON-NLS-1$
			result = (new ShapeToolDialog()).initNewTool(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Circle") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"Circle", false, null); //$NON-NLS-1$
		} else if (eventCommand.equals("Square")) { //$NON-NLS-1$
			result = (new ShapeToolDialog()).initNewTool(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Square") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"Square", false, null); //$NON-NLS-1$
		} else if (eventCommand.equals("AreaHighlight")) { //$NON-NLS-1$
			result = (new ShapeToolDialog()).initNewTool(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("AreaHighlighter") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"Square", true, null); //$NON-NLS-1$
		} else if (eventCommand.equals("Polygon")) { //$NON-NLS-1$
			result = (new ShapeToolDialog()).initNewTool(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Polygon") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"Polygon", false, null); //$NON-NLS-1$
		} else if (eventCommand.equals("Cloud")) { //$NON-NLS-1$
			result = (new ShapeToolDialog()).initNewTool(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Cloud") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"Cloud", false, null); //$NON-NLS-1$
		} else if (eventCommand.equals("Area")) { //$NON-NLS-1$
			result = (new ShapeToolDialog()).initNewTool(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Area") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"Polygon", false, "PolygonDimension"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (eventCommand.equals("Polyline")) { //$NON-NLS-1$
			result = (new PolylinePropertiesDialog()).showDefaultsDialog(SwingUtilities.windowForComponent(this), Messages.messages.getString("Polyline") + " - " //$NON-NLS-1$  //$NON-NLS-2$
					+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					null);
		} else if (eventCommand.equals("Perimeter")) { //$NON-NLS-1$
			result = (new PolylinePropertiesDialog()).showDefaultsDialog(SwingUtilities.windowForComponent(this), Messages.messages.getString("Perimeter") + " - " //$NON-NLS-1$  //$NON-NLS-2$
					+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"PolyLineDimension"); //$NON-NLS-1$
		} else if (eventCommand.equals("Pencil")) { //$NON-NLS-1$
			result = (new PencilPropertiesController()).showCreateDialog(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Pencil") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties")); //$NON-NLS-1$
		} else if (eventCommand.equals("Line")) { //$NON-NLS-1$
			result = (new LineAnnotationDialog()).showForDefaults(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Line") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					null);
		} else if (eventCommand.equals("Arrow")) { //$NON-NLS-1$
			result = (new LineAnnotationDialog()).showForDefaults(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Arrow") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"LineArrow"); //$NON-NLS-1$
		} else if (eventCommand.equals("Distance")) { //$NON-NLS-1$
			result = (new LineAnnotationDialog()).showForDefaults(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Distance") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					"LineDimension"); //$NON-NLS-1$
		} else if (eventCommand.equals("Stamp")) { //$NON-NLS-1$
			result = (new RubberStampDialogController()).showNewDialog(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("RubberStamp") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
					false);
		} else if (eventCommand.equals("TypeWriter")) { //$NON-NLS-1$
			result = (new TypewriterPropertiesController()).showForNewAnnotation(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Typewriter") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties")); //$NON-NLS-1$
		} else if (eventCommand.equals("FreeText")) { //$NON-NLS-1$
			result = (new FreeTextPropertiesDialog()).showNewAnnotation(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("TextBox") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties")); //$NON-NLS-1$
		} else if (eventCommand.equals("Callout")) { //$NON-NLS-1$
			result = (new CalloutPropertiesDialog()).showNewDialog(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("Callout") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties")); //$NON-NLS-1$
		} else if (eventCommand.equals("Note")) { //$NON-NLS-1$
			result = (new StickyNoteDialog()).show(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("StickyNote") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties")); //$NON-NLS-1$
		} else if (eventCommand.equals("Caret")) { //$NON-NLS-1$
			result = (new CaretPropertiesDialog()).showWithDefaults(SwingUtilities.windowForComponent(this),
					Messages.messages.getString("InsertText") + " - " //$NON-NLS-1$  //$NON-NLS-2$
							+ Resources.messages.getString("ToolProperties")); //$NON-NLS-1$
		}

		else
			if (eventCommand.equals("Highlight") || eventCommand.equals("StrikeOut") || eventCommand.equals("Underline") || eventCommand.equals("Squiggly") || eventCommand.equals("StrikeOutTextEdit")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				(new TextMarkupPropertiesEditor()).showCreateDialog(SwingUtilities.windowForComponent(this),
						Resources.messages.getString("TextMarkup") + " - " //$NON-NLS-1$ //$NON-NLS-2$
								+ Resources.messages.getString("ToolProperties"), //$NON-NLS-1$
						eventCommand);
			}

		// After OK, if a placement tool is already waiting on the glass pane, the annotation it
		// holds receives the new defaults right away, so the change also reaches the annotation
		// about to be placed. Only AnnotationPlacementTool and TypewriterTool2 are checked, and a
		// tool with no annotation yet is skipped.
		if (result == JOptionPane.OK_OPTION) {
			com.solvalio.pdfNotes.callout.DimensionController et = null;
			ToolFactory item = ((GlassPane) getRootPane().getGlassPane()).getItem();
			if (item != null) {
				if (item instanceof AnnotationPlacementTool) {
					et = ((AnnotationPlacementTool) item).getAnnotationComponent();
				} else if (item instanceof AnnotationPlacementTool) {
					et = ((AnnotationPlacementTool) item).getAnnotationComponent();
				} else if (item instanceof TypewriterTool2) {
					et = ((TypewriterTool2) item).getAnnotationComponent();
				}

				if (et != null && ((AnnotationComponent) et).getAnnotation() != null) {
					applyDefaultProperties(((AnnotationComponent) et).getAnnotation());
				}
			}
		}
	}

	/**
	 * Stores the sticky flag for the tool named after the "ToolSticky" prefix; actionPerformed
	 * later passes this flag to startEdit as bDisableEdit. For shape, line, stamp and text-box
	 * tools, the tool's toolbar button is also clicked so the tool starts again under the new
	 * flag. The text markup and Caret branches only store the flag.
	 */
	private void setToolSticky(String eventCommand, boolean sticky) {
		if (eventCommand.equals("Circle")) { //$NON-NLS-1$
			CircleTool.setToolSticky(sticky);
			getAnnotToolbar().getjbCircle().doClick();
		} else if (eventCommand.equals("Square")) { //$NON-NLS-1$
			SquareTool.setToolSticky(sticky);
			getAnnotToolbar().getjbSquare().doClick();
		} else if (eventCommand.equals("AreaHighlight")) { //$NON-NLS-1$
			AreaHighlightTool.setToolSticky(sticky);
			getAnnotToolbar().getjbHighlight().doClick();
		} else if (eventCommand.equals("Polygon")) { //$NON-NLS-1$
			PolygonTool.setToolSticky(sticky);
			getAnnotToolbar().getjbPolygon().doClick();
		} else if (eventCommand.equals("Cloud")) { //$NON-NLS-1$
			CloudTool.setToolSticky(sticky);
			getAnnotToolbar().getjbCloud().doClick();
		} else if (eventCommand.equals("Area")) { //$NON-NLS-1$
			AreaTool.setToolSticky(sticky);
			getAnnotToolbar().getjbArea().doClick();
		} else if (eventCommand.equals("Polyline")) { //$NON-NLS-1$
			PolylineTool.setToolSticky(sticky);
			getAnnotToolbar().getjbPolyline().doClick();
		} else if (eventCommand.equals("Perimeter")) { //$NON-NLS-1$
			PerimeterTool.setToolSticky(sticky);
			getAnnotToolbar().getjbPerimeter().doClick();
		} else if (eventCommand.equals("Pencil")) { //$NON-NLS-1$
			PencilTool.setToolSticky(sticky);
			getAnnotToolbar().getjbPencil().doClick();
		} else if (eventCommand.equals("Line")) { //$NON-NLS-1$
			LineTool.setToolSticky(sticky);
			getAnnotToolbar().getjbLine().doClick();
		} else if (eventCommand.equals("Arrow")) { //$NON-NLS-1$
			ArrowTool.setToolSticky(sticky);
			getAnnotToolbar().getjbArrow().doClick();
		} else if (eventCommand.equals("Distance")) { //$NON-NLS-1$
			DistanceTool.setToolSticky(sticky);
			getAnnotToolbar().getjbDistance().doClick();
		} else if (eventCommand.equals("Stamp")) { //$NON-NLS-1$
			RubberStampTool.setToolSticky(sticky);
			getAnnotToolbar().getjbStamp().doClick();
		} else if (eventCommand.equals("TypeWriter")) { //$NON-NLS-1$
			TypewriterTool.setToolSticky(sticky);
			getAnnotToolbar().getjbTypeWriter().doClick();
		} else if (eventCommand.equals("FreeText")) { //$NON-NLS-1$
			FreeTextTool.setToolSticky(sticky);
			getAnnotToolbar().getjbFreeText().doClick();
		} else if (eventCommand.equals("Callout")) { //$NON-NLS-1$
			CalloutTool.setToolSticky(sticky);
			getAnnotToolbar().getjbCallOut().doClick();
		} else if (eventCommand.equals("Note")) { //$NON-NLS-1$
			StickyNoteTool.setToolSticky(sticky);
			getAnnotToolbar().getjbNote().doClick();
		} else if (eventCommand.equals("Highlight")) { //$NON-NLS-1$
			// Text markup stickiness lives in TextMarkupTools as one flag per markup kind, and no
			// button is clicked for these kinds.
			TextMarkupTools.setHighlightSticky(sticky);
		} else if (eventCommand.equals("Underline")) { //$NON-NLS-1$
			TextMarkupTools.setUnderlineSticky(sticky);
		} else if (eventCommand.equals("StrikeOut")) { //$NON-NLS-1$
			TextMarkupTools.setCrossoutSticky(sticky);
		} else if (eventCommand.equals("Squiggly")) { //$NON-NLS-1$
			TextMarkupTools.setSquigglySticky(sticky);
		} else if (eventCommand.equals("StrikeOutTextEdit")) { //$NON-NLS-1$
			TextMarkupTools.setReplacementSticky(sticky);
		} else if (eventCommand.equals("Caret")) { //$NON-NLS-1$
			CaretTool.setToolSticky(sticky);
		}
	}

	/**
	 * Factory hook for subclasses. getAnnotToolbar wires every getter of the returned toolbar, so
	 * a replacement must still provide all the buttons and menu items used there.
	 */
	protected AnnotToolbar createAnnotToolbar() {
		return new AnnotToolbar();
	}

	/**
	 * Builds the toolbar once. Each tool button gets the action command that actionPerformed
	 * dispatches on, and most buttons join the viewer's shared toolbar button group so that only
	 * one tool shows as selected. Image, AttachFile and the stamp menu items get commands but are
	 * not put in the group.
	 */
	public AnnotToolbar getAnnotToolbar() {
		if (annotToolbar == null) {
			annotToolbar = createAnnotToolbar();

			// The tool properties menu item and the sticky checkbox share this bean as listener;
			// actionPerformed expects their commands to start with "ToolProperties" or
			// "ToolSticky" followed by a tool name.
			annotToolbar.getJmiToolProperties().addActionListener(this);
			annotToolbar.getJcbmToolSticky().addActionListener(this);

			if (RuntimeUtil.isMacOs()) {
				annotToolbar.getJpmToolProperties().addPopupMenuListener(new PopupMenuHandler());
			}

			// Each command string set here must match one of the literals tested in
			// actionPerformed, showToolProperties and setToolSticky, or the click falls through to
			// the viewer's handling.
			annotToolbar.getjbCircle().setActionCommand("Circle"); //$NON-NLS-1$
			annotToolbar.getjbCircle().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbCircle());

			annotToolbar.getjbArrow().setActionCommand("Arrow"); //$NON-NLS-1$
			annotToolbar.getjbArrow().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbArrow());

			annotToolbar.getjbLine().setActionCommand("Line"); //$NON-NLS-1$
			annotToolbar.getjbLine().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbLine());

			annotToolbar.getjbSquare().setActionCommand("Square"); //$NON-NLS-1$
			annotToolbar.getjbSquare().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbSquare());

			annotToolbar.getjbPencil().setActionCommand("Pencil"); //$NON-NLS-1$
			annotToolbar.getjbPencil().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbPencil());

			annotToolbar.getjbPolygon().setActionCommand("Polygon"); //$NON-NLS-1$
			annotToolbar.getjbPolygon().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbPolygon());

			annotToolbar.getjbCloud().setActionCommand("Cloud"); //$NON-NLS-1$
			annotToolbar.getjbCloud().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbCloud());

			annotToolbar.getjbPolyline().setActionCommand("Polyline"); //$NON-NLS-1$
			annotToolbar.getjbPolyline().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbPolyline());

			annotToolbar.getjbFreeText().setActionCommand("FreeText"); //$NON-NLS-1$
			annotToolbar.getjbFreeText().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbCallOut());

			annotToolbar.getjbCallOut().setActionCommand("Callout"); //$NON-NLS-1$
			annotToolbar.getjbCallOut().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbFreeText());

			annotToolbar.getjbNote().setActionCommand("Note"); //$NON-NLS-1$
			annotToolbar.getjbNote().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbNote());

			annotToolbar.getjbSound().setActionCommand("Sound"); //$NON-NLS-1$
			annotToolbar.getjbSound().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbSound());

			// Image stays out of the button group because its command opens a file chooser and
			// starts a stamp placement straight away through insertImageFromFile.
			annotToolbar.getjbImage().setActionCommand("Image"); //$NON-NLS-1$
			annotToolbar.getjbImage().addActionListener(this);

			annotToolbar.getjbTypeWriter().setActionCommand("TypeWriter"); //$NON-NLS-1$
			annotToolbar.getjbTypeWriter().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbTypeWriter());

			annotToolbar.getjbLink().setActionCommand("Link"); //$NON-NLS-1$
			annotToolbar.getjbLink().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbLink());

			// The attach button is a DropDownButton whose popup offers embedding a file in the
			// document ("AttachFile") or placing a file attachment annotation ("AttachFileAnnot").
			// Each of these branches in actionPerformed then sets the button's own command to that
			// choice, so a later plain click repeats the last one.
			annotToolbar.getjbAttachFile().setActionCommand("AttachFile"); //$NON-NLS-1$
			annotToolbar.getjbAttachFile().addActionListener(this);

			// The popup's two menu items send their commands to this bean, just as the toolbar
			// button does.
			JPopupMenu popupMenu = new JPopupMenu();

			JMenuItem attachFile = new JMenuItem(Messages.messages.getString("AttachFile")); //$NON-NLS-1$
			attachFile.setActionCommand("AttachFile"); //$NON-NLS-1$
			attachFile.addActionListener(this);

			JMenuItem attachFileAnnot = new JMenuItem(Resources.messages.getString("AttachFileAnnotation")); //$NON-NLS-1$
			attachFileAnnot.setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
			attachFileAnnot.addActionListener(this);

			popupMenu.add(attachFile);
			popupMenu.add(attachFileAnnot);

			((DropDownButton) annotToolbar.getjbAttachFile()).setPopupMenu(popupMenu);

			// The Stamp button only opens the stamp menu. Each menu item's command is "Stamp"
			// followed by the stamp name, and actionPerformed takes the name from the sixth
			// character on.
			annotToolbar.getjbStamp().setActionCommand("Stamp"); //$NON-NLS-1$
			annotToolbar.getjbStamp().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbStamp());

			// Stamp menu items stay out of the button group; when one is chosen, actionPerformed
			// selects the Stamp button instead.
			annotToolbar.getJmiAddStampAsIs().setActionCommand("StampAsIs"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampAsIs().addActionListener(this);

			annotToolbar.getJmiAddStampApproved().setActionCommand("StampApproved"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampApproved().addActionListener(this);

			annotToolbar.getJmiAddStampConfidential().setActionCommand("StampConfidential"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampConfidential().addActionListener(this);

			annotToolbar.getJmiAddStampDepartmental().setActionCommand("StampDepartmental"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampDepartmental().addActionListener(this);

			annotToolbar.getJmiAddStampDraft().setActionCommand("StampDraft"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampDraft().addActionListener(this);

			annotToolbar.getJmiAddStampExperimental().setActionCommand("StampExperimental"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampExperimental().addActionListener(this);

			annotToolbar.getJmiAddStampExpired().setActionCommand("StampExpired"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampExpired().addActionListener(this);

			annotToolbar.getJmiAddStampFinal().setActionCommand("StampFinal"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampFinal().addActionListener(this);

			annotToolbar.getJmiAddStampForComment().setActionCommand("StampForComment"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampForComment().addActionListener(this);

			annotToolbar.getJmiAddStampForPublicRelease().setActionCommand("StampForPublicRelease"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampForPublicRelease().addActionListener(this);

			annotToolbar.getJmiAddStampNotApproved().setActionCommand("StampNotApproved"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampNotApproved().addActionListener(this);

			annotToolbar.getJmiAddStampNotForPublicRelease().setActionCommand("StampNotForPublicRelease"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampNotForPublicRelease().addActionListener(this);

			annotToolbar.getJmiAddStampSold().setActionCommand("StampSold"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampSold().addActionListener(this);

			annotToolbar.getJmiAddStampTopSecret().setActionCommand("StampTopSecret"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampTopSecret().addActionListener(this);

			annotToolbar.getJmiAddStampInformationOnly().setActionCommand("StampInformationOnly"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampInformationOnly().addActionListener(this);

			annotToolbar.getJmiAddStampPreliminaryResults().setActionCommand("StampPreliminaryResults"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampPreliminaryResults().addActionListener(this);

			annotToolbar.getJmiAddStampVoid().setActionCommand("StampVoid"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampVoid().addActionListener(this);

			annotToolbar.getJmiAddStampCompleted().setActionCommand("StampCompleted"); //$NON-NLS-1$
			annotToolbar.getJmiAddStampCompleted().addActionListener(this);

			// The five text markup commands and "Caret" do not build an annotation here;
			// actionPerformed gives the command to the text selection tool, and the text the user
			// selects next becomes that markup.
			annotToolbar.getjbTextHighlight().setActionCommand("Highlight"); //$NON-NLS-1$
			annotToolbar.getjbTextHighlight().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbTextHighlight());

			annotToolbar.getjbTextUnderline().setActionCommand("Underline"); //$NON-NLS-1$
			annotToolbar.getjbTextUnderline().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbTextUnderline());

			annotToolbar.getjbTextCrossout().setActionCommand("StrikeOut"); //$NON-NLS-1$
			annotToolbar.getjbTextCrossout().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbTextCrossout());

			annotToolbar.getjbTextSquiggly().setActionCommand("Squiggly"); //$NON-NLS-1$
			annotToolbar.getjbTextSquiggly().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbTextSquiggly());

			// The replacement button uses the command "StrikeOutTextEdit", which
			// showToolProperties and setToolSticky also treat as a text markup kind.
			annotToolbar.getjbTextReplacement().setActionCommand("StrikeOutTextEdit"); //$NON-NLS-1$
			annotToolbar.getjbTextReplacement().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbTextReplacement());

			annotToolbar.getjbTextInsert().setActionCommand("Caret"); //$NON-NLS-1$
			annotToolbar.getjbTextInsert().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbTextInsert());

			annotToolbar.getjbHighlight().setActionCommand("AreaHighlight"); //$NON-NLS-1$
			annotToolbar.getjbHighlight().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbHighlight());

			annotToolbar.getjbDistance().setActionCommand("Distance"); //$NON-NLS-1$
			annotToolbar.getjbDistance().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbDistance());

			annotToolbar.getjbPerimeter().setActionCommand("Perimeter"); //$NON-NLS-1$
			annotToolbar.getjbPerimeter().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbPerimeter());

			annotToolbar.getjbArea().setActionCommand("Area"); //$NON-NLS-1$
			annotToolbar.getjbArea().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbArea());

			// "Signature" goes to addSignatureField, which checks sign permission and starts the
			// field-drawing tool.
			annotToolbar.getjbCreateSignField().setActionCommand("Signature"); //$NON-NLS-1$
			annotToolbar.getjbCreateSignField().addActionListener(this);
			getToolbarButtonGroup().add(annotToolbar.getjbCreateSignField());

		}
		return annotToolbar;
	}

	/**
	 * Creates the view for a page. Override this to supply a customized page view.
	 * 
	 * @param ipage
	 *            the page to display
	 * @return the page view
	 */
	protected AnnotationContainer createPageView(IPDFPage ipage) {
		// Each page view is a NotesPageView that shares the viewer's render cache and starts with
		// the bean's current comment visibility; stopWidgetEditing casts page views to this type.
		return new NotesPageView(ipage, this, isCommentComponentsVisible(), renderCache);
	}

	/**
	 * Returns the thumbnail panel used for page navigation
	 */
	protected JPanel createThumbPane() {

		// The panel and its controller point at each other, and the controller is also kept in
		// thumbPaneController for enableThumbPaneEditing.
		ThumbnailPanelNotes tthumbPane = new ThumbnailPanelNotes(this, sideToolbar, cardPanel);
		thumbPaneController = new ThumbnailController(this, tthumbPane);
		tthumbPane.setController(thumbPaneController);

		return tthumbPane;
	}

	/**
	 * The bookmarks pane, whose tree adds, edits, moves and deletes bookmarks with undo.
	 */
	protected BookmarkViewPanel createBookmarkPane() {
		// Keeps the viewer's bookmark pane but swaps in a BookmarkTreeNotes bound to this bean.
		BookmarkViewPanel pane = super.createBookmarkPane();
		pane.setBookmarkTree(new BookmarkTreeNotes(this));
		return pane;
	}

	public ThumbnailPanelNotes getThumbnailPanelNotes() {
		// Throws ClassCastException if a subclass's createThumbPane returns a different panel
		// type.
		return (ThumbnailPanelNotes) thumbnailPanel;
	}

	public void enableThumbPaneEditing(boolean bEnable) {
		// Turns drag editing in the thumbnail pane on or off through its controller; calling it
		// before createThumbPane has run throws NullPointerException.
		thumbPaneController.setDragEnabled(bEnable);
	}

	/**
	 * Handles the menu selection events
	 * 
	 * @param e
	 *            <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {

		// Runs before dispatch: it switches off an active measurement tool, or cancels a loupe and
		// replays the click. In the replay case it returns true and this event is dropped, because
		// the button's second click sends the command again.
		if (checkCancelDrawTools(e)) {
			return;
		}

		// Almost every branch requires an open document. With none, the command reaches the
		// viewer's own handler in the final else; "ObjectSelect" is the only branch here that
		// needs no document.
		boolean bDocumentOpened = (getDocument() != null);

		if (e.getActionCommand() == "Save" && bDocumentOpened) { //$NON-NLS-1$

			// Open field editors are stopped first, and the save is queued with invokeLater so it
			// runs once the current event has finished.
			stopWidgetEditing();

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					save();
				}
			});

		} else if (e.getActionCommand() == "AreaHighlight" && bDocumentOpened) { //$NON-NLS-1$
			// An area highlight is a square annotation with its highlight flag set;
			// applyDefaultProperties reads that flag to apply the area-highlight defaults instead
			// of the square defaults.
			SquareAnnotation aa = new SquareAnnotation(null, (ElementContext) getDocument().getResourceManager());
			aa.setAreaHighlight(true);
			startEdit(aa, true, AreaHighlightTool.isToolSticky());
		} else if (e.getActionCommand() == "Circle" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new CircleAnnotation(null, (ElementContext) getDocument().getResourceManager()), true, CircleTool.isToolSticky());
		} else if (e.getActionCommand() == "Stamp" && bDocumentOpened) { //$NON-NLS-1$
			// The Stamp button starts no tool. The hand tool is selected and the stamp menu opens
			// just below the button, and the chosen item comes back as a "Stamp..." command
			// handled in the next branch.
			getSelectToolbar().getjbHand().setSelected(true);
			getAnnotToolbar().getJmAddStamps().show(getAnnotToolbar().getjbStamp(), 0, getAnnotToolbar().getjbStamp().getHeight());
		} else if (e.getActionCommand().startsWith("Stamp") && bDocumentOpened) { //$NON-NLS-1$
			// The plain "Stamp" command was handled above, so only menu commands arrive here. The
			// Stamp button is selected to show the tool in use.
			getAnnotToolbar().getjbStamp().setSelected(true);
			// Removes the five-character "Stamp" prefix, so "StampApproved" gives "Approved" and
			// "StampForPublicRelease" gives "ForPublicRelease".
			String stampName = e.getActionCommand().substring(5);
			startEdit(new StampAnnotation(stampName, (ElementContext) getDocument().getResourceManager()), true, RubberStampTool.isToolSticky());
		} else if (e.getActionCommand() == "Line" && bDocumentOpened) { //$NON-NLS-1$
			// Line, Arrow and Distance all begin as a zero-length LineAnnotation and differ only
			// in intent (null, "LineArrow", "LineDimension"); startTool and applyDefaultProperties
			// choose the tool and the defaults from that intent.
			startEdit(new LineAnnotation(null, 0, 0, 0, 0, null, (ElementContext) getDocument().getResourceManager()), true,
					LineTool.isToolSticky());
		} else if (e.getActionCommand() == "Arrow" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new LineAnnotation(null, 0, 0, 0, 0, "LineArrow", (ElementContext) getDocument().getResourceManager()), true, //$NON-NLS-1$
					ArrowTool.isToolSticky());
		} else if (e.getActionCommand() == "Distance" && bDocumentOpened) { //$NON-NLS-1$
			// Distance, Area and Perimeter create the measurement controller if needed and publish
			// it as the "DimensionController" client property before their tool starts.
			ensureDimensionController();
			startEdit(new LineAnnotation(null, 0, 0, 0, 0, "LineDimension", (ElementContext) getDocument().getResourceManager()), true, //$NON-NLS-1$
					DistanceTool.isToolSticky());
		} else if (e.getActionCommand() == "Square" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new SquareAnnotation(null, (ElementContext) getDocument().getResourceManager()), true, SquareTool.isToolSticky());
		} else if (e.getActionCommand() == "Pencil" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new InkAnnotation(null, (ElementContext) getDocument().getResourceManager()), true, PencilTool.isToolSticky());
		} else if (e.getActionCommand() == "Polygon" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new PolygonAnnotation(null, null, (ElementContext) getDocument().getResourceManager()), true, PolygonTool.isToolSticky());
		} else if (e.getActionCommand() == "Cloud" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new CloudAnnotation(null, null, (ElementContext) getDocument().getResourceManager()), true, CloudTool.isToolSticky());
		} else if (e.getActionCommand() == "Area" && bDocumentOpened) { //$NON-NLS-1$
			ensureDimensionController();
			// An area measurement is a polygon with the "PolygonDimension" intent, so
			// applyDefaultProperties gives it the Area defaults rather than the plain polygon
			// ones.
			PolygonAnnotation polygon = new PolygonAnnotation(null, "PolygonDimension", (ElementContext) getDocument().getResourceManager()); //$NON-NLS-1$
			// Automatic closing is switched off only for the area polygon; the plain Polygon tool
			// keeps the annotation's own setting.
			polygon.setAutoClose(false);
			startEdit(polygon, true, AreaTool.isToolSticky());
		} else if (e.getActionCommand() == "Polyline" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new PolylineAnnotation(null, null, (ElementContext) getDocument().getResourceManager()), true, PolylineTool.isToolSticky());
		} else if (e.getActionCommand() == "Perimeter" && bDocumentOpened) { //$NON-NLS-1$
			ensureDimensionController();
			startEdit(new PolylineAnnotation(null, "PolyLineDimension", (ElementContext) getDocument().getResourceManager()), true, PerimeterTool.isToolSticky()); //$NON-NLS-1$
		} else if (e.getActionCommand() == "FreeText" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new FreeTextAnnotation(null, (ElementContext) getDocument().getResourceManager()), true, FreeTextTool.isToolSticky());
		} else if (e.getActionCommand() == "Callout" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new CalloutAnnotation(null, (ElementContext) getDocument().getResourceManager()), true, CalloutTool.isToolSticky());
		} else if (e.getActionCommand() == "TypeWriter" && bDocumentOpened) { //$NON-NLS-1$
			// A typewriter is a free-text annotation with the "FreeTextTypewriter" intent. The
			// intent is set before the subject is copied from the label, and startTool and
			// applyDefaultProperties check the intent to choose TypewriterTool2 and the typewriter
			// defaults.
			FreeTextAnnotation ftAnnot = new FreeTextAnnotation(null, (ElementContext) getDocument().getResourceManager());
			ftAnnot.setIntent("FreeTextTypewriter"); //$NON-NLS-1$
			ftAnnot.setSubject(ftAnnot.getLabel());
			startEdit(ftAnnot, true, TypewriterTool.isToolSticky());
		} else if (e.getActionCommand() == "Note" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new TextAnnotation(null, false, "Note", (ElementContext) getDocument().getResourceManager()), true, //$NON-NLS-1$
					StickyNoteTool.isToolSticky());
		} else if (e.getActionCommand() == "Sound" && bDocumentOpened) { //$NON-NLS-1$
			// Sound and Link have no sticky setting and always start as one-shot tools.
			startEdit(new SoundAnnotation(0, (ElementContext) getDocument().getResourceManager()), true, false);
		} else if (e.getActionCommand() == "Link" && bDocumentOpened) { //$NON-NLS-1$
			startEdit(new LinkAnnotation(0, (ElementContext) getDocument().getResourceManager()), true, false);
		} else if (e.getActionCommand() == "AttachFileAnnot" && bDocumentOpened) { //$NON-NLS-1$
			// The file is chosen before any annotation exists; if the chooser is cancelled nothing
			// happens, and if reading fails an error is shown and no tool starts.
			File file = FileDialogs.selectFile(this, (String) null, true, FileDialogs.ATTACH_MODE, (String[]) null, (String) null);
			if (file == null)
				return;
			FileAttachmentAnnotation attachment = new FileAttachmentAnnotation(0, (ElementContext) getDocument().getResourceManager());
			try {
				attachment.attachFile(file);
			} catch (IOException ex) {
				showError("Error attaching file", ex); //$NON-NLS-1$
				return;
			}
			startEdit(attachment, true, false);
			annotToolbar.getjbAttachFile().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "AttachFile" && bDocumentOpened) { //$NON-NLS-1$
			// Embedding a file needs attach permission, which is checked first; the file is
			// attached to the document itself through AttachmentHandler, not placed on a page.
			if (!AnnotationPermissions.checkAttachPermission(getDocument(), this))
				return;
			(new AttachmentHandler()).attachFromChooser();
			// Remembers this choice as the drop-down button's default, as the AttachFileAnnot
			// branch does for its own choice.
			annotToolbar.getjbAttachFile().setActionCommand("AttachFile"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "StartSelect" && bDocumentOpened) { //$NON-NLS-1$
			// Plain text selection: the popup command is cleared so that the selection tool
			// creates no markup, and the context menu's text selection item is ticked to match.
			getPageViewPanel().getTextSelectionContextMenu().getTextSelMenuItem().setSelected(true);
			((TextMarkupHandler) getSelectTextTool()).setPopupCommand((String) null);
			startTextSelection();
		} else if (bDocumentOpened && (e.getActionCommand() == "Highlight" || e.getActionCommand() == "Underline" //$NON-NLS-1$ //$NON-NLS-2$
				|| e.getActionCommand() == "StrikeOut" || e.getActionCommand() == "Squiggly" || e.getActionCommand() == "StrikeOutTextEdit" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| e.getActionCommand() == "Caret")) { //$NON-NLS-1$
			// Without edit permission the toolbar toggle is reset and no selection starts.
			if (!AnnotationPermissions.checkEditPermission(getDocument(), this)) {
				resetToggleToolbar();
				return;
			}

			// Clears any current selection in the page context menu before the markup selection
			// begins.
			getNotesContextMenu().clearSelection();

			((TextMarkupHandler) getSelectTextTool()).setPopupCommand(e.getActionCommand());
			startTextSelection();
		} else if (e.getActionCommand() == "Signature" && bDocumentOpened) { //$NON-NLS-1$
			addSignatureField();
		} else if (e.getActionCommand().startsWith("ToolProperties") && bDocumentOpened) { //$NON-NLS-1$
			// Removes the "ToolProperties" prefix, so "ToolPropertiesArrow" opens the arrow
			// defaults dialog.
			showToolProperties(e.getActionCommand().substring("ToolProperties".length())); //$NON-NLS-1$
		} else if (e.getActionCommand().startsWith("ToolSticky") && bDocumentOpened) { //$NON-NLS-1$
			// The checkbox's state at the moment of the click becomes the new sticky flag for the
			// named tool.
			setToolSticky(e.getActionCommand().substring("ToolSticky".length()), //$NON-NLS-1$
					getAnnotToolbar().getJcbmToolSticky().isSelected());
		} else if (e.getActionCommand() == "Image" && bDocumentOpened) { //$NON-NLS-1$
			insertImageFromFile();
		} else if (e.getActionCommand() == "ObjectSelect") { //$NON-NLS-1$
			// Object select cancels any tool still waiting on the page glass pane and selects the
			// object-select button again; the button's change listener then switches selection
			// mode.
			if (((GlassPane) pageRootPane.getGlassPane()).getItem() != null) {
				((GlassPane) pageRootPane.getGlassPane()).getItem().cancel();

				getSelectToolbarNotes().getjbObjectSelect().setSelected(true);
			}
		} else if (e.getActionCommand() == "OCR" && bDocumentOpened) { //$NON-NLS-1$
			// runOcr makes its own checks that OCR is enabled and its bridge is ready, and shows a
			// message when either check fails.
			runOcr();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Cancels an active dimension tool or loupe before another tool is started. Returns true when the event has been
	 * re-dispatched and must not be handled now.
	 */
	protected boolean checkCancelDrawTools(ActionEvent e) {
		// Any command other than the three dimension tools switches off an active measurement
		// controller, and the method then returns false so the command still runs.
		if (dimensionController != null && dimensionController.isActive() && e.getActionCommand() != "Distance" //$NON-NLS-1$
				&& e.getActionCommand() != "Perimeter" && e.getActionCommand() != "Area") { //$NON-NLS-1$ //$NON-NLS-2$
			dimensionController.setActive(false);
		} else if (((GlassPane) pageRootPane.getGlassPane()).getItem() != null && ((GlassPane) pageRootPane.getGlassPane()).getItem() instanceof LoupeTool) {
			// A loupe is cancelled only when the "LoupeNoCancel" client property is a Vector that
			// does not contain this command; if the property is missing or of another type, the
			// loupe stays and the event runs normally.
			if (getClientProperty("LoupeNoCancel") != null && getClientProperty("LoupeNoCancel") instanceof Vector //$NON-NLS-1$ //$NON-NLS-2$
					&& !((Vector) getClientProperty("LoupeNoCancel")).contains(e.getActionCommand())) { //$NON-NLS-1$
				if (e.getSource() != null && e.getSource() instanceof AbstractButton) {
					((GlassPane) pageRootPane.getGlassPane()).getItem().cancel();

					// Only button events are replayed. Other sources, such as menu items, leave
					// the loupe in place and the event is handled at once.
					final AbstractButton button = (AbstractButton) e.getSource();
					// click the source button again once the loupe has been cancelled
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							button.doClick();
						}
					});

					// Tells actionPerformed to drop this event, because the queued doClick will
					// send the same command once the loupe is gone.
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Creates jPDFNotes extended version of the select toolbar.
	 */
	@Override
	protected void createSelectToolbar() {
		// Replaces the viewer's select toolbar so getSelectToolbarNotes can cast it and reach the
		// object-select button.
		selectToolbar = new SelectToolbarNotes();
	}

	/**
	 * Returns the select toolbar, creating it if needed.
	 */
	@Override
	public SelectToolbar getSelectToolbar() {
		// Creation and listener wiring happen together, once, so the listeners are never attached
		// twice.
		if (selectToolbar == null) {
			createSelectToolbar();
			initSelectToolbarListeners();
		}

		return selectToolbar;
	}

	public SelectToolbarNotes getSelectToolbarNotes() {
		return (SelectToolbarNotes) getSelectToolbar();
	}

	@Override
	protected void initSelectToolbarListeners() {
		// The viewer's listeners are added first; the object-select button then gets an action
		// listener for cancelling tools and a change listener that switches selection mode.
		super.initSelectToolbarListeners();

		SelectToolbarNotes notesSelectToolbar = getSelectToolbarNotes();

		notesSelectToolbar.getjbObjectSelect().addActionListener(this);
		notesSelectToolbar.getjbObjectSelect().setActionCommand("ObjectSelect"); //$NON-NLS-1$
		// A ChangeListener fires on every model change, including rollover and press, so
		// setObjectSelectMode ignores calls that do not change the stored state; it also reacts
		// when code calls setSelected directly.
		notesSelectToolbar.getjbObjectSelect().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setObjectSelectMode(getSelectToolbarNotes().getjbObjectSelect().isSelected());
			}
		});
		getToolbarButtonGroup().add(notesSelectToolbar.getjbObjectSelect());
		// the toolbar hides the button until the bean that selects objects shows it
		notesSelectToolbar.getjbObjectSelect().setVisible(true);
	}

	/**
	 * The mode is stored per bean in SelectionState, not in a field. The annotation manager's
	 * selection stays enabled while object select is on or selection is forced.
	 */
	private void setObjectSelectMode(boolean bObjectSelect) {
		if (SelectionState.isSelected(this) != bObjectSelect) {
			SelectionState.setSelected(this, new Boolean(bObjectSelect));

			// Only an AnnotationSelectionManager can have selection switched on and off; other
			// managers keep their own behaviour.
			if (getAnnotationManager() instanceof AnnotationSelectionManager) {
				((AnnotationSelectionManager) getAnnotationManager()).setSelectionEnabled(bObjectSelect || SelectionState.isSelectionForced(this));
			}

			// Turning the mode off clears the current annotation selection; turning it on requests
			// focus for the content pane.
			if (!bObjectSelect) {
				getAnnotationManager().clearSelection();
			} else {
				getRootPane().getContentPane().requestFocus();
			}
		}
	}

	/**
	 * Returns the select text tool used by the current toolbar
	 */
	protected TextSelectionTool getSelectTextTool() {
		// actionPerformed casts this tool to TextMarkupHandler, so an override must return that
		// type or the text markup commands throw ClassCastException.
		if (selectTextTool == null) {
			selectTextTool = new TextMarkupHandler(this);
		}

		return selectTextTool;
	}

	/**
	 * Gets the mutable document object.
	 * 
	 * @return the mutable document.
	 */
	public MutableDocument getMutableDocument() {
		// Returns null while no document is open, because setDocument(null) clears the field.
		return mutableDocument;
	}

	/**
	 * 
	 * Start annotation editing for the selected item.
	 * 
	 * @param annot
	 *            Annotation to edit
	 * @param defaultAnnot
	 *            True to apply default configuration
	 */
	public void startEdit(Annotation annot, boolean defaultAnnot) {
		// Non-sticky form: the tool is used once.
		startEdit(annot, defaultAnnot, false);
	}

	/**
	 * 
	 * Start annotation editing for the selected item.
	 * 
	 * @param annot
	 *            Annotation to edit
	 * @param defaultAnnot
	 *            True to apply default configuration, false to use previous property settings
	 * @param bDisableEdit
	 *            True to keep the tool active (sticky) after it has been used
	 */
	public void startEdit(Annotation annot, boolean defaultAnnot, boolean bDisableEdit) {
		// Without permission the toolbar toggle is reset so the tool button does not stay pressed,
		// and no tool starts.
		if (!AnnotationPermissions.checkEditPermission(getDocument(), this)) {
			resetToggleToolbar();
			return;
		}

		// Defaults are applied before startTool builds the editor, so the editor is created around
		// the configured annotation.
		if (defaultAnnot) {
			applyDefaultProperties(annot);
		}

		// startTool receives the point (0,0) as the editor's location.
		startTool(annot, bDisableEdit, new Point2D.Double(0, 0));
	}

	/**
	 * Chooses an editor component and an input tool by annotation class, sets the editor's scale
	 * to the zoom as a fraction (getScale2D() of 150 gives 1.5), and starts the tool on the root
	 * pane's glass pane. The branches are tested in order, and an annotation matching none of them
	 * starts nothing. Inside the free-text branch a callout is tested before the typewriter
	 * intent.
	 */
	protected void startTool(Annotation annot, boolean bDisableEdit, Point2D location) {
		if (annot instanceof CircleAnnotation) {
			CircleEditor et = new CircleEditor((CircleAnnotation) annot, location, this);
			// Every editor created here is scaled the same way, from the zoom at the moment the
			// tool starts.
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof LineAnnotation) {
			// A dimension line uses DimensionTool, and any other line uses TwoClickLineTool, which
			// works from two clicks.
			DimensionAnnotationComponent et = new DimensionAnnotationComponent((LineAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(((LineAnnotation) annot).isIntentDimension() ? new com.solvalio.pdfNotes.drawing.DimensionTool(et, bDisableEdit) : new TwoClickLineTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof SquareAnnotation) {
			SquareAnnotationPanel et = new SquareAnnotationPanel((SquareAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof InkAnnotation) {
			// Ink uses FreehandTool; save() ends a freehand drawing still in progress so that it
			// is included in the saved file.
			PencilAnnotationEditor et = new PencilAnnotationEditor((InkAnnotation) annot, location, this, false);
			et.setScale(getScale2D() / 100);
			(new FreehandTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof PolygonAnnotation) {
			// Polygons, clouds and polylines all use PolylineTool2 and differ only in their editor
			// component.
			VertexAnnotationEditor et = new PolygonEditor((PolygonAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new PolylineTool2(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof CloudAnnotation) {
			PolygonAnnotationTool et = new PolygonAnnotationTool((CloudAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new PolylineTool2(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof PolylineAnnotation) {
			VertexAnnotationEditor et = new PolylineEditor((PolylineAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new PolylineTool2(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof FreeTextAnnotation) {
			// A callout keeps its own component and placement tool even though it is handled
			// within the free-text branch.
			if (annot instanceof CalloutAnnotation) {
				CalloutComponent et = new CalloutComponent((CalloutAnnotation) annot, location, this);
				et.setScale(getScale2D() / 100);
				(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
			} else if (((FreeTextAnnotation) annot).isIntentTypeWriter()) {
				TypewriterComponent et = new TypewriterComponent((FreeTextAnnotation) annot, location, this);
				et.setScale(getScale2D() / 100);
				(new TypewriterTool2(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
			} else {
				FreeTextComponent et = new FreeTextComponent((FreeTextAnnotation) annot, location, this);
				et.setScale(getScale2D() / 100);
				(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
			}
		} else if (annot instanceof TextAnnotation) {
			StickyNoteEditor et = new StickyNoteEditor((TextAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof CaretAnnotation) {
			TextMarkupComponent ce = new TextMarkupComponent((CaretAnnotation) annot, location, this);
			ce.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(ce, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof SoundAnnotation) {
			SoundEditor et = new SoundEditor((SoundAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof LinkAnnotation) {
			LinkAnnotationComponent et = new LinkAnnotationComponent((LinkAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof StampAnnotation) {
			RubberStampAnnotation et = new RubberStampAnnotation((StampAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());

		} else if (annot instanceof FileAttachmentAnnotation) {
			FileAttachmentComponent et = new FileAttachmentComponent((FileAttachmentAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		} else if (annot instanceof SignatureAnnotation) {
			SignatureWidgetEditor et = new SignatureWidgetEditor((SignatureAnnotation) annot, location, this);
			et.setScale(getScale2D() / 100);
			(new AnnotationPlacementTool(et, bDisableEdit)).start(this, (GlassPane) getRootPane().getGlassPane());
		}
	}

	/**
	 * The editor that shows an annotation of the document on its page view, as startTool makes it
	 * for a new one; null for the kinds the viewer shows (form fields but signature fields, popups).
	 */
	public JComponent createEditor(Annotation2 annot, Point2D origin) {
		// Maps each annotation class to the same editor component as startTool, without a tool or
		// scale, and adds TextAnnotation2 text markup. Callout is tested before
		// FreeTextAnnotation, so a callout gets a CalloutComponent; every class not listed gives
		// null.
		if (annot instanceof CircleAnnotation)
			return new CircleEditor((CircleAnnotation) annot, origin, this);
		if (annot instanceof LineAnnotation)
			return new DimensionAnnotationComponent((LineAnnotation) annot, origin, this);
		if (annot instanceof SquareAnnotation)
			return new SquareAnnotationPanel((SquareAnnotation) annot, origin, this);
		if (annot instanceof InkAnnotation)
			return new PencilAnnotationEditor((InkAnnotation) annot, origin, this, false);
		if (annot instanceof PolygonAnnotation)
			return new PolygonEditor((PolygonAnnotation) annot, origin, this);
		if (annot instanceof CloudAnnotation)
			return new PolygonAnnotationTool((CloudAnnotation) annot, origin, this);
		if (annot instanceof PolylineAnnotation)
			return new PolylineEditor((PolylineAnnotation) annot, origin, this);
		// This check must stay ahead of the FreeTextAnnotation check, or callouts would get a
		// plain free-text component.
		if (annot instanceof CalloutAnnotation)
			return new CalloutComponent((CalloutAnnotation) annot, origin, this);
		if (annot instanceof FreeTextAnnotation)
			return ((FreeTextAnnotation) annot).isIntentTypeWriter() ? new TypewriterComponent((FreeTextAnnotation) annot, origin, this)
					: new FreeTextComponent((FreeTextAnnotation) annot, origin, this);
		if (annot instanceof TextAnnotation)
			return new StickyNoteEditor((TextAnnotation) annot, origin, this);
		if (annot instanceof CaretAnnotation)
			return new TextMarkupComponent((CaretAnnotation) annot, origin, this);
		if (annot instanceof TextAnnotation2)
			return new TextMarkupComponent((TextAnnotation2) annot, origin, this);
		if (annot instanceof SoundAnnotation)
			return new SoundEditor((SoundAnnotation) annot, origin, this);
		if (annot instanceof LinkAnnotation)
			return new LinkAnnotationComponent((LinkAnnotation) annot, origin, this);
		if (annot instanceof StampAnnotation)
			return new RubberStampAnnotation((StampAnnotation) annot, origin, this);
		if (annot instanceof FileAttachmentAnnotation)
			return new FileAttachmentComponent((FileAttachmentAnnotation) annot, origin, this);
		if (annot instanceof SignatureAnnotation)
			return new SignatureWidgetEditor((SignatureAnnotation) annot, origin, this);
		return null;
	}

	/**
	 * Set the default properties for the Annotation
	 * 
	 * @param annot
	 *            the annotation to be configured
	 */
	private void applyDefaultProperties(Annotation annot) {
		// Sets the creator to the default author first, then applies the stored defaults of the
		// tool that matches the annotation's type and, where needed, its intent or flag. Types
		// with no branch keep only the creator.
		annot.setCreator(AnnotationTools.getDefaultAuthor());
		if (annot instanceof Circle) {
			CircleTool.setDefaultProperties((Circle) annot);
		} else if (annot instanceof Square) {
			// Only a SquareAnnotation with its highlight flag set gets the area-highlight
			// defaults; any other Square gets the square defaults.
			if (annot instanceof SquareAnnotation && ((SquareAnnotation) annot).isAreaHighlight()) {
				AreaHighlightTool.setDefaultProperties((Square) annot);
			} else {
				SquareTool.setDefaultProperties((Square) annot);
			}
		} else if (annot instanceof Polygon) {
			// A cloud is tested before the dimension intent, so a cloud always receives the cloud
			// defaults whatever its intent.
			if (annot instanceof CloudAnnotation) {
				CloudTool.setDefaultProperties((Polygon) annot);
			} else if (((Polygon) annot).isIntentDimension()) {
				AreaTool.setDefaultProperties((Polygon) annot);
			} else {
				PolygonTool.setDefaultProperties((Polygon) annot);
			}
		} else if (annot instanceof Polyline) {
			if (((Polyline) annot).isIntentDimension()) {
				PerimeterTool.setDefaultProperties((Polyline) annot);
			} else {
				PolylineTool.setDefaultProperties((Polyline) annot);
			}
		} else if (annot instanceof Ink) {
			PencilTool.setDefaultProperties((Ink) annot);
		} else if (annot instanceof Line) {
			// Arrow intent is tested before dimension intent, and a line with neither intent gets
			// the plain line defaults.
			if (((Line) annot).isIntentArrow()) {
				ArrowTool.setDefaultProperties((Line) annot);
			} else if (((Line) annot).isIntentDimension()) {
				DistanceTool.setDefaultProperties((Line) annot);
			} else {
				LineTool.setDefaultProperties((Line) annot);
			}
		} else if (annot instanceof RubberStamp) {
			RubberStampTool.setDefaultProperties((RubberStamp) annot);
		} else if (annot instanceof Link) {
			LinkTool.setDefaultProperties((Link) annot);
		} else if (annot instanceof FreeText) {
			// The typewriter intent is tested before the Callout type, so a callout that also
			// carried the typewriter intent would receive the typewriter defaults.
			if (annot instanceof FreeTextAnnotation && ((FreeTextAnnotation) annot).isIntentTypeWriter()) {
				TypewriterTool.setDefaultProperties((FreeText) annot);
			} else if (annot instanceof Callout) {
				CalloutTool.setDefaultProperties((Callout) annot);
			} else {
				FreeTextTool.setDefaultProperties((FreeText) annot);
			}
		} else if (annot instanceof Text) {
			StickyNoteTool.setDefaultProperties((Text) annot);
		} else if (annot instanceof Sound) {
			SoundTool.setDefaultProperties((Sound) annot);
		} else if (annot instanceof FileAttachment) {
			FileAttachmentTool.setDefaultProperties((FileAttachment) annot);
		} else if (annot instanceof Caret) {
			CaretTool.setDefaultProperties((Caret) annot);
		}
	}

	/**
	 * Reloads the document
	 */
	public void revert() {
		// Storing the revert state here makes the confirmRevertOrSave call reached through loadPDF
		// show a Revert/Cancel prompt instead of the save prompt; that call reads the property and
		// then clears it.
		if (getDocument() != null) {
			putClientProperty(RevertState.KEY, RevertState.get(this));

			// The kind of source decides whether revert reloads from disk or builds a new blank
			// document.
			PDFSource pdfSourceFile = getDocument().getPDFSource();

			try {
				// An EmptyPDFSource has no stored copy to load; every other source is loaded again
				// through loadPDF.
				if (!(pdfSourceFile instanceof EmptyPDFSource)) {
					// A FilePDFSource is replaced by a new one for the same file before loading.
					if (pdfSourceFile instanceof FilePDFSource) {
						pdfSourceFile = new FilePDFSource(((FilePDFSource) pdfSourceFile).getFile());
					}

					loadPDF(pdfSourceFile);
				} else {
					// For a document that began empty, revert replaces it with a new blank
					// document once the user confirms; the blank one takes the old first page's
					// display size and producer entry.
					if (confirmRevertOrSave()) {
						PdfDocument emptyDoc = getPDFDocumentInstance();

						// With no first page the blank document keeps its own default page size.
						if (getDocument().getIPage(0) != null) {
							emptyDoc.setPageSize(getDocument().getIPage(0).getDisplayWidth(), getDocument().getIPage(0).getDisplayHeight());
						}
						emptyDoc.getDocumentInfo().setProducer(getDocument().getDocumentInfo().getProducer());
						setDocument(emptyDoc);
						notifyDocOpened();
					}
				}

			} catch (PDFException eE) {
				// A load failure is shown as a message and the current document stays open; a load
				// the user cancels at the prompt returns with no message.
				showMessage(eE.getMessage());
			}
		}
	}

	/**
	 * Closes the current document, asking first whether to save changes when bCheckSave is true.
	 */
	public boolean close(boolean bCheckSave) {

		// Stays true when no prompt is needed or the user answers No. It becomes false only
		// through the early return on Cancel or close, or when the chosen save fails.
		boolean bClosed = true;

		// The save prompt appears only when bCheckSave is set and the document has been modified.
		if (bCheckSave && getDocument() != null && ((PdfDocument) getDocument()).isModified()) {

			String name = getDocument().getPDFSource().getName();
			File file = FileUtil.getSourceFile(getDocument().getPDFSource());
			// When the bean sits in a Frame, the dialog is parented to the frame.
			Container parent = this;
			Window win = SwingUtilities.windowForComponent(this);
			// A minimized frame is restored first so that the prompt appears over a visible
			// window.
			if (win != null && win instanceof Frame) {
				parent = win;
				if ((((Frame) win).getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
					((Frame) win).setExtendedState(((Frame) win).getExtendedState() & ~Frame.ICONIFIED);
				}
			}

			// Yes saves, No closes without saving, and Cancel or closing the dialog keeps the
			// document open and returns false.
			int choice = JOptionPane.showConfirmDialog(parent, Resources.messages.getString("Save") + " " + name + "?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
				return false;
			} else if (choice == JOptionPane.YES_OPTION) {
				// Saves under the source's name to the file behind it; a failed save leaves the
				// document open and close returns false.
				bClosed = pdfSaver.save(this, name, file);
			}
		}
		// Listeners hear of the close only after setDocument(null) has cleared the document.
		if (bClosed) {
			setDocument(null);
			notifyDocClosed();
		}

		return bClosed;
	}

	/**
	 * Set the PDFDocument
	 */
	public void setDocument(IPDFDocument pdfDoc) {
		setDocument(pdfDoc, true);
	}

	/**
	 * Each new document gets a fresh NotesDocument, the paste offset restarts, and an active
	 * placement tool is reset. Undo history is cleared before the viewer installs the document and
	 * fires its event, and a null document leaves mutableDocument null.
	 */
	protected void setDocument(IPDFDocument pdfDoc, boolean bFireEvent) {
		if (pdfDoc == null) {
			mutableDocument = null;
		} else {
			mutableDocument = new NotesDocument(this, (PdfDocument) pdfDoc);
		}

		// A new document starts the paste offset again, so the first paste lands centred.
		pasteOffsetIndex = 0;

		// Only an AnnotationPlacementTool is reset; other tools on the glass pane are left as they
		// are.
		ToolFactory item = ((GlassPane) getRootPane().getGlassPane()).getItem();
		if (item != null && item instanceof AnnotationPlacementTool) {
			((AnnotationPlacementTool) item).reset();
		}

		// Runs before the viewer's setDocument, so undo history is already empty when document
		// listeners react.
		undoManager.clearUndoList();
		super.setDocument(pdfDoc, bFireEvent);
	}

	/**
	 * Acts only on a real change. PDFRenderHints is updated through a static call, the comment
	 * panel's "hide" checkbox is set to the opposite of bVisible, and every page view and
	 * thumbnail is refreshed. Page views are numbered from 1 and document pages from 0.
	 */
	public void setCommentComponentsVisible(boolean bVisible) {
		if (commentComponentsVisible != bVisible) {
			commentComponentsVisible = bVisible;

			// The render hint is set before the pages are refreshed so that re-rendered thumbnails
			// already follow the new setting.
			PDFRenderHints.setRenderComments(bVisible);

			if (commentController != null) {
				getCommentPanelNotes().getjcbHideComments().setSelected(!bVisible);
			}

			// Loops from page view 1 to getPageCount and uses i - 1 for the document page, so page
			// view 1 matches page index 0.
			for (int i = 1; i <= getPageCount(); i++) {
				AnnotationContainer pageView = (AnnotationContainer) getPageView(i);
				pageView.setCommentsVisible(bVisible);
				thumbnailPanel.refreshPage(getDocument().getIPage(i - 1), i - 1);
			}
		}
	}

	/**
	 * Saves the document to the given file
	 */
	public boolean save(PDFNotesBean pdfViewer, String filePath, File inf) {
		// Returns true only once the document has been written and its source switched to inf.
		// Documents from an ExternalPDFSource are handed to that source's saver, and a null inf
		// goes to saveAs. Each check that fails returns false before anything is written.
		boolean bSaved = false;
		PdfDocument idoc = (PdfDocument) getDocument();

		if (idoc == null)
			return false;

		PDFSource pdfSourceFile = getDocument().getPDFSource();
		// Bookmark panel edits are pushed into the document before writing, but only when the
		// document is marked modified.
		if (isModified()) {
			BookmarkUtil.refresh((BookmarkViewPanel) getBookmarkPanel());
		}

		// An external source's saver does the whole write, and only undo history is cleared here
		// on success; the modified flag and source are left to that saver.
		if (pdfSourceFile instanceof ExternalPDFSource) {
			bSaved = ((ExternalPDFSource) pdfSourceFile).getSaver().save(this, (ExternalPDFSource) pdfSourceFile);
			if (bSaved) {
				undoManager.clearUndoList();
			}
			return bSaved;
		}

		// If there was no file originally, perform a Save As...
		if (inf == null) {
			return saveAs();
		}

		try {
			// A read-only existing file stops the save with a message before any work is done.
			if (inf.exists() && !inf.canWrite()) {
				JOptionPane.showMessageDialog(this, Resources.messages.getString("FileisReadonly")); //$NON-NLS-1$
				return false;
			}

			// Subclass hook; returning false stops the save silently.
			if (!isValidSaveFile(inf))
				return false;

			// In demo mode, overwriting an existing file needs confirmation.
			// JOptionPane.YES_OPTION and OK_OPTION are both 0, so a "Yes" answer passes the check.
			if (inf.exists() && DebugLog.isDemo()) {
				if (JOptionPane.showConfirmDialog(this, Resources.messages.getString("DemoVersionSaveWarning")) != JOptionPane.OK_OPTION) { //$NON-NLS-1$
					return false;
				}
			}

			// The signature warning appears only while signatureWarningEnabled is true;
			// signDocument turns the flag off for the save that follows its own signing.
			if (signatureWarningEnabled && idoc.getAcroForm() != null && ((AcroFormImpl) idoc.getAcroForm()).hasSignedSignatures()) {
				if (JOptionPane.showConfirmDialog(this, Resources.messages.getString("SignatureSaveWarning")) != JOptionPane.OK_OPTION) //$NON-NLS-1$
					return false;
			}

			// Opening the existing file for read-write and closing it straight away throws an
			// IOException before any writing if the file cannot be opened that way. The temporary
			// file is created in the target's folder, so the rename that follows stays within one
			// directory.
			if (inf.exists() && createTempOnSave) {
				new RandomAccessFile(inf, "rw").close(); //$NON-NLS-1$

				// createTempFile with a null suffix gives a name starting with "pdf" and ending in
				// ".tmp".
				File tempFile = File.createTempFile("pdf", null, inf.getParentFile()); //$NON-NLS-1$

				// The modified date in the document info is updated only for a modified document,
				// so re-saving an unchanged file keeps its date.
				if (idoc.isModified()) {
					idoc.getDocumentInfo().setModifiedDate(new Date());
				}

				idoc.saveToFile(tempFile.getAbsolutePath());

				// The original is deleted before the rename. If the delete fails, the temporary
				// file stays beside it and a PDFException is raised; if the rename fails, the
				// original is already gone and the message gives the temporary file's path.
				if (inf.delete()) {
					if (!tempFile.renameTo(inf)) {
						throw new PDFException("Error renaming temp file at " + tempFile.getAbsolutePath()); //$NON-NLS-1$
					}
				} else {
					throw new PDFException("Error deleting original file."); //$NON-NLS-1$
				}
			} else {
				idoc.saveToFile(inf.getAbsolutePath());
			}

			// From here on the document's source is the file just written, so a later save() goes
			// to the same file.
			idoc.setPdfSource(new FilePDFSource(inf));
			((PdfDocument) getDocument()).setModified(false);
			bSaved = true;
			undoManager.clearUndoList();
		} catch (PDFException PDFE) {
			PDFE.printStackTrace();
			showMessage(PDFE.getMessage());
			bSaved = false;
		} catch (IOException e) {
			e.printStackTrace();
			showMessage(e.getMessage());
			bSaved = false;
		} catch (Throwable t) {
			t.printStackTrace();
			if (PdfUtil.isEmpty(t.getMessage())) {
				showMessage("System Error: Unable to save document."); //$NON-NLS-1$
			} else {
				showMessage("System Error: " + t.getMessage()); //$NON-NLS-1$
			}

			bSaved = false;
		}

		return bSaved;
	}

	/**
	 * @return true if this file is valid for saving.
	 */
	protected boolean isValidSaveFile(File inf) {
		// Hook for subclasses to veto a target file; in this class every file is accepted.
		return true;
	}

	/**
	 * Saves the document to the file specified by the "outName" parameter
	 */
	public void saveDocument(String outName) throws PDFException, IOException {
		// Writes to outName with no prompts, no temporary file and no change of source or modified
		// flag, and throws NullPointerException when no document is open.
		PdfDocument idoc = (PdfDocument) getDocument();

		if (idoc.isModified()) {
			idoc.getDocumentInfo().setModifiedDate(new Date());
		}

		idoc.saveToFile(outName);
	}

	/**
	 * Export the annotations as FDF to the output stream specified
	 */
	public void exportAnnotsAsFDF(OutputStream out, String docPath) throws PDFException, IOException {

		// Writes the annotations as FDF to the caller's stream; docPath is passed to the
		// document's exporter, and the stream is neither opened nor closed here.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.exportFdf(out, docPath);
	}

	/**
	 * Export the annotations as XFDF to the output stream specified
	 */
	public void exportAnnotsAsXFDF(OutputStream out, String docPath) throws PDFException, IOException {

		// XFDF counterpart of the stream export above, with the same rules for the stream.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.exportXfdf(out, docPath);
	}

	/**
	 * Save the annotations of the file in FDF format to the file specified by the "outName" parameter
	 */
	public void exportAnnotsAsFDF(String outName) throws PDFException {

		// Writes the FDF straight to the named file through the document.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.exportFdfFile(outName);
	}

	/**
	 * Save the annotations of the file in XFDF format to the file specified by the "outName" parameter
	 */
	public void exportAnnotsAsXFDF(String outName) throws PDFException {

		// Writes the XFDF straight to the named file through the document.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.exportXfdfFile(outName);
	}

	/**
	 * Import the annotations from the FDF data in the input stream specified.
	 */
	public void importAnnotsFromFDF(InputStream fis) throws PDFException {
		// Imports into the open document and, unlike loadFDF, does not look for or load the PDF
		// named inside the FDF.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.importFdf(fis);
	}

	/**
	 * Import the annotations from the FDF file specified by the "inName" parameter.
	 */
	public void importAnnotsFromFDF(String inName) throws PDFException {
		// File form of the FDF import; like the stream form, it imports into whatever document is
		// open.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.importFdfFile(inName);
	}

	/**
	 * Import the annotations from the XFDF data in the input stream specified.
	 */
	public void importAnnotsFromXFDF(InputStream fis) throws PDFException {
		// Imports XFDF from the stream into the open document without loading any PDF the data
		// names.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.importXfdf(fis);
	}

	/**
	 * Import the annotations from the XFDF file specified by the "inName" parameter.
	 */
	public void importAnnotsFromXFDF(String inName) throws PDFException {
		// File form of the XFDF import into the open document.
		PdfDocument idoc = (PdfDocument) getDocument();
		idoc.importXfdfFile(inName);
	}

	/**
	 * Saves the document to the given output stream.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveDocument(OutputStream fos) throws IOException, PDFException {
		// Writes the whole document to the caller's stream through exportPdf; the document's
		// source and modified flag stay as they were.
		PdfDocument idoc = (PdfDocument) getDocument();

		if (idoc.isModified()) {
			idoc.getDocumentInfo().setModifiedDate(new Date());
		}

		// The stream is not closed here; the caller owns it.
		idoc.exportPdf(fos);
	}

	/**
	 * Brings up a "Save As" dialog.
	 */
	public boolean saveAs() {
		// Returns false with no document open, when the chooser is cancelled, or when the save
		// fails.
		if (getDocument() == null)
			return false;

		boolean bSaved = false;

		PDFSource pdfSourceFile = getDocument().getPDFSource();

		// An external source handles save-as through its own saver under its current name, and no
		// chooser is shown.
		if (pdfSourceFile instanceof ExternalPDFSource) {
			ExternalPDFSource xs = (ExternalPDFSource) pdfSourceFile;
			bSaved = xs.getSaver().saveAs(this, xs, xs.getName());

			if (bSaved) {
				undoManager.clearUndoList();
			}

			return bSaved;
		}

		// The chooser opens with the current name and the first PDF filter preselected, and "pdf"
		// is given as the default extension.
		File output = FileDialogs.chooseFile(this, pdfSourceFile.getName(), true, FileDialogs.SAVE_MODE, FileFilters.getFilters(), FileFilters.getFilters()[0], "pdf"); //$NON-NLS-1$

		if (output == null)
			return false;

		// The glass pane is shown with a wait cursor during the save and restored after it,
		// whatever the result.
		JRootPane rootpane = SwingUtilities.getRootPane(this);
		if (rootpane != null) {
			rootpane.getGlassPane().setVisible(true);
			rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		// The file is passed as the target, and its name as the document's new name.
		bSaved = pdfSaver.save(this, output.getName(), output);
		// On success undo history is cleared, listeners are told and the modified flag is reset.
		// Listeners hear of the save only here, because the default saver does not fire that
		// event.
		if (bSaved) {
			undoManager.clearUndoList();
			fireAfterSavedEvent();

			((PdfDocument) getDocument()).setModified(false);
		}

		if (rootpane != null) {
			rootpane.getGlassPane().setVisible(false);
			rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		return bSaved;
	}

	/**
	 * Saves the document to the file it was loaded from.
	 */
	public boolean save() {

		// Returns false when no document is open or the saver reports failure. The target is the
		// file FileUtil.getSourceFile gives for the current source, so the default saver goes to
		// saveAs when that is null.
		boolean bSaved = false;
		if (getDocument() != null) {
			JRootPane rootpane = SwingUtilities.getRootPane(this);
			if (rootpane != null) {
				// A freehand drawing still in progress on the visible glass pane is finished
				// before saving, so its strokes are part of the saved file.
				if (getRootPane().getGlassPane().isVisible() && getRootPane().getGlassPane() instanceof GlassPane) {
					GlassPane gp = (GlassPane) getRootPane().getGlassPane();

					if (gp.getItem() != null && gp.getItem() instanceof FreehandTool) {
						((FreehandTool) gp.getItem()).finish();
					}
				}

				rootpane.getGlassPane().setVisible(true);
				rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			PDFSource pdfSourceFile = getDocument().getPDFSource();

			// Saving under the source's own name means a successful save keeps the document's
			// name; only the saver decides where it is written.
			bSaved = pdfSaver.save(this, pdfSourceFile.getName(), FileUtil.getSourceFile(pdfSourceFile));
			if (bSaved) {
				((PdfDocument) getDocument()).setModified(false);
				fireAfterSavedEvent();
			}

			if (rootpane != null) {
				rootpane.getGlassPane().setVisible(false);
				rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return bSaved;

	}

	/**
	 * Always asks for a target and writes through exportLinearized, using the same read-only,
	 * validity, demo, signature and temporary-file checks as save. External sources return false
	 * at once. On success the document's source becomes the new file and it is marked linearized
	 * and unmodified.
	 */
	protected boolean saveAsLinearized() {
		PdfDocument idoc = (PdfDocument) getDocument();
		if (idoc == null) {
			return false;
		}

		PDFSource pdfSourceFile = idoc.getPDFSource();
		// Linearized export works only with this bean's own file handling, so documents from an
		// ExternalPDFSource are refused.
		if (pdfSourceFile instanceof ExternalPDFSource) {
			return false;
		}

		File output = FileDialogs.chooseFile(this, pdfSourceFile.getName(), true, FileDialogs.SAVE_MODE, FileFilters.getFilters(), FileFilters.getFilters()[0], "pdf"); //$NON-NLS-1$
		if (output == null)
			return false;

		JRootPane rootpane = SwingUtilities.getRootPane(this);
		if (rootpane != null) {
			rootpane.getGlassPane().setVisible(true);
			rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			// Field editors are stopped before anything is written.
			stopWidgetEditing();

			if (output.exists() && !output.canWrite()) {
				JOptionPane.showMessageDialog(this, Resources.messages.getString("FileisReadonly")); //$NON-NLS-1$
				// The finally block below restores the glass pane and cursor on every return.
				return false;
			}

			if (!isValidSaveFile(output))
				return false;

			if (output.exists() && DebugLog.isDemo()) {
				if (JOptionPane.showConfirmDialog(this, Resources.messages.getString("DemoVersionSaveWarning")) != JOptionPane.OK_OPTION) { //$NON-NLS-1$
					return false;
				}
			}

			if (signatureWarningEnabled && idoc.getAcroForm() != null && ((AcroFormImpl) idoc.getAcroForm()).hasSignedSignatures()) {
				if (JOptionPane.showConfirmDialog(this, Resources.messages.getString("SignatureSaveWarning")) != JOptionPane.OK_OPTION) //$NON-NLS-1$
					return false;
			}

			// Same temporary-file steps as in save; the output stream is closed in a finally block
			// even when export fails, before the rename is tried.
			if (output.exists() && createTempOnSave) {
				new RandomAccessFile(output, "rw").close(); //$NON-NLS-1$

				File tempFile = File.createTempFile("pdf", null, output.getParentFile()); //$NON-NLS-1$

				if (idoc.isModified()) {
					idoc.getDocumentInfo().setModifiedDate(new Date());
				}

				// The temporary file is opened by its absolute path and receives the linearized
				// export.
				FileOutputStream fos = new FileOutputStream(tempFile.getAbsolutePath());
				try {
					idoc.exportLinearized(fos);
				} finally {
					fos.close();
				}

				if (output.delete()) {
					if (!tempFile.renameTo(output)) {
						throw new PDFException("Error renaming temp file at " + tempFile.getAbsolutePath()); //$NON-NLS-1$
					}
				} else {
					throw new PDFException("Error deleting original file."); //$NON-NLS-1$
				}
			} else {
				FileOutputStream fos = new FileOutputStream(output.getAbsolutePath());
				try {
					idoc.exportLinearized(fos);
				} finally {
					fos.close();
				}
			}

			// The source, linearized flag and modified flag change only after the file has been
			// written and renamed successfully.
			idoc.setPdfSource(new FilePDFSource(output));
			((PdfDocument) getDocument()).setLinearized(true);
			((PdfDocument) getDocument()).setModified(false);
		} catch (PDFException pe) {
			pe.printStackTrace();
			showMessage(pe.getMessage());
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			showMessage(ioe.getMessage());
			return false;
		} catch (Throwable t) {
			t.printStackTrace();
			if (PdfUtil.isEmpty(t.getMessage())) {
				showMessage("System Error: Unable to save document."); //$NON-NLS-1$
			} else {
				showMessage("System Error: " + t.getMessage()); //$NON-NLS-1$
			}

			return false;
		} finally {
			if (rootpane != null) {
				rootpane.getGlassPane().setVisible(false);
				rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		// Reached only on success, because every failure returns inside the try or catch blocks;
		// listeners are told after the glass pane has been restored.
		fireAfterSavedEvent();

		((PdfDocument) getDocument()).setModified(false);

		if (rootpane != null) {
			rootpane.getGlassPane().setVisible(false);
			rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		return true;
	}

	/**
	 * Decides whether loading may replace the current document. It returns true with no document,
	 * with an unmodified document, when Revert or No is chosen, or when Yes is chosen and the save
	 * succeeds.
	 */
	private boolean confirmRevertOrSave() {
		IPDFDocument idoc = getDocument();
		// the revert state asks this one prompt to offer "revert"; later prompts offer "save"
		Object revert = getClientProperty(RevertState.KEY);
		// The property is cleared before any early return, so a revert request never carries over
		// to a later load.
		putClientProperty(RevertState.KEY, null);

		if (idoc == null)
			return true;

		// The prompts appear only when the document has been modified; otherwise loading goes
		// ahead.
		if (((PdfDocument) getDocument()).isModified()) {
			// Ask whether the user wants to revert to saved version before discarding changes.
			if (revert != null) {
				Object options[] = { Resources.messages.getString("Revert"), Messages.messages.getString("Cancel") };//$NON-NLS-1$ //$NON-NLS-2$

				JOptionPane optionPane = new JOptionPane(Resources.messages.getString("RevertToSavedVersion") + "?", //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options);

				JDialog dlg = optionPane.createDialog(getParent(), Resources.messages.getString("Revert")); //$NON-NLS-1$
				dlg.setVisible(true);

				// Closing the dialog without a button leaves getValue null, which counts as
				// Cancel, as does a value matching options[1].
				if (optionPane.getValue() == null || PdfUtil.matches(optionPane.getValue().toString(), options[1])) {
					return false;
				}

			} else {
				// Ask if we need to save.
				int choice = JOptionPane.showConfirmDialog(this, Resources.messages.getString("Save") + " " + idoc.getPDFSource().getName() + "?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Yes loads only if save() succeeds; a failed save keeps the current document. No
				// falls through to true and drops the changes.
				if (choice == JOptionPane.YES_OPTION) {
					return save();
				} else if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public void loadPDF(PDFSource pdfSource) throws PDFException {
		// Public loads always fire the viewer's document change event.
		loadPDF(pdfSource, true);
	}

	@Override
	public void loadPDF(InputStream stream) throws PDFException {
		// Wraps the stream in an InputStreamPDFSource and follows the normal load path, including
		// the save/revert prompt.
		loadPDF(new InputStreamPDFSource(stream));
	}

	/**
	 * Load the FDF document by reading the original PDF in the FDF file and importing the form field values.
	 * 
	 * @param sFileName
	 *            Name of the FDF file to open.
	 * 
	 * @exception PDFException
	 */
	public void loadFDF(String sFileName) throws PDFException {
		// Reads the trailer's Root, its FDF dictionary and that dictionary's F entry, which names
		// the PDF. The name is tried as a URL first; if that throws, it is resolved against the
		// FDF's folder, so "report.pdf" in /docs/a.fdf loads /docs/report.pdf. Form values and
		// then annotations are imported from the same FDF file.
		try {
			CrossRefTable fdfParser = new CrossRefTable(new RAFilePDFSource(sFileName, false), null);

			PdfDictionary trailer = fdfParser.getTrailer();

			if (trailer == null) {
				throw new PDFException("Unable to parse document"); //$NON-NLS-1$
			}

			PdfDictionary root = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
			PdfDictionary fdf = (PdfDictionary) root.get("FDF"); //$NON-NLS-1$

			if (fdf == null) {
				throw new PDFException(Resources.messages.getString("InvalidFDFFile")); //$NON-NLS-1$
			}

			PdfEncoding fileName = (PdfEncoding) fdf.get("F"); //$NON-NLS-1$
			if (fileName == null) {
				throw new PDFException(Resources.messages.getString("MissingInformationforPDFFileName")); //$NON-NLS-1$
			}

			// The fallback path is worked out before any load is tried; it is used only if the URL
			// attempt throws.
			File file = new File(new File(sFileName).getParent(), fileName.getText());
			IPDFDocument prevDoc = getDocument();

			// Any exception from the URL attempt, including a malformed URL, sends the name to the
			// file fallback, and an exception there propagates.
			try {
				loadPDF(new URL(fileName.getText()));
			} catch (Exception e) {
				loadPDF(file.getAbsolutePath());
			}

			// The document is unchanged when the user refused the save/revert prompt, because
			// loadPDF then returns without doing anything; no import runs in that case.
			if (getDocument() == prevDoc) {
				return;
			}

			// Form field values are imported only when the loaded document has an AcroForm, but
			// annotations are always imported.
			if (getAcroForm() != null) {
				getAcroForm().importFDF(sFileName);
			}

			// After we load the acroform, also load the annotations
			((PdfDocument) getDocument()).importFdfFile(sFileName);
		} catch (FileNotFoundException fnfe) {
			// Missing files and read errors become PDFExceptions with localized messages that
			// include the FDF file name.
			throw new PDFException(Resources.messages.getString("Filenotfound") + " " + sFileName); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException ioe) {
			throw new PDFException(Resources.messages.getString("ErrorreadingFDFfile") + " " + sFileName); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Load the XFDF document by reading the original PDF in the XFDF file and importing the form field values.
	 * 
	 * @param sFileName
	 *            Name of the XFDF file to open.
	 * 
	 * @exception PDFException
	 */
	public void loadXFDF(String sFileName) throws PDFException {

		// XFDF counterpart of loadFDF: the PDF's name comes from the href attribute of the "f"
		// child, resolved as a URL or else against the XFDF's folder. Form values are imported
		// from the parsed tree and annotations from the file.
		try {
			AnnotationType xn = new AnnotationType();
			try {
				xn.parse(new File(sFileName));
			} catch (XmlException e) {
				throw new PDFException(e.getMessage());
			}
			// A missing "f" child and a missing href attribute both give the same localized
			// "missing PDF file name" error.
			AnnotationType node = xn.getChild("f"); //$NON-NLS-1$
			if (node == null) {
				throw new PDFException(Resources.messages.getString("MissingInformationforPDFFileName")); //$NON-NLS-1$
			}

			String fileName = node.getAttribute("href"); //$NON-NLS-1$
			if (fileName == null) {
				throw new PDFException(Resources.messages.getString("MissingInformationforPDFFileName")); //$NON-NLS-1$
			}

			// As in loadFDF, "form.pdf" in /data/x.xfdf resolves to /data/form.pdf if the URL
			// attempt throws.
			File file = new File(new File(sFileName).getParent(), fileName);
			IPDFDocument prevDoc = getDocument();
			try {
				loadPDF(new URL(fileName));
			} catch (Exception e) {
				loadPDF(file.getAbsolutePath());
			}

			if (getDocument() == prevDoc) {
				return;
			}

			if (getAcroForm() != null) {
				// The parsed tree is reused for the form values, and the annotation import below
				// reads the file again by name.
				getAcroForm().importXFDF(xn);
			}

			// After we load the acroform, also load the annotations
			((PdfDocument) getDocument()).importXfdfFile(sFileName);
		} catch (FileNotFoundException fnfe) {
			throw new PDFException(Resources.messages.getString("Filenotfound") + " " + sFileName); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException ioe) {
			throw new PDFException(Resources.messages.getString("ErrorreadingXFDFfile") + " " + sFileName); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Load a PDF document from a file.
	 * 
	 * @param sFileName
	 *            Name of the PDF file to open.
	 * 
	 * @exception PDFException
	 */
	public void loadPDF(String sFileName) throws PDFException {
		// Loads the file by name and fires the change event, like the other public loads.
		loadPDF(sFileName, true);
	}

	protected void loadPDF(String sFileName, boolean fireChangeEvent) throws PDFException {
		loadPDF(new FilePDFSource(sFileName), fireChangeEvent);
	}

	/**
	 * All load paths end here. The save/revert prompt runs before the new document is built, so a
	 * refusal leaves the current document and the bean unchanged.
	 */
	protected void loadPDF(PDFSource pdfSource, boolean fireChangeEvent) throws PDFException {
		try {
			// A refusal returns quietly with no exception, so callers such as loadFDF compare
			// documents to detect it.
			if (!confirmRevertOrSave())
				return;

			IPDFDocument idoc = getPDFDocumentInstance(pdfSource, getPasswordHandler());
			setDocument(idoc, fireChangeEvent);

			// For a file source, FileDialogs.forget is called with the file once the document has
			// been set.
			if (pdfSource instanceof FilePDFSource) {
				FileDialogs.forget(((FilePDFSource) pdfSource).getFile());
			}

			notifyDocOpened();
		} catch (PDFException pe) {
			// PDFExceptions pass through unchanged; any other Throwable is printed and wrapped in
			// a PDFException with a localized prefix and the original message.
			throw pe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Resources.messages.getString("ErrorloadingPDF") + " " + t.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Wraps the URL in a URLPDFSource and takes the same path as the other loads.
	 */
	public void loadPDF(URL sFileName) throws PDFException {
		loadPDF(new URLPDFSource(sFileName));
	}

	/**
	 * Field editors are stopped before printing, as before saving.
	 */
	public void print(PrintSettings printOp) throws PDFPermissionException, PrinterException {
		stopWidgetEditing();

		super.print(printOp);
	}

	/**
	 * Replaces the saver used by close, save(), saveAs and signDocument; save(PDFNotesBean,
	 * String, File) remains available as the default implementation.
	 */
	public void setPDFSaver(IPDFSaver pdfSaver) {
		this.pdfSaver = pdfSaver;
	}

	/**
	 * Listeners are notified in the order they were added.
	 */
	public void addPDFListener(IPDFListener pdfListener) {
		pdfListeners.add(pdfListener);
	}

	/**
	 * Vector.remove drops only the first matching entry and reports whether one was found.
	 */
	public boolean removePDFListener(IPDFListener pdfListener) {
		return pdfListeners.remove(pdfListener);
	}

	/**
	 * Each listener gets the source's path and the file FileUtil derives from it; this is called
	 * only after a document has been set, because getDocument is used without a null check.
	 */
	private void notifyDocOpened() {
		IPDFDocument idoc = getDocument();
		for (int i = 0; i < pdfListeners.size(); i++) {
			((IPDFListener) pdfListeners.get(i)).afterDocOpened(this, idoc.getPDFSource().getPath(),
					FileUtil.getSourceFile(idoc.getPDFSource()));
		}
	}

	/**
	 * Protected so subclasses can report saves they carry out themselves; it needs an open
	 * document.
	 */
	protected void fireAfterSavedEvent() {
		IPDFDocument idoc = getDocument();
		for (int i = 0; i < pdfListeners.size(); i++) {
			((IPDFListener) pdfListeners.get(i)).afterDocSaved(this, idoc.getPDFSource().getPath(),
					FileUtil.getSourceFile(idoc.getPDFSource()));
		}
	}

	/**
	 * Sent after setDocument(null), so listeners see no document when they are called.
	 */
	private void notifyDocClosed() {
		for (int i = 0; i < pdfListeners.size(); i++) {
			((IPDFListener) pdfListeners.get(i)).afterDocClosed(this);
		}
	}

	/**
	 * Called from addAnnotation after the annotation is on the page; it is not called on the
	 * single-annotation paste path, which records an undoable action instead.
	 */
	private void notifyAnnotAdded(Annotation2 annot, IPDFPage page, int pageIndex) {
		for (int i = 0; i < pdfListeners.size(); i++) {
			((IPDFListener) pdfListeners.get(i)).annotAdded(this, annot, page, pageIndex);
		}
	}

	private void notifyAnnotDeleted(Annotation2 annot, int pageIndex) {
		for (int i = 0; i < pdfListeners.size(); i++) {
			((IPDFListener) pdfListeners.get(i)).annotDeleted(this, annot, pageIndex);
		}
	}

	private void notifyAnnotModified(Annotation2 annot, int pageIndex) {
		for (int i = 0; i < pdfListeners.size(); i++) {
			((IPDFListener) pdfListeners.get(i)).annotModified(this, annot, pageIndex);
		}
	}

	/**
	 * Returns the source's display name, or null when no document is open.
	 */
	public String getCurrentDocName() {
		IPDFDocument idoc = getDocument();
		if (idoc != null) {
			return idoc.getPDFSource().getName();
		}

		return null;
	}

	public String getCurrentDocPath() {
		IPDFDocument idoc = getDocument();
		if (idoc != null) {
			return idoc.getPDFSource().getPath();
		}

		return null;
	}

	/**
	 * Does nothing while no document is open.
	 */
	public void setModified(boolean bModified) {
		if (getDocument() != null) {
			((PdfDocument) getDocument()).setModified(bModified);
		}
	}

	/**
	 * False when no document is open, so callers need no null check before asking.
	 */
	public boolean isModified() {
		if (getDocument() == null) {
			return false;
		}

		return ((PdfDocument) getDocument()).isModified();
	}

	/**
	 * Handles some event types by number before every event goes on to the viewer's handler: 15
	 * and 14 add or remove an embedded file in the attachment panel, 12 and 17 refresh a changed
	 * annotation, 10 removes a deleted annotation's component, and 4 clears undo history.
	 */
	public void documentChanged(DocumentEvent e) {
		// The event's object is cast according to its type, so a type 15 or 14 event must carry an
		// IEmbeddedFile.
		if (e.getEventType() == 15) {
			IEmbeddedFile efs = (IEmbeddedFile) e.getObject();
			attachmentPanel.addEmbeddedFile(efs);
		} else if (e.getEventType() == 14) {
			IEmbeddedFile efs = (IEmbeddedFile) e.getObject();
			attachmentPanel.removeEmbeddedFile(efs);
		} else if (e.getEventType() == 12 || e.getEventType() == 17) {
			// For types 12 and 17 the event object must be an Annotation2.
			Annotation2 annot = (Annotation2) e.getObject();

			// Form widgets keep their modified date; other annotations are stamped with the
			// current time.
			if (!(annot instanceof FormWidget)) {
				// Milliseconds are zeroed, so a change at 10:15:30.742 is recorded as
				// 10:15:30.000.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MILLISECOND, 0);

				// Update annotation's last modified date
				annot.setModifiedDate(cal.getTime());
			}

			// Signature widgets refresh their signature field instead of the comment tree; every
			// other annotation updates its comment tree entry.
			if (annot instanceof SignatureAnnotation) {
				AcroFormImpl.refreshSignature((SignatureField2) ((SignatureAnnotation) annot).getField());
			} else {
				((CommentTree) getCommentPanel().getCommentTree()).update(annot, e.getPageIndex());
				commentPanel.repaint();
			}

			// The thumbnail of the page named by the event's 0-based page index is redrawn.
			thumbnailPanel.refreshPage(getDocument().getIPage(e.getPageIndex()), e.getPageIndex());

			// Only a type 17 event on the most recently pasted annotation restarts the cascade, so
			// the next paste is centred again instead of being offset from an annotation that has
			// moved.
			if (e.getEventType() == 17 && annot == lastPastedAnnot) {
				pasteOffsetIndex = 0;
			}

			// Listeners hear of every type 12 and 17 change, including form widgets.
			notifyAnnotModified((Annotation2) e.getObject(), e.getPageIndex());
		} else if (e.getEventType() == 10) {
			// The deleted annotation's component is taken out of its container and the area it
			// covered is repainted.
			Annotation2 annot = (Annotation2) e.getObject();
			Component comp = annot.getComponent();
			Container cont = comp.getParent();
			// A component with no parent is skipped, but listeners still hear of the deletion.
			if (cont != null) {
				cont.remove(comp);
				cont.repaint(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
			}

			// Deletion listeners are told after the component is gone.
			notifyAnnotDeleted(annot, e.getPageIndex());

		} else if (e.getEventType() == 4) {
			// Type 4 drops all undo history, as a new document does.
			undoManager.clearUndoList();
		}

		// Every event, handled above or not, reaches the viewer's own handler last.
		super.documentChanged(e);

	}

	/**
	 * Stops any widget editing in progress.
	 */
	public void stopWidgetEditing() {
		// Stops editing on every page view and then empties every clearable text field. The Save
		// command, saveAsLinearized and print call it first, so those fields are always blank in
		// the output.
		PdfDocument pdfDoc = (PdfDocument) getDocument();
		if (pdfDoc != null) {
			for (int i = 0; i < pdfDoc.getPageCount(); i++) {
				// Page views are numbered from 1, hence i + 1, and each must be a NotesPageView.
				NotesPageView pv = ((NotesPageView) getPageView(i + 1));
				pv.stopEditing();
			}
			// Runs after editors stop, so an edit just committed to a clearable field is still
			// emptied.
			clearFormFields(pdfDoc.getAcroForm());
		}
	}

	/**
	 * Reset the clearable fields to an empty value
	 */
	private void clearFormFields(AcroForm acroForm) {
		// Only FormTextField entries flagged clearable are set to the empty string. A PDFException
		// from one field is ignored and the loop moves on to the next field.
		if (acroForm != null) {
			Vector fields = acroForm.getFieldList();
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) instanceof FormTextField) {
					if (((FormTextField) fields.get(i)).isClearable()) {
						try {
							((FormTextField) fields.get(i)).setValue("");
						} catch (PDFException e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the annotation with selection behaviour switched on, which also turns free text to the
	 * current view.
	 */
	public void addAnnotation(Annotation annot, int pageIndex) throws PDFException {
		addAnnotation(annot, pageIndex, true);
	}

	/**
	 * Permission failures return quietly; the check routines are given this bean as the component.
	 * An index outside 0 to getPageCount() - 1 is ignored.
	 */
	public void addAnnotation(Annotation annot, int pageIndex, boolean selectAnnot) throws PDFException {
		if (!AnnotationPermissions.checkEditPermission(getDocument(), this))
			return;

		// Widgets also need sign permission in addition to edit permission.
		if (annot instanceof Widget && !AnnotationPermissions.checkSignPermission(getDocument(), this)) {
			return;
		}

		if (pageIndex >= 0 && pageIndex < getPageCount()) {
			PdfPage page = ((PdfDocument) getDocument()).getPageObject(pageIndex);

			// With selectAnnot true, free text is rotated to page rotation plus view rotation; for
			// example 90 + 180 gives 270. The group paste passes false, so copied free text keeps
			// its rotation.
			if (selectAnnot && annot instanceof FreeTextAnnotation) {
				((FreeTextAnnotation) annot).setRotation(page.getPageRotation() + getRotation());
			}

			// The annotation must be on the page before its component is fetched below.
			page.addAnnotation(annot);

			// Only visible annotations that are not free text are selected here, whatever
			// selectAnnot says, and only when a component exists.
			if (!(annot instanceof FreeText) && !annot.isHidden() && !annot.isNoView()) {
				AnnotationComponent acmp = (AnnotationComponent) annot.getComponent();
				if (acmp != null) {
					getAnnotationManager().selectAnnotationComponent(acmp);
				}
			}

			// Listeners hear of the addition after the annotation is on the page and any selection
			// is done.
			notifyAnnotAdded((Annotation2) annot, page, pageIndex);
		}
	}

	/**
	 * Creates the field on the page object and returns it, or null when the index is outside the
	 * page range; no permission check is made here.
	 */
	public SignatureField addSignatureField(String fieldName, Rectangle2D rect, int pageIndex) throws PDFException {
		if (pageIndex >= 0 && pageIndex < getPageCount()) {
			PdfPage page = ((PdfDocument) getDocument()).getPageObject(pageIndex);
			return page.addSignatureField(fieldName, rect);
		}

		return null;
	}

	/**
	 * Create a signature field at the point where the user clicks and drags.
	 */
	public void addSignatureField() {
		// Without sign permission the toolbar toggle is reset; otherwise a one-shot
		// SignatureFieldTool lets the user drag out the field.
		if (!AnnotationPermissions.checkSignPermission(getDocument(), this)) {
			resetToggleToolbar();
			return;
		}

		(new SignatureFieldTool(false)).start(this, (GlassPane) getRootPane().getGlassPane());
	}

	/**
	 * Sign the given signature field in the document.
	 * 
	 * @param field
	 *            the field to sign.
	 */
	public void signDocument(SignatureField field) throws PDFException {
		// Only SignatureField2 fields that have not yet been signed can be signed; any other field
		// raises a localized PDFException.
		if (!(field instanceof SignatureField2)) {
			throw new PDFException(Resources.messages.getString("Invalidsignaturefield")); //$NON-NLS-1$
		}

		// A field that has already been signed is refused before any dialog appears.
		if (field.hasBeenSigned()) {
			throw new PDFException(Resources.messages.getString("Fieldhasalreadybeensigned")); //$NON-NLS-1$
		}

		// The handler first asks for confirmation and then for the signing information; declining
		// either step returns with nothing changed.
		SignatureHandler dlg = new SignatureHandler();
		if (!dlg.confirm(SwingUtilities.windowForComponent(this))) {
			return;
		}

		// The dialog is given the current source file.
		SigningInformation si = dlg.chooseSigningInfo(SwingUtilities.windowForComponent(this), FileUtil.getSourceFile(getDocument().getPDFSource()));
		int choice = dlg.getResult();
		// Null signing information or a result of -1 cancels quietly.
		if (si == null || choice == -1) {

			return;
		}

		File outputFile = FileUtil.getSourceFile(getDocument().getPDFSource());
		// A result of 2 takes the output file from the dialog's selection; any other result signs
		// into the current source file.
		if (choice == 2) {
			outputFile = dlg.getSelectedFile();
		}

		signDocument(field, si, outputFile);
	}

	/**
	 * Signs in memory, saves through pdfSaver with the signature warning off, and after a
	 * successful save reloads the document from its source. The warning flag is switched back on
	 * whether or not the save succeeds.
	 */
	public void signDocument(SignatureField field, SigningInformation si, File outputFile) throws PDFException {
		PdfDocument idoc = (PdfDocument) getDocument();

		// A PDFException from signing propagates before anything is saved.
		idoc.signField(field, si);

		// The save after signing would otherwise meet the warning for signed fields that save
		// shows.
		signatureWarningEnabled = false;
		boolean bSaved = pdfSaver.save(this, idoc.getPDFSource().getName(), outputFile);
		signatureWarningEnabled = true;

		// Nothing is reloaded after a failed save; the signed document stays in memory.
		if (bSaved) {
			fireAfterSavedEvent();
			// Cause the RevertState key to be set.
			putClientProperty(RevertState.KEY, RevertState.get(this));
			// The revert state set just before makes any prompt from this reload a Revert/Cancel
			// choice; after a successful save the document is unmodified, so no prompt appears.
			loadPDF(getDocument().getPDFSource());
		}
	}

	/**
	 * A named "Save" action, in any case, saves and stops. Submit-form actions are handled fully
	 * here and not passed on. A reset-form action clears undo history when a form exists, then
	 * goes to the viewer like every other action.
	 */
	public void handleAction(Action action) {
		if (action instanceof NamedAction) {
			// Other named actions fall through to the viewer's handler.
			if ("Save".equalsIgnoreCase(((NamedAction) action).getActionName())) { //$NON-NLS-1$
				save();
				return;
			}
		} else if (action instanceof SubmitFormAction) {
			// The glass pane shows a wait cursor during submission; FormSubmitter gets the form, a
			// progress object, the e-mail handler and the version string.
			try {
				SubmitProgress ctxt = new SubmitProgress(this);
				JRootPane rootpane = SwingUtilities.getRootPane(this);
				if (rootpane != null) {
					rootpane.getGlassPane().setVisible(true);
					rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
				// A PDFException is shown with its cause when it has one, or with itself
				// otherwise.
				FormSubmitter.submit((SubmitFormAction) action, getDocument().getAcroForm(), ctxt, getSubmitActionEmailHandler(), getVersion());
			} catch (PDFException pe) {
				showError(pe.getMessage(), (pe.getCause() == null ? pe : pe.getCause()));
			}

			// The glass pane is restored after both success and failure.
			JRootPane rootpane = SwingUtilities.getRootPane(this);
			if (rootpane != null) {
				rootpane.getGlassPane().setVisible(false);
				rootpane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			return;
		} else if (action instanceof ResetForm) {
			// With no form the reset changes nothing here, so undo history is kept.
			if (getDocument().getAcroForm() != null) {
				undoManager.clearUndoList();
			}
		}

		// Reached by all actions except Save and submit-form, including reset-form.
		super.handleAction(action);
	}

	/**
	 * Sets the rotation on the page object directly, with no undo entry from this method; with no
	 * document open nothing happens.
	 */
	public void setPageRotation(int pageNum, int rotation) throws PDFException {
		PdfDocument idoc = (PdfDocument) getDocument();
		if (idoc != null) {
			PdfPage page = idoc.getPageObject(pageNum);

			page.setRotation(rotation);
		}
	}

	/***
	 * Gets the rotation angle for the page
	 * 
	 * @param pageNum
	 * @return the page rotation, or 0 when no document is open
	 */
	public int getPageRotation(int pageNum) {
		// The page number is passed to getPageObject as given, just as setPageRotation does.
		PdfDocument idoc = (PdfDocument) getDocument();
		if (idoc != null) {
			PdfPage page = idoc.getPageObject(pageNum);

			return page.getPageRotation();
		}

		return 0;
	}

	/**
	 * The open dialog preselects the first filter of the chosen set and passes the selected file
	 * to loadDocument, which dispatches by extension.
	 */
	public void openFile(PDFViewerBean pdfviewerbean) throws PDFException {
		FileFilter filters[] = openFilters;
		if (openPdfOnly) {
			filters = openPdfOnlyFilters;
		}

		try {
			// A cancelled chooser returns null and nothing is loaded.
			File file = FileDialogs.chooseFile(this, null, false, FileDialogs.OPEN_MODE, filters, filters[0], null);
			if (file != null) {
				loadDocument(file.getAbsolutePath());
			}
		} catch (AccessControlException ace) {
			// Security exceptions become a fixed "Security violation." message; IO errors keep
			// their message behind a prefix.
			throw new PDFException("Security violation."); //$NON-NLS-1$
		} catch (IOException ioE) {
			throw new PDFException("Error reading file: " + ioE.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Loads from a stream by format name; "pdf" is matched in any case, while image formats must
	 * appear exactly as listed in ImageFormats.SUPPORTED_FORMATS.
	 */
	public void loadDocument(InputStream is, String sFormat) throws PDFException, IOException {
		// PDF streams take the normal load path, with its save/revert prompt.
		if ("pdf".equalsIgnoreCase(sFormat)) { //$NON-NLS-1$
			loadPDF(is);
		} else if (ImageFormats.SUPPORTED_FORMATS.contains(sFormat)) {
			PdfDocument idoc = getPDFDocumentInstance();

			idoc.importFromStream(is, sFormat);

			// The image document replaces the current one only if close(true) succeeds, and it is
			// marked modified so that closing it later asks to save.
			if (close(true)) {
				setDocument(idoc);
				setModified(true);
			}

		} else
			throw new PDFException("Invalid format name: " + sFormat); //$NON-NLS-1$
	}

	/**
	 * Same as loadDocument(String).
	 */
	public void loadFile(String fileName) throws PDFException, IOException {
		loadDocument(fileName);
	}

	/**
	 * Dispatches on the file extension: pdf, fdf and xfdf have their own loaders, and anything
	 * else goes through FileImporter. A null name does nothing.
	 */
	public void loadDocument(String fileName) throws PDFException, IOException {
		if (fileName != null) {
			File f = new File(fileName);
			String ext = FileFilters.getExtension(f);

			// PdfUtil.matches decides whether the extension equals "pdf".
			if (PdfUtil.matches(ext, "pdf")) { //$NON-NLS-1$
				loadPDF(fileName);
			} else if (PdfUtil.matches(ext, "fdf")) { //$NON-NLS-1$
				loadFDF(fileName);
			} else if (PdfUtil.matches(ext, "xfdf")) { //$NON-NLS-1$
				loadXFDF(fileName);
			} else {
				// Other formats are converted into a new document, with no text settings, before
				// the current one is closed.
				PdfDocument idoc = FileImporter.convertToPdf(f, (TextToPDFSettings) null);

				// If conversion gives null or close(true) is refused, the file goes to loadPDF
				// instead, which repeats the save/revert prompt.
				if (idoc != null && close(true)) {
					setDocument(idoc);
					setModified(true);
				} else {
					loadPDF(fileName);
				}
			}
		}
	}

	/**
	 * Builds a new document from a text file with the given settings and marks it modified. It
	 * replaces the current document only if close(true) succeeds.
	 */
	public void loadTextDocument(String fileName, TextToPDFSettings options) throws PDFException, IOException {
		if (fileName != null) {
			PdfDocument idoc = getPDFDocumentInstance();
			// The new document gets an EmptyPDFSource named from FileDialogs.baseName of the text
			// file plus ".pdf", so revert treats it as a blank document.
			idoc.setPdfSource(new EmptyPDFSource(FileDialogs.baseName(new File(fileName), false) + ".pdf")); //$NON-NLS-1$
			FileInputStream fis = new FileInputStream(fileName);
			// The text file's stream is closed in a finally block even when the import fails, and
			// a failure propagates before anything is closed or replaced.
			try {
				idoc.importText(fis, options);
			} finally {
				fis.close();
			}

			// A refused close drops the imported document and keeps the current one.
			if (close(true)) {
				setDocument(idoc);
				setModified(true);
			}

		}
	}

	public boolean isOpenPDFOnly() {
		return openPdfOnly;
	}

	public void setOpenPDFOnly(boolean openPdfOnly) {
		this.openPdfOnly = openPdfOnly;
	}

	/**
	 * Throws ClassCastException if the page view panel's context menu is not a
	 * PageViewContextMenuNotes.
	 */
	public PageViewContextMenuNotes getNotesContextMenu() {
		return (PageViewContextMenuNotes) getPageViewPanel().getPageContextMenu();
	}

	/**
	 * Only the platform menu shortcut modifier on its own with V pastes (Ctrl+V, or Command+V on
	 * macOS); adding Shift changes getModifiers, so that key goes to the viewer.
	 */
	public void keyPressed(KeyEvent event) {
		// getModifiers must equal the mask exactly, not just contain it.
		if (event.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && event.getKeyCode() == KeyEvent.VK_V) {
			paste();
		} else {
			super.keyPressed(event);
		}
	}

	@Override
	protected void mouseEvent(MouseEvent mevent) {
		// While object selection is on, every mouse event goes to the rubber-band selector, and
		// none reaches the viewer's handler.
		if (SelectionState.isSelected(this)) {
			if (mouseHandler == null) {
				mouseHandler = new RubberBandSelector(this, (GlassPane) pageRootPane.getGlassPane());
			}
			mouseHandler.dispatchMouseEvent(mevent);
		} else {
			super.mouseEvent(mevent);
		}
	}

	/**
	 * True for copied annotations, images, file lists and plain strings. A file list counts even
	 * if none of its files are images; paste then skips those files.
	 */
	public boolean canPaste() {
		boolean canPaste = false;
		// A null owner is passed to getContents, as the Transferable API allows.
		Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		if (transferable != null) {
			if (transferable.isDataFlavorSupported(Annotation2.AnnotationSelection.FLAVOR)) {
				canPaste = true;
			} else if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor) || transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// Any other clipboard content makes this method return false.
				canPaste = true;
			} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				canPaste = true;
			}
		}
		return canPaste;
	}

	/**
	 * Pastes annotations, images or text from the clipboard onto the current page.
	 */
	public void paste() {
		// Annotations take priority over images and files, which take priority over text. Only IO
		// and flavor errors are caught here and shown as a paste error.
		try {
			if (getDocument() == null)
				return;

			// getPageNumber is 1-based, so the current page index is one less.
			int pageRotation = getDocument().getIPage(getPageNumber() - 1).getPageRotation();

			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();

			Transferable transferable = clip.getContents(null);

			if (transferable == null)
				return;

			// Copied annotations come as an Object array: element 0 holds the annotations and
			// element 1 their relative positions.
			if (transferable.isDataFlavorSupported(Annotation2.AnnotationSelection.FLAVOR)) {

				// The cast assumes the array layout written by Annotation2.AnnotationSelection.
				Object[] obj = (Object[]) transferable.getTransferData(Annotation2.AnnotationSelection.FLAVOR);

				Annotation2[] annots = (Annotation2[]) obj[0];
				// One annotation is copied here and pasted alone; several go to pasteAnnotGroup,
				// which makes its own copies. An empty array pastes nothing.
				if (annots.length == 1) {
					pasteAnnot(annots[0].copy());
				} else if (annots.length > 1) {
					pasteAnnotGroup(annots, (Point2D.Double[]) obj[1]);
				}
			} else if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor) || transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

				Image[] images = null;
				// For a file list the array is sized to the list and filled in the loop below, one
				// ImageIO.read per file.
				if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					List fileList = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
					if (fileList != null && fileList.size() > 0) {
						images = new Image[fileList.size()];
					} else {
						return;
					}
				} else {
					// A single clipboard image fills a one-element array.
					images = new Image[1];
					images[0] = (Image) transferable.getTransferData(DataFlavor.imageFlavor);
				}

				// Each image becomes its own stamp, pasted one after another, so the paste offset
				// moves on for each.
				for (int j = 0; j < images.length; j++) {
					// Files ImageIO cannot decode give null and are skipped, so a list of mixed
					// files pastes only its images.
					if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						images[j] = ImageIO.read((File) ((List) transferable.getTransferData(DataFlavor.javaFileListFlavor)).get(j));
						if (images[j] == null) {
							continue;
						}
					}

					StampAnnotation annot = new StampAnnotation((Image) images[j], (ElementContext) getDocument().getResourceManager());

					// The stamp takes the page's rotation.
					annot.setRotation(pageRotation);

					// On pages turned 90 or 270 degrees the stamp rectangle's width and height are
					// swapped, so 200×100 becomes 100×200.
					if (pageRotation % 180 != 0) {
						Rectangle2D r = annot.getRectangle();
						annot.getRectangle().setRect(r.getX(), r.getY(), r.getHeight(), r.getWidth());
					}

					// isScaleOnPaste is false in this class. An override in this package can make
					// it true, and the size is then divided by the zoom; at 200 percent a 300-wide
					// stamp becomes 150 wide.
					if (isScaleOnPaste()) {
						double paneWidth = annot.getRectangle().getWidth();
						double paneHeight = annot.getRectangle().getHeight();
						double factor = 100 / getScale2D();
						annot.setBounds(annot.getRectangle().getX(), annot.getRectangle().getY(), paneWidth * factor, paneHeight * factor);
					}

					pasteAnnot(annot);
				}

			} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				Object data = transferable.getTransferData(DataFlavor.stringFlavor);

				// Text becomes a free-text annotation with the text-box defaults, turned with the
				// page and sized from its default bounds.
				Annotation2 annot = new FreeTextAnnotation((String) data, (ElementContext) getDocument().getResourceManager());
				// Defaults are applied here because pasteAnnot itself only sets the creator.
				FreeTextTool.setDefaultProperties((FreeTextAnnotation) annot);
				((FreeTextAnnotation) annot).setRotation(pageRotation);
				// Default bounds come from the annotation after the rotation is set.
				Rectangle2D bounds = ((FreeTextAnnotation) annot).getDefaultBounds();
				annot.setRectangle(bounds);

				// On pages turned 90 or 270 degrees the width and height of the default bounds are
				// swapped.
				if (pageRotation % 180 != 0) {
					Rectangle2D r = annot.getRectangle();
					annot.setBounds(r.getX(), r.getY(), r.getHeight(), r.getWidth());
				}

				pasteAnnot(annot);
			}

		} catch (IOException ioE) {
			// IO and flavor errors are shown with the localized paste error prefix, and nothing
			// further is pasted.
			JOptionPane.showMessageDialog(PDFNotesBean.this, Resources.messages.getString("PasteError") + ":" + ioE.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedFlavorException ufE) {
			JOptionPane.showMessageDialog(PDFNotesBean.this, Resources.messages.getString("PasteError") + ":" + ufE.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	protected void adjustmentValueChanged(AdjustmentEvent e) {
		// Scrolling restarts the cascade and forgets the last visible area, so the next paste is
		// centred in the new view.
		super.adjustmentValueChanged(e);

		// Together with clearing lastVisibleRect, this means the next paste is placed at the
		// centre.
		pasteOffsetIndex = 0;
		lastVisibleRect = null;
	}

	/**
	 * Pastes one annotation as an undoable edit. A stamp larger than the page is shrunk to fit,
	 * the annotation is centred in the visible area and moved by pasteOffsetIndex steps, its Rect
	 * entry is rewritten and its appearance cleared. The offset index then goes up by one.
	 */
	protected void pasteAnnot(Annotation2 annot) {
		try {
			int pageRotation = getDocument().getIPage(getPageNumber() - 1).getPageRotation();

			// The pasted annotation is credited to the current default author.
			annot.setCreator(AnnotationTools.getDefaultAuthor());

			// Set the paste location to somewhere in the view port & increment the location (with wrapping) each paste
			double annotWidth = annot.getRectangle().getWidth();
			// These sizes are the ones used for centring and, for stamps, may be reduced by the
			// shrink below.
			double annotHeight = annot.getRectangle().getHeight();

			// If a stamp is too big for the page, scale it down to fit while keeping its aspect ratio.
			PdfPage page = ((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1);

			double pageWidth = page.getDisplayWidth();
			double pageHeight = page.getDisplayHeight();

			// Only stamps are shrunk, and both sides use the smaller ratio, keeping the aspect
			// ratio. A 1200×400 stamp on a 600×800 page gets min(0.5, 2.0) = 0.5 and becomes
			// 600×200.
			if ((annotWidth > pageWidth || annotHeight > pageHeight) && annot instanceof StampAnnotation) {

				double widthRatio = pageWidth / annotWidth;
				double heightRatio = pageHeight / annotHeight;

				// Using the smaller ratio makes both sides fit; an annotation that already fits is
				// not changed.
				double ratio = Math.min(widthRatio, heightRatio);

				annotWidth *= ratio;
				annotHeight *= ratio;

				annot.setBounds(annot.getRectangle().getX(), annot.getRectangle().getY(), annotWidth, annotHeight);
			}

			// calculate the visible rectangle of the view port, based on current scroll pane location
			Rectangle visRect = getPageView(getPageNumber()).getVisibleRect();

			// A visible rectangle different from the one at the last paste means the view moved or
			// was resized, so the cascade restarts at the centre.
			if (lastVisibleRect == null || !lastVisibleRect.equals(visRect)) {
				lastVisibleRect = visRect;
				pasteOffsetIndex = 0;
			}

			// transform from the 2D space back to the PDF space for the rectangle
			// and account for the page's rotation
			Rectangle2D pdfVisRect = getAreaInPDFSpace(((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1), getPageView(getPageNumber()), visRect);
			// The view rectangle is converted to PDF space and then shifted by the page's display
			// origin to match annotation coordinates.
			pdfVisRect = offsetRectForRotation(pdfVisRect, pageRotation);

			// Centring point: the middle of the visible area in PDF space.
			double centerX = pdfVisRect.getWidth() / 2 + pdfVisRect.getX(); // location for centering annot
			double centerY = pdfVisRect.getHeight() / 2 + pdfVisRect.getY();

			double visRectRight = pdfVisRect.getWidth() + pdfVisRect.getX();
			double visRectBottom = pdfVisRect.getHeight() + pdfVisRect.getY();

			// Each paste moves by 30 units on each axis. The sign depends on view rotation plus
			// page rotation: 0 gives +x and +y, 90 gives +x and −y, 180 gives −x and −y, 270 gives
			// −x and +y. At 0 degrees the third paste (index 2) lands 60 units right of and above
			// the centred spot.
			double pasteXOffset = 10 * 3;
			double pasteYOffset = 10 * 3;

			// Change the offset direction according to the combined view and page rotation
			if ((this.getRotation() + pageRotation) % 360 == 90) {
				// A 90-degree total flips only the y step.
				pasteYOffset = -pasteYOffset;
			} else if ((this.getRotation() + pageRotation) % 360 == 180) {
				pasteXOffset = -pasteXOffset;
				pasteYOffset = -pasteYOffset;
			} else if ((this.getRotation() + pageRotation) % 360 == 270) {
				pasteXOffset = -pasteXOffset;
			}

			// determine whether the annot is too close to
			// the right or bottom side of the visible area
			if (centerX - annotWidth / 2 + pasteOffsetIndex * Math.abs(pasteXOffset) + annot.getRectangle().getWidth() >= visRectRight) {
				// If the next step would push the right edge past the visible area, the index
				// returns to 0 and the annotation lands centred. For example, with an area 600
				// wide, an annotation 100 wide and a centre at 300, the left edge is 250; index 12
				// gives 250 + 360 + 100 = 710, which is at least 600, so it resets.
				pasteOffsetIndex = 0; // reset for top left
			}

			// Same wrap test on the y axis; a reset on either axis restarts both, because they
			// share one index.
			if (centerY - annotHeight / 2 + pasteOffsetIndex * Math.abs(pasteYOffset) + annot.getRectangle().getHeight() >= visRectBottom) {
				pasteOffsetIndex = 0; // reset for top left
			}

			// set the annot's location based on the offset index and paste offsets.
			setAnnotUpperLeft(annot, (centerX - annotWidth / 2) + pasteOffsetIndex * pasteXOffset, (centerY - annotHeight / 2) + pasteOffsetIndex * pasteYOffset,
					(AnnotationContainer) getPageView(getPageNumber()));

			// Update the annotation's rect to match its bounding box
			annot.getDictionary().put("Rect", RectangleUtil.toPdfRect(annot.getRectangle(), annot.getPageBox())); //$NON-NLS-1$

			// The appearance is cleared after the Rect entry is rewritten for the new position,
			// and the annotation is then revalidated.
			annot.setAppearance((PdfDictionary) null);
			annot.revalidate();

			// Add the annotation through an undoable paste action
			Vector annots = new Vector();
			// The edit is built from a one-element Vector so the same action class serves single
			// and group pastes.
			annots.add(annot);
			// Unlike the group path, this path never calls addAnnotation; the AddAnnotationsAction
			// is handed to doAction, and no annotAdded notification is sent from here.
			AddAnnotationsAction pUndo = new AddAnnotationsAction(annots, this, getPageNumber() - 1, false);
			pUndo.setEditName(Resources.messages.getString("Paste")); //$NON-NLS-1$
			// The edit is named with the localized "Paste" label.
			undoManager.doAction(pUndo);

			// addAnnotation never selects free text, so pasted free text is selected explicitly
			// here.
			if (annot instanceof FreeTextAnnotation) {
				getAnnotationManager().selectAnnotationComponent((AnnotationComponent) annot.getComponent());
			}

			// Remembering the annotation lets documentChanged restart the cascade if it is later
			// changed.
			lastPastedAnnot = annot;
			// The next paste lands one step further unless the view changes or the wrap test
			// resets the index.
			pasteOffsetIndex++;

		} catch (PDFException e) {
			JOptionPane.showMessageDialog(PDFNotesBean.this, Resources.messages.getString("PasteError") + ":" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Pastes copies of several annotations as one undoable edit while keeping their layout. Each
	 * copy's upper-left is the visible-area centre minus half its own size, plus its relative
	 * location, plus the shared cascade offset. relLocations must line up with annots by index.
	 */
	private void pasteAnnotGroup(Annotation2[] annots, Point2D.Double[] relLocations) {
		try {
			// Page rotation and the visible-area setup are worked out once for the whole group, in
			// the same way as in pasteAnnot.
			int pageRotation = getDocument().getIPage(getPageNumber() - 1).getPageRotation();

			// calculate the visible rectangle of the view port, based on current scroll pane location
			Rectangle visRect = getPageView(getPageNumber()).getVisibleRect();

			// A changed visible area restarts the cascade for the whole group.
			if (lastVisibleRect == null || !lastVisibleRect.equals(visRect)) {
				lastVisibleRect = visRect;
				pasteOffsetIndex = 0;
			}

			// transform from the 2D space back to the PDF space for the rectangle
			// and account for the page's rotation
			Rectangle2D pdfVisRect = getAreaInPDFSpace(((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1), getPageView(getPageNumber()), visRect);
			// Same conversion to PDF space and shift by display origin as in pasteAnnot.
			pdfVisRect = offsetRectForRotation(pdfVisRect, pageRotation);

			double centerX = pdfVisRect.getWidth() / 2 + pdfVisRect.getX(); // location for centering annot
			double centerY = pdfVisRect.getHeight() / 2 + pdfVisRect.getY();

			double visRectRight = pdfVisRect.getWidth() + pdfVisRect.getX();
			double visRectBottom = pdfVisRect.getHeight() + pdfVisRect.getY();

			// Same 30-unit step and rotation-dependent signs as in pasteAnnot, shared by every
			// member of the group.
			double pasteXOffset = 10 * 3;
			double pasteYOffset = 10 * 3;

			// Change the offset direction according to the combined view and page rotation
			if ((this.getRotation() + pageRotation) % 360 == 90) {
				pasteYOffset = -pasteYOffset;
			} else if ((this.getRotation() + pageRotation) % 360 == 180) {
				pasteXOffset = -pasteXOffset;
				pasteYOffset = -pasteYOffset;
			} else if ((this.getRotation() + pageRotation) % 360 == 270) {
				pasteXOffset = -pasteXOffset;
			}

			// Components are collected so the whole group can be selected together at the end.
			AnnotationComponent[] pastedComps = new AnnotationComponent[annots.length];
			Vector pastedAnnots = new Vector();
			// Maps each clipboard annotation to its copy, so reply links can be rebuilt between
			// the copies.
			HashMap annotMap = new HashMap();

			// First pass: copy, size and position every annotation before any of them is added to
			// the page.
			for (int i = 0; i < annots.length; i++) {
				// Copies are made here, so the clipboard's annotations are never added to the
				// page.
				Annotation2 annot = annots[i].copy();

				annot.setCreator(AnnotationTools.getDefaultAuthor());

				double annotWidth = annot.getRectangle().getWidth();
				double annotHeight = annot.getRectangle().getHeight();

				// location that centers the annotation in the visible area
				double annotX = (centerX - annotWidth / 2);
				// Each copy is centred by its own size; the relative location then places it
				// within the group.
				double annotY = (centerY - annotHeight / 2);

				// If a stamp is too big for the page, scale it down to fit while keeping its aspect ratio.
				PdfPage page = ((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1);

				double pageWidth = page.getDisplayWidth();
				double pageHeight = page.getDisplayHeight();

				// Stamps larger than the page are shrunk by the smaller ratio, as in pasteAnnot.
				if ((annotWidth > pageWidth || annotHeight > pageHeight) && annot instanceof StampAnnotation) {

					double widthRatio = pageWidth / annotWidth;
					double heightRatio = pageHeight / annotHeight;

					double ratio = Math.min(widthRatio, heightRatio);

					annotWidth *= ratio;
					annotHeight *= ratio;

					annot.setBounds(annot.getRectangle().getX(), annot.getRectangle().getY(), annotWidth, annotHeight);
				}

				// determine whether the annot is too close to
				// the right or bottom side of the visible area
				if (i == 0 && centerX + pasteOffsetIndex * Math.abs(pasteXOffset) + annot.getRectangle().getWidth() >= visRectRight) {
					// The wrap test runs only for the first annotation and uses the centre plus
					// its width, so a wrap restarts the whole group together.
					pasteOffsetIndex = 0; // reset for top left
				}

				// Same first-annotation-only test on the y axis.
				if (i == 0 && centerY + pasteOffsetIndex * Math.abs(pasteYOffset) + annot.getRectangle().getHeight() >= visRectBottom) {
					pasteOffsetIndex = 0; // reset for top left
				}

				// Relative locations keep the group's layout, and the shared offset moves all
				// members by the same amount.
				setAnnotUpperLeft(annot, annotX + relLocations[i].getX() + pasteOffsetIndex * pasteXOffset, annotY + relLocations[i].getY() + pasteOffsetIndex * pasteYOffset, (AnnotationContainer) getPageView(getPageNumber()));

				// Update the annotation's rect to match its bounding box
				annot.getDictionary().put("Rect", RectangleUtil.toPdfRect(annot.getRectangle(), annot.getPageBox())); //$NON-NLS-1$

				annot.setAppearance((PdfDictionary) null);
				annot.revalidate();

				// The map is keyed by the clipboard's annotations, so reply links can be rebuilt
				// between the copies.
				annotMap.put(annots[i], annot);
			}

			// Second pass: a reply whose parent was also copied is linked to that parent's copy,
			// and the parent copy records the reply. A reply whose parent was not copied stays
			// unlinked.
			for (int i = 0; i < annots.length; i++) {
				Annotation2 destAnnot = (Annotation2) annotMap.get(annots[i]);
				// Each reply is linked to the copy of its parent.
				if (annots[i].getInReplyTo() != null) {
					// A lookup keyed by the original parent gives null when the parent was not
					// part of the copied set.
					Annotation2 newInReplyTo = (Annotation2) annotMap.get(annots[i].getInReplyTo());
					if (newInReplyTo != null) {
						destAnnot.linkTo(newInReplyTo, false);
						newInReplyTo.addReply(destAnnot);
					}
				}
			}

			// Third pass: copies are added in clipboard order with selectAnnot false, so free text
			// keeps its rotation; each add checks permission and sends annotAdded.
			for (int i = 0; i < annots.length; i++) {
				Annotation2 destAnnot = (Annotation2) annotMap.get(annots[i]);
				// With no edit permission addAnnotation returns without adding, yet the copy is
				// still collected below.
				addAnnotation(destAnnot, getPageNumber() - 1, false);
				pastedComps[i] = (AnnotationComponent) destAnnot.getComponent();
				pastedAnnots.add(destAnnot);
			}

			// The copies are already on the page, so the edit is only recorded with addAction
			// rather than run with doAction.
			AbstractEdit pUndo = new AddAnnotationsAction(pastedAnnots, this, getPageNumber() - 1, false);
			pUndo.setEditName(Resources.messages.getString("Paste")); //$NON-NLS-1$
			// One undo step covers the whole group.
			undoManager.addAction(pUndo);

			// After the copies are on the page, linkTo is called again for each reply with its
			// parent copy; addReply is not repeated.
			for (int i = 0; i < annots.length; i++) {
				Annotation2 destAnnot = (Annotation2) annotMap.get(annots[i]);
				if (annots[i].getInReplyTo() != null) {
					Annotation2 newInReplyTo = (Annotation2) annotMap.get(annots[i].getInReplyTo());
					if (newInReplyTo != null)
						destAnnot.linkTo(newInReplyTo, false);
				}
			}

			// The group is selected as a whole, including free text that addAnnotation left
			// unselected.
			getAnnotationManager().selectAnnotationComponents(pastedComps);
			// One step per group paste, however many annotations it contains.
			pasteOffsetIndex++;

		} catch (PDFException e) {
			JOptionPane.showMessageDialog(PDFNotesBean.this, Resources.messages.getString("PasteError") + ":" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Package-private and false in this class, so only a class in this package can switch on
	 * zoom-based scaling in paste.
	 */
	boolean isScaleOnPaste() {
		return false;
	}

	/**
	 * setBounds moves the rectangle, but vertex-based annotations also keep their own points,
	 * which must move too. Each point keeps its offset from the smallest x and y of all points,
	 * and that minimum goes to the corner; vertices (50,70) and (80,90) moved to (200,300) become
	 * (200,300) and (230,320).
	 */
	protected void setAnnotUpperLeft(Annotation2 annot, double xcorner, double ycorner, AnnotationContainer pageView) {
		// Width and height are kept, so only the rectangle's corner changes here.
		annot.setBounds(xcorner, ycorner, annot.getRectangle().getWidth(), annot.getRectangle().getHeight());

		// Branches are tested in order, so a class matching more than one uses the first.
		if (annot instanceof PolylineAnnotation) {

			// determine top left x and y of bounds using vertex locations.
			double topLeftX = ((PolylineAnnotation) annot).getVertices().getVertex(0).getX();
			// The minimum starts from vertex 0, so at least one vertex is required.
			double topLeftY = ((PolylineAnnotation) annot).getVertices().getVertex(0).getY();

			// The loop starts at vertex 1 because vertex 0 already set the starting minimum.
			for (int i = 1; i < ((PolylineAnnotation) annot).getVertices().getVertexCount(); i++) {
				topLeftX = Math.min(topLeftX, ((PolylineAnnotation) annot).getVertices().getVertex(i).getX());
				topLeftY = Math.min(topLeftY, ((PolylineAnnotation) annot).getVertices().getVertex(i).getY());
			}

			// update all of the vertices' locations
			for (int i = 0; i < ((PolylineAnnotation) annot).getVertices().getVertexCount(); i++) {
				// Points are changed in place through the Point2D objects the vertex list returns.
				Point2D vert = ((PolylineAnnotation) annot).getVertices().getVertex(i);
				vert.setLocation((vert.getX() - topLeftX) + xcorner, (vert.getY() - topLeftY) + ycorner);
			}

		} else if (annot instanceof CloudAnnotation) {

			// determine top left x and y of bounds using vertex locations.
			double topLeftX = ((CloudAnnotation) annot).getVertices().getVertex(0).getX();
			// Cloud vertices move in the same way, and the cloud then recomputes its rectangle
			// from them.
			double topLeftY = ((CloudAnnotation) annot).getVertices().getVertex(0).getY();

			for (int i = 1; i < ((CloudAnnotation) annot).getVertices().getVertexCount(); i++) {
				topLeftX = Math.min(topLeftX, ((CloudAnnotation) annot).getVertices().getVertex(i).getX());
				topLeftY = Math.min(topLeftY, ((CloudAnnotation) annot).getVertices().getVertex(i).getY());
			}

			// update all of the vertices' locations
			for (int i = 0; i < ((CloudAnnotation) annot).getVertices().getVertexCount(); i++) {
				// Each cloud vertex keeps its offset from the smallest x and y, as in the polyline
				// branch.
				Point2D vert = ((CloudAnnotation) annot).getVertices().getVertex(i);
				vert.setLocation((vert.getX() - topLeftX) + xcorner, (vert.getY() - topLeftY) + ycorner);
			}

			((CloudAnnotation) annot).revalidateRectangle();

		} else if (annot instanceof LineAnnotation) {

			// determine top left x and y of bounds using the end points.
			double topLeftX = Math.min(((LineAnnotation) annot).getX1(), ((LineAnnotation) annot).getX2());
			// A line moves both end points by the same amount. setCoordinates takes x1, x2, y1, y2
			// in that order.
			double topLeftY = Math.min(((LineAnnotation) annot).getY1(), ((LineAnnotation) annot).getY2());

			((LineAnnotation) annot).setCoordinates(((LineAnnotation) annot).getX1() - topLeftX + xcorner, ((LineAnnotation) annot).getX2() - topLeftX + xcorner,
					((LineAnnotation) annot).getY1() - topLeftY + ycorner, ((LineAnnotation) annot).getY2() - topLeftY + ycorner);

		} else if (annot instanceof InkAnnotation) {

			// determine top left x and y of bounds using vertex locations.
			double topLeftX = ((InkAnnotation) annot).getGestures().getGesture(0).getVertex(0).getX();
			// The minimum over ink starts from the first point of the first gesture and then
			// checks every point of every gesture, so gestures keep their positions relative to
			// each other.
			double topLeftY = ((InkAnnotation) annot).getGestures().getGesture(0).getVertex(0).getY();

			// This loop starts at gesture 0 and vertex 0, so the first point is compared with
			// itself.
			for (int i = 0; i < ((InkAnnotation) annot).getGestures().getGestureCount(); i++) {
				Vertices gesture = ((InkAnnotation) annot).getGestures().getGesture(i);

				for (int v = 0; v < gesture.getVertexCount(); v++) {
					topLeftX = Math.min(topLeftX, gesture.getVertex(v).getX());
					topLeftY = Math.min(topLeftY, gesture.getVertex(v).getY());
				}
			}

			// update all of the vertices' locations
			for (int i = 0; i < ((InkAnnotation) annot).getGestures().getGestureCount(); i++) {
				// Every gesture shifts by the same amount, so the drawing keeps its shape.
				Vertices gesture = ((InkAnnotation) annot).getGestures().getGesture(i);

				for (int j = 0; j < gesture.getVertexCount(); j++) {
					Point2D vert = gesture.getVertex(j);
					vert.setLocation((vert.getX() - topLeftX + xcorner), (vert.getY() - topLeftY + ycorner));
				}
			}

		} else if (annot instanceof PolygonAnnotation) {

			// determine top left x and y of bounds using vertex locations.
			double topLeftX = ((PolygonAnnotation) annot).getVertices().getVertex(0).getX();
			// Polygon vertices follow the same minimum-and-shift rule as polylines.
			double topLeftY = ((PolygonAnnotation) annot).getVertices().getVertex(0).getY();

			for (int i = 1; i < ((PolygonAnnotation) annot).getVertices().getVertexCount(); i++) {
				topLeftX = Math.min(topLeftX, ((PolygonAnnotation) annot).getVertices().getVertex(i).getX());
				topLeftY = Math.min(topLeftY, ((PolygonAnnotation) annot).getVertices().getVertex(i).getY());
			}

			// update all of the vertices' locations
			for (int i = 0; i < ((PolygonAnnotation) annot).getVertices().getVertexCount(); i++) {
				Point2D vert = ((PolygonAnnotation) annot).getVertices().getVertex(i);
				vert.setLocation((vert.getX() - topLeftX) + xcorner, (vert.getY() - topLeftY) + ycorner);
			}
		}
	}

	/**
	 * Offsets a rectangle by the display origin of the current page, depending on the page rotation.
	 * 
	 * @param rect
	 *            the rectangle to be offset
	 * @param rotation
	 *            the page rotation
	 * @return the adjusted rectangle
	 */
	private Rectangle2D offsetRectForRotation(Rectangle2D rect, int rotation) {
		// Adds the page's display origin to x and, except at 180 degrees, to y. At 180 degrees y
		// is reduced by mediaH instead; a media box 842 high with a display height of 792 moves y
		// down by 50. Any rotation that is not 0, 90, 180 or 270 after % 360, such as −90, leaves
		// the rectangle unchanged, because Java's % keeps the sign.
		double offsetX = ((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1).getDisplayX();
		double offsetY = ((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1).getDisplayY();
		// mediaH is the part of the media box height that lies outside the displayed height.
		double mediaH = ((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1).getMediaBox().getHeight()
				- ((PdfDocument) getDocument()).getPageObject(getPageNumber() - 1).getDisplayHeight();

		// The rectangle passed in is changed in place, and that same object is returned.
		if (rotation % 360 == 0) {
			rect.setRect(rect.getX() + offsetX, rect.getY() + offsetY, rect.getWidth(), rect.getHeight());
		} else if (rotation % 360 == 90) {
			rect.setRect(rect.getX() + offsetX, rect.getY() + offsetY, rect.getWidth(), rect.getHeight());
		} else if (rotation % 360 == 180) {
			// Only the 180-degree case leaves out offsetY.
			rect.setRect(rect.getX() + offsetX, (rect.getY() - mediaH), rect.getWidth(), rect.getHeight());
		} else if (rotation % 360 == 270) {
			rect.setRect(rect.getX() + offsetX, rect.getY() + offsetY, rect.getWidth(), rect.getHeight());
		}

		// Returns the same object that was passed in.
		return rect;
	}

	/**
	 * Converts an area of the page view to PDF space.
	 * 
	 * @return the area in PDF space as a Rectangle2D
	 */
	protected Rectangle2D getAreaInPDFSpace(IPDFPage ipage, JComponent component, Rectangle2D rect) {

		// Maps a view rectangle into PDF space through the inverse of the page view's transform
		// and returns the bounds of the result. With a pure 2× scale, (100,100,200,200) becomes
		// (50,50,100,100).
		Rectangle2D.Double storageArea = new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

		// The component must be an AnnotationContainer, whose transform maps PDF space to the
		// view.
		AffineTransform transform = ((AnnotationContainer) component).getTransform();

		// Bounding the transformed shape keeps the result an axis-aligned rectangle even when the
		// transform rotates.
		try {
			return transform.createInverse().createTransformedShape(storageArea).getBounds2D();
		} catch (NoninvertibleTransformException t) {
			t.printStackTrace();
		}

		// A transform that cannot be inverted prints its trace and returns the view rectangle
		// unchanged.
		return rect;
	}

	/**
	 * The controller is built once, with the window that holds the bean at first use, and then
	 * reused.
	 */
	private void ensureDimensionController() {
		if (dimensionController == null) {
			// If the bean is not yet in a window, windowForComponent gives null and that null is
			// kept.
			dimensionController = new MeasurementController(SwingUtilities.windowForComponent(this));
		}

		// The client property is set on every call, so it is present even if something else
		// replaced it.
		putClientProperty("DimensionController", dimensionController); //$NON-NLS-1$
	}

	/**
	 * Starts measurement calibration by drawing a plain line with CalibrateTool; with no document
	 * open, nothing happens.
	 */
	public void startMeasurementCalibration() {

		// The measurement controller is created and published before the calibration tool starts.
		if (getDocument() != null) {
			ensureDimensionController();

			// A zero-length line with no intent, scaled to the current zoom, serves as the
			// calibration drawing.
			LineAnnotation lineAnnot = new LineAnnotation(null, 0, 0, 0, 0, null, (ElementContext) getDocument().getResourceManager());
			DimensionAnnotationComponent et = new DimensionAnnotationComponent(lineAnnot, new Point2D.Double(0, 0), this);
			et.setScale(getScale2D() / 100);
			(new CalibrateTool(null, et)).start(this, (GlassPane) getRootPane().getGlassPane());
		}
	}

	/**
	 * Returns the annotation manager, creating it if needed.
	 */
	public IAnnotationManager getAnnotationManager() {
		// Returns a SelectionActions manager created on first use; setObjectSelectMode can switch
		// selection on and off only because this manager type is an AnnotationSelectionManager.
		if (annotationManager == null) {
			annotationManager = new SelectionActions(this);
		}
		return annotationManager;
	}

	/**
	 * Lets the user pick an image file and starts placing it as a stamp, shrinking it to fit when
	 * it is larger than the usable page area. The stamp defaults are not applied, and the tool is
	 * not sticky.
	 */
	private void insertImageFromFile() {

		// Dialogs are parented to the bean's window, or to the bean itself when it is not in a
		// window.
		Container parent = SwingUtilities.windowForComponent(this);
		if (parent == null) {
			parent = this;
		}

		// Without edit permission no chooser opens.
		if (!AnnotationPermissions.checkEditPermission(getDocument(), parent))
			return;

		// FileFilters.getFilters(true) supplies the filter list for the chooser, and its first
		// entry is preselected.
		String fileName = FileDialogs.chooseFilePath(parent, null, true, FileDialogs.OPEN_MODE, FileFilters.getFilters(true), FileFilters.getFilters(true)[0], null);
		if (fileName != null) {
			try {
				// Get the image file and if not loadable, show an error.
				BufferedImage img = ImageIO.read(new File(fileName));
				// A file ImageIO cannot decode gives null and is reported through the same error
				// dialog as an IO failure, with an empty detail message.
				if (img == null) {
					throw new IOException(""); //$NON-NLS-1$
				}

				// Put the image in a stamp, scaled down if it does not fit the page.
				StampAnnotation sa = new StampAnnotation(img, (ElementContext) getDocument().getResourceManager());
				// The usable area is the current page's display size, with width and height
				// swapped on pages turned 90 or 270 degrees.
				IPDFPage iPage = getDocument().getIPage(getPageNumber() - 1);
				double pageWidth = iPage.getDisplayWidth();
				double pageHeight = iPage.getDisplayHeight();
				// The swap makes the fit test follow the page as it is shown, not as it is stored.
				if (iPage.getPageRotation() % 180 != 0) {
					pageWidth = iPage.getDisplayHeight();
					pageHeight = iPage.getDisplayWidth();
				}

				// Both sides are multiplied by LayoutConstants.SCALE and then reduced by a tenth.
				// With SCALE taken as 1, a 612×792 page gives 550.8×712.8, and a 1000×500 image
				// gets a stamp scale of min(0.5508, 1.4256) = 0.5508.
				pageWidth *= LayoutConstants.SCALE;
				pageHeight *= LayoutConstants.SCALE;
				// Subtracting a tenth keeps a margin, so a stamp that is scaled down never fills
				// the full page.
				pageWidth = pageWidth - pageWidth / 10;
				pageHeight = pageHeight - pageHeight / 10;

				// An image that already fits keeps its own size, because no scale is set.
				if (img.getWidth() > pageWidth || img.getHeight() > pageHeight) {
					sa.setStampScale(Math.min(pageWidth / img.getWidth(), pageHeight / img.getHeight()));
				}

				// defaultAnnot is false, so neither the stamp defaults nor the default author are
				// applied to an inserted image.
				startEdit(sa, false, false);

			} catch (IOException e1) {
				JOptionPane.showMessageDialog(parent,
						Messages.messages.getString("ErrorReadingImage") + "\n" + PdfUtil.toDisplayString(e1.getMessage()), //$NON-NLS-1$ //$NON-NLS-2$
						Messages.messages.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Reports the setting that save and saveAsLinearized check when the target file already
	 * exists.
	 */
	public boolean isCreateTempOnSave() {
		return createTempOnSave;
	}

	/**
	 * Takes effect at the next save.
	 */
	public void setCreateTempOnSave(boolean createTempOnSave) {
		this.createTempOnSave = createTempOnSave;
	}

	/**
	 * Creates the page view panel on demand through the overridden initPageViewPane, which keeps
	 * the cast valid.
	 */
	public PageViewPanelNotes getPageViewPanelNotes() {
		if (pageViewPanel == null) {
			initPageViewPane();
		}

		return (PageViewPanelNotes) pageViewPanel;
	}

	@Override
	protected void initPageViewPane() {
		// Every page view panel this bean creates is the notes version.
		pageViewPanel = new PageViewPanelNotes(this);
	}

	/**
	 * Creates the comment panel on demand; the constructor relies on this to build the comment
	 * controller.
	 */
	public CommentPanelNotes getCommentPanelNotes() {
		if (commentPanel == null) {
			initCommentPane();
		}

		return (CommentPanelNotes) commentPanel;
	}

	@Override
	protected void initCommentPane() {
		// The comment panel is given the side toolbar, card panel and outer split pane from the
		// viewer.
		commentPanel = new CommentPanelNotes(this, sideToolbar, cardPanel, outerSplitPane);
	}

	/**
	 * Creates the signature panel on demand through the overridden initSignaturePane.
	 */
	public SignaturePanelNotes getSignaturePanelNotes() {
		if (signaturePanel == null) {
			initSignaturePane();
		}

		return (SignaturePanelNotes) signaturePanel;
	}

	@Override
	protected void initSignaturePane() {
		signaturePanel = new SignaturePanelNotes(this, sideToolbar, cardPanel);
	}

	/**
	 * Connects the attachment panel and the AttachFile command to the current document. Each
	 * operation catches any Throwable, shows an error and returns false, so a failure never
	 * reaches the panel.
	 */
	private class AttachmentHandler implements EmbeddedFileHandler {
		/**
		 * A cancelled chooser gives null, which attachFile treats as nothing to attach and returns
		 * false.
		 */
		public boolean attachFromChooser() {
			File file = FileDialogs.selectFile((Component) PDFNotesBean.this, (String) null, true, FileDialogs.ATTACH_MODE, (String[]) null, (String) null);
			return attachFile(file);
		}

		/**
		 * Returns whatever the document's attachFile reports, or false for a null file or a
		 * failure.
		 */
		public boolean attachFile(File file) {
			if (file != null) {
				try {
					// Attaches to whichever document is open at the time of the call, not one
					// captured earlier.
					return ((PdfDocument) getDocument()).attachFile(file);
				} catch (Throwable t) {
					// The stack trace is printed only in debug mode, but the error dialog is
					// always shown.
					if (DebugLog.isDebug()) {
						t.printStackTrace();
					}

					showError("Error attaching file", t); //$NON-NLS-1$
				}
			}

			return false;
		}

		/**
		 * Opening is left to EmbeddedFileOpener, with this bean passed along.
		 */
		public void openEmbeddedFile(IEmbeddedFile es) {
			EmbeddedFileOpener.open(es, PDFNotesBean.this);
		}

		/**
		 * Returns false for a null item or on failure; an EmbeddedAttachmentItem is opened through
		 * openEmbeddedFile and always reports true.
		 */
		public boolean openAttachment(AttachmentItem item) {
			if (item != null) {
				try {
					// The type test decides which opener handles the item: EmbeddedFileOpener for
					// these items, or the document's openEmbedded for others.
					if (item instanceof EmbeddedAttachmentItem) {
						EmbeddedAttachmentItem item2 = (EmbeddedAttachmentItem) item;
						// An item backed by a file attachment annotation opens the annotation's file.
						openEmbeddedFile(item2.getEmbeddedFile());
						return true;
					}

					// The document's own result is returned for the other attachment items.
					return ((PdfDocument) getDocument()).openEmbedded(item.getEmbeddedFile());
				} catch (Throwable t) {
					showError("Error opening file", t); //$NON-NLS-1$
				}
			}

			return false;
		}

		/**
		 * Offers a save chooser prefilled with the attachment's file name; a cancelled chooser
		 * returns false and nothing is written.
		 */
		public boolean saveEmbeddedFile(IEmbeddedFile es) {
			// The chooser's starting name is the embedded file's own name.
			File file = FileDialogs.selectFile((Component) PDFNotesBean.this, es.getFileName(), true, FileDialogs.SAVE_MODE, (String[]) null, (String) null);
			if (file != null) {
				try {
					es.saveFile(file);
					return true;
				} catch (Throwable t) {
					showError("Error saving file", t); //$NON-NLS-1$
				}
			}

			return false;
		}
	}

	/**
	 * Factory hook for blank documents, used by revert, image and text imports.
	 */
	protected PdfDocument getPDFDocumentInstance() throws PDFException {
		return new PdfDocument();
	}

	/**
	 * Factory hook for documents read from a source, used by every load through loadPDF.
	 */
	protected PdfDocument getPDFDocumentInstance(PDFSource pdfSourceFile, IPassword passwordHandler) throws PDFException {
		return new PdfDocument(pdfSourceFile, passwordHandler);
	}

	/**
	 * Adds an OCR button to the toolbar when OCR is available.
	 * 
	 * @return the button activating the OCR functionality, or null.
	 */
	public JButton activateOCR() {
		// Adds a button with command "OCR" to the end of the main toolbar only while OCR is
		// enabled. Each call adds another button, and null is returned when OCR is off.
		if (DebugLog.isOcrEnabled()) {
			JButton ocrButton = new OcrButton();
			ocrButton.setIcon(IconLoader.load("/images/ocr24.png")); //$NON-NLS-1$
			ocrButton.setName("OCR"); //$NON-NLS-1$
			ocrButton.setToolTipText("OCR");//$NON-NLS-1$
			ocrButton.addActionListener(this);
			ocrButton.setActionCommand("OCR"); //$NON-NLS-1$
			// The button's command routes to runOcr through actionPerformed.
			getToolbar().add(ocrButton);
			return ocrButton;
		}
		return null;
	}

	/**
	 * With OCR enabled, checks that a document is open and the bridge is initialized and loaded,
	 * and shows a message for the first check that fails. It then asks for the settings and starts
	 * a worker that reports to a progress dialog.
	 */
	private void runOcr() {

		if (DebugLog.isOcrEnabled()) {

			PdfDocument doc = (PdfDocument) getDocument();
			if (doc == null) {
				showMessage(Messages.messages.getString("NoDocumentOpen")); //$NON-NLS-1$
				return;
			}

			// Initialization is checked before loading, so the message names the first missing
			// step.
			if (!OCRBridge.isInitialized()) {
				showMessage("OCRBridge is not initialized"); //$NON-NLS-1$
				return;
			}

			if (!OCRBridge.isLoaded()) {
				showMessage("OCRBridge is not loaded");//$NON-NLS-1$
				return;
			}

			OcrController settings = new OcrController(this);

			// Any result other than 0 from the settings dialog cancels without starting work.
			int ret = settings.showDialog();
			if (ret != 0) {
				return;
			}

			Window parentWnd = SwingUtilities.windowForComponent(this);

			OcrProgressDialog dlg = OcrProgressDialog.create(parentWnd);
			dlg.setTitle("Performing OCR..."); //$NON-NLS-1$
			dlg.setLocationRelativeTo(parentWnd);
			dlg.setBusy(true);

			String currentLang = settings.getLanguage();

			// The worker gets the document, the progress dialog, the chosen pages and language,
			// and the source's name.
			OcrWorker ocrTask = new OcrWorker(doc, dlg, settings.getPages(), currentLang, doc.getPDFSource().getName());
			// The worker starts before setVisible, so work is already under way when the progress
			// dialog appears.
			ocrTask.start();

			dlg.setVisible(true);
		}
	}

	/**
	 * Creates a FormWidgetHandler bound to this bean on first use.
	 */
	public WidgetHandler getWidgetHandler() {
		if (widgetHandler == null) {
			widgetHandler = new FormWidgetHandler(this);
		}

		return widgetHandler;
	}

	/**
	 * Both properties and alignment toolbars are created on first request and keep a reference to
	 * this bean.
	 */
	public AnnotPropertiesToolbar getAnnotPropertiesToolBar() {
		if (annotPropertiesToolbar == null) {
			annotPropertiesToolbar = new AnnotPropertiesToolbar(this);
		}

		return annotPropertiesToolbar;
	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public AnnotAlignmentToolbar getAnnotAlignmentToolBar() {
		if (annotAlignmentToolbar == null) {
			annotAlignmentToolbar = new AnnotAlignmentToolbar(this);
		}

		return annotAlignmentToolbar;
	}

	/**
	 * The same manager that setDocument and successful saves clear; edits added through it share
	 * that history.
	 */
	public UndoManager getUndoManager() {
		return undoManager;
	}
}
