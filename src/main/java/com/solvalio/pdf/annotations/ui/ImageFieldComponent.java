/*
 * A form widget component for image fields: activating it lets the user pick an image file and
 * stores the decoded image in the field. Its tooltip adds the target of the first submit-form
 * action, and its editing hooks do nothing, so it has no inline editor.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.FileFilters;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.form.acroform.ImageField;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.SubmitFormAction;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ImageFieldComponent extends ResizableAnnotationComponent {

	public ImageFieldComponent(FormWidget annot, Point2D currScale, IPDFActionHandler ah) {
		super(annot, currScale, ah);
	}
	
	public void handleActivation() {
		// Requires the widget's field to be an ImageField.
		ImageField field = (ImageField) ((FormWidget) annotation).getField();
		if (field.isImageField()) {
			String imageFile = FileDialogs.chooseFilePath(this, "", true, FileDialogs.OPEN_MODE, FileFilters.getImageFilters(true), FileFilters.getImageFilters(true)[0], null); //$NON-NLS-1$
			// A null path means the dialog was cancelled, and nothing changes.
			if (imageFile != null) {
				try {
					BufferedImage bi = ImageIO.read(new File(imageFile));
					// ImageIO returns null when no reader accepts the file; this and a thrown read
					// error show the same message.
					if (bi == null) {
						JOptionPane.showMessageDialog(this,Messages.translator.getString("ErrorReadingImage"), Messages.translator.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						field.setImage(bi);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this,Messages.translator.getString("ErrorReadingImage"), Messages.translator.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}
	
	@Override
	public String getToolTipText() {
		// Skips exactly one tooltip: the flag is reset before returning null.
		if (suppressToolTip) {
			suppressToolTip = false;
			return null;
		}
		
		String toolText = super.getToolTipText();
		if (annotation != null) {
			List actionStart = annotation.getActions();
			if (actionStart != null) {
				for (int i = 0; i < actionStart.size(); i++) {
					Action a = (Action) actionStart.get(i);
					// Only the first SubmitFormAction is shown, because the loop breaks after it.
					if (a instanceof SubmitFormAction) {
						URL url = ((SubmitFormAction) a).getSubmitURL();
						String protocolStart = url.getProtocol();
						String submitText = Messages.translator.getString("SubmitData") + " (" + url.toString() + ")";//$NON-NLS-1$ //$NON-NLS-2$
						// For a mailto URL, the path part is shown in place of the whole URL.
						if (protocolStart.equalsIgnoreCase("mailto")) //$NON-NLS-1$
							submitText = Messages.translator.getString("EmailData") + " (" + url.getPath() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
						// When a base tooltip exists, the two parts are joined as HTML with a line
						// break between them.
						if (toolText != null) {
							String tooltipResult = "<html>" + toolText + "<br>"; //$NON-NLS-1$
							toolText = tooltipResult + submitText + "</html>"; //$NON-NLS-1$
						} else {
							toolText = submitText;
						}
						break;
					}
				}
			}
		}
				
		return toolText;
	}
	
	/**
	 * No editor component is offered, and the edit methods below have no effect.
	 */
	public JComponent getEditorComponent() {
		return null;
	}

	public void startEdit() {
	}

	public void stopEdit() {
	}

	public void setEditing(boolean status) {
	}
	
	public Object getEditValue() {
		return null;
	}

}
