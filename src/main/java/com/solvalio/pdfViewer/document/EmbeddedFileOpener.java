/*
 * Writes an embedded file to a temporary file named after it and asks the desktop to open that
 * copy. Any failure is shown in a dialog and reported as false.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.util.Messages;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Opens an embedded file with the program the system uses for its type: the file is written to a
 * temporary file first.
 */
public class EmbeddedFileOpener {

	public static boolean open(IEmbeddedFile embeddedFile, Component owner) {
		if (embeddedFile == null) {
			return false;
		}
		try {
			String name = embeddedFile.getFileName();
			if (name == null || name.length() == 0) {
				name = "attachment";
			}
			// Keeps only the last path element of the stored name. A leading dot gives index 0, so
			// such a name is kept whole as the prefix.
			name = new File(name).getName();
			int dot = name.lastIndexOf('.');
			String prefix = dot > 0 ? name.substring(0, dot) : name;
			String suffix = dot > 0 ? name.substring(dot) : null;
			// File.createTempFile needs a prefix of at least three characters, hence the padding.
			// A null suffix gets the default .tmp.
			File temp = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix);
			// The copy is removed when the JVM exits, not when the opened program closes.
			temp.deleteOnExit();
			embeddedFile.saveFile(temp);

			// The support check comes after saving, so the temporary file already exists; the
			// message names its path.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				throw new UnsupportedOperationException(Messages.translator.getString("Noprogramtoopenfile") + ": " + temp.getPath());
			}
			Desktop.getDesktop().open(temp);
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(owner, e.getMessage());
			return false;
		}
	}
}
