/*
 * Finds the installed OCR language codes by listing the Tesseract data directory, and looks up
 * readable names for them in languages.xml in that same directory. It then fills a combo box with
 * LanguageItem entries sorted by name. The names are read once into a static table shared by all
 * callers and by putLanguageName.
 */
package com.solvalio.pdfNotes.ocr;

import com.solvalio.ocr.OCRBridge;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.xml.AnnotationType;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Supported languages for OCR
 *
 */
public class OcrLanguages {
	
	/**
	 * Name of the languages.xml file, used to display the language names for
	 * the OCR dialog
	 */
	public static final String LANGUAGES_FILE = "languages.xml"; //$NON-NLS-1$
	
	/**
	 * Name key
	 */
	public static final String NAME_KEY = "name"; //$NON-NLS-1$
	
	/**
	 * Description key
	 */
	public static final String DESC_KEY = "desc"; //$NON-NLS-1$
	
	/**
	 * File key
	 */
	public static final String FILE_KEY = "file"; //$NON-NLS-1$
	
	/**
	 * URL primary key
	 */
	public static final String URL_PRIMARY_KEY = "urlprimary"; //$NON-NLS-1$
	
	/**
	 * URL backup key
	 */
	public static final String URL_BACKUP_KEY = "urlbackup"; //$NON-NLS-1$
	
	/**
	 * Name, desc pairs
	 */
	private static Hashtable languageNames;

	/**
	 * Returns an empty set when the data path is empty or not a directory. A file counts when the
	 * character at index 3 is a dot, and its first three letters form the code: 'eng.traineddata'
	 * yields 'eng', while 'languages.xml' has 'g' at that index and is skipped. The TreeSet sorts
	 * the codes and keeps a single entry when several files share a prefix.
	 */
	public static Set getInstalledLanguages() {
		//Sort in ascending order
		TreeSet languageCodes = new TreeSet();
		String tessdataPath = OCRBridge.getTesseractDataPath();
		if (!PdfUtil.isEmpty((Object) tessdataPath)) {
			File tessdata = new File(tessdataPath);
			if (tessdata.exists() && tessdata.isDirectory()) {
				File files[] = tessdata.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					
					if (file.isDirectory()) {
						continue;
					}
					
					String name = file.getName();
					if (!PdfUtil.isEmpty((Object) name) && name.length() > 3 && name.charAt(3) == '.') {
						languageCodes.add(name.substring(0, 3));
					}
				}
				
				//Remove osd, it is not a language
				languageCodes.remove("osd");  //$NON-NLS-1$
			}
		}
		return languageCodes;
	}

	/**
	 * Look up the language name for a language code in the languages.xml file
	 * @param iso3 The language code
	 * @return The language name, or null if there is none
	 */
	public static String getLanguageName(String iso3) {
		// The file is loaded at most once, because the table is assigned before reading; after an
		// exception, later calls use whatever was read so far. Each child element maps its name
		// attribute to its desc attribute, and a missing attribute makes Hashtable.put throw,
		// which ends loading there.
		if (languageNames == null) {
			try {
				languageNames = new Hashtable();
				if (!PdfUtil.isEmpty((Object) OCRBridge.getTesseractDataPath())) {
					File file = new File(OCRBridge.getTesseractDataPath(), LANGUAGES_FILE);
					if (file.exists()) {
						AnnotationType languages = new AnnotationType();
						languages.load(file);

						int total = languages.getChildCount();
						for (int i = 0; i < total; i++) {
							AnnotationType language = languages.getChild(i);

							String name = language.getAttribute(NAME_KEY);
							String desc = language.getAttribute(DESC_KEY);
							languageNames.put(name, desc);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		String langName = (String)languageNames.get(iso3);
		// An unknown code or an empty name gives null, so callers fall back to showing the code.
		if (!PdfUtil.isEmpty((Object) langName)) {
			return langName;
		} else {
			return null;
		}
	}
	
	/**
	 * Change a language name accessed through getLanguageName
	 * @param iso3
	 * @param langName
	 */
	public static void putLanguageName(String iso3, String langName) {
		// This has no effect until getLanguageName has built the table. After that, the entry adds
		// to or replaces what languages.xml gave.
		if (languageNames != null) {
			languageNames.put(iso3, langName);
		}
	}

	/**
	 * Fill the combo box with the installed languages, sorted by name
	 * @param languageCombo
	 */
	public static void populateComboBox(JComboBox languageCombo) {
		// Populate our language options with the locally available languages
		Vector languages = new Vector();

		Set installedLanguages = getInstalledLanguages();
		Iterator it = installedLanguages.iterator();
		while (it.hasNext()) {
			String iso3 = (String) it.next();
			// A code with no name in languages.xml is shown as the bare code.
			String langDisplay = getLanguageName(iso3);
			if (!PdfUtil.isEmpty((Object) langDisplay)) {
				languages.add(new LanguageItem(langDisplay, iso3));
			} else {
				languages.add(new LanguageItem(iso3, iso3));
			}
		}
		
		// The list is sorted by display name with case-sensitive String.compareTo, so the combo
		// box order follows the names rather than the TreeSet's code order.
		Collections.sort(languages, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if (o1 instanceof LanguageItem && o2 instanceof LanguageItem) {
					return ((LanguageItem)o1).getDisplayName().compareTo(((LanguageItem)o2).getDisplayName());
				}
				return 0;
			}
			
		});
		languageCombo.setModel(new DefaultComboBoxModel(languages));
	}


}
