/*
 * Builds the labels and icons shown for PDF font dictionaries. Display names strip a
 * six-capital-letter subset prefix and append a translated note saying the font is embedded or an
 * embedded subset; isEmbedded decides the embedded case from the font descriptor. Type and name
 * lookups unwrap Type0 fonts to their first descendant and name Type3 fonts by their Name entry.
 * Other fonts are resolved through FontLookup's standard and then substitute fonts, and
 * getFontIcon picks an image from the getFontType result. Most methods read the subtype string
 * without a null check, so a subtype entry is required.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.font.FontLookup;
import com.solvalio.pdfViewer.font.FontEntry;
import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.font.info.FontNameInfo;

import java.awt.Font;

import javax.swing.Icon;

/**
 * Utility class providing static methods for font name management.
 */
public class FontUtils {
	/**
	 * Six uppercase letters and a plus, such as the "ABCDEF+" in "ABCDEF+Arial".
	 */
	private static final String subsetPrefixPattern = "[A-Z]{6}\\+"; //$NON-NLS-1$

	private static final String trueTypeName = "TrueType"; //$NON-NLS-1$

	private static final String type0Subtype = "Type0"; //$NON-NLS-1$

	private static final String type1Subtype = "Type1"; //$NON-NLS-1$

	private static final String type1CidName = "Type1 (CID)"; //$NON-NLS-1$

	private static final String trueTypeCidName = "TrueType (CID)"; //$NON-NLS-1$

	private static final String type3Subtype = "Type3"; //$NON-NLS-1$

	private static final String cidFontType0Subtype = "CIDFontType0"; //$NON-NLS-1$

	private static final String cidFontType2Subtype = "CIDFontType2"; //$NON-NLS-1$

	private static final String fontFileKey = "FontFile"; //$NON-NLS-1$

	private static final String fontFile2Key = "FontFile2"; //$NON-NLS-1$

	private static final String fontFile3Key = "FontFile3"; //$NON-NLS-1$

private static final String ansiEncoding = "Ansi"; //$NON-NLS-1$

	private static final String romanEncoding = "Roman"; //$NON-NLS-1$

/**
 * Example: "ABCDEF+Arial,Bold" loses its prefix, gains the translated embedded-subset note, and
 * after the comma step becomes "Arial, Bold (...)". The length test needs at least one character
 * after the seven-character prefix.
 */
public static String getDisplayName(FontMetricsInfo fontMetrics)
    {
      String basefont = fontMetrics.getFontName();

    // if it has an embedded subset font prefix, strip that
    if (basefont.length() > 7)
    {
      if (basefont.substring(0,7).matches(subsetPrefixPattern))
      {
        basefont = basefont.replaceFirst(subsetPrefixPattern, ""); //$NON-NLS-1$
        // indicate it is part of an embedded subset
        basefont = basefont + " (" + Resources.translator.getString("EmbeddedSubset") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    }
    // add a space after each comma of a font name list
    basefont = basefont.replaceAll(",", ", ");  //$NON-NLS-1$ //$NON-NLS-2$
    
    return basefont;
  }

	public static String getDisplayName(PdfDictionary fontObj) throws PDFException {
    // Type0 fonts take the display name of their first descendant font; Type3 fonts use their Name
    // entry.
    if (fontObj.getObject("subtype").getString().equals(type0Subtype))  //$NON-NLS-1$
      return getDisplayName((PdfDictionary)((PdfArray)fontObj.getObject("descendantfonts")).getObject(0));  //$NON-NLS-1$

    if (fontObj.getObject("subtype").getString().equals(type3Subtype))  //$NON-NLS-1$
      return getType3FontName(fontObj);

    String basefont = fontObj.getObject("basefont").getString(); //$NON-NLS-1$

    // if it has a subset prefix, strip that
    if (basefont.length() > 7)
    {
      // Unlike the metrics overload, a name without a subset prefix may still be marked embedded
      // when isEmbedded finds a font file. A name of seven characters or fewer cannot carry the
      // prefix and goes straight to that check.
      if (basefont.substring(0,7).matches(subsetPrefixPattern))
      {
          // strip the prefix fragment and indicate it is embedded subset
          basefont = basefont.replaceFirst(subsetPrefixPattern, ""); //$NON-NLS-1$
          basefont = basefont + " (" + Resources.translator.getString("EmbeddedSubset") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      else if (isEmbedded(fontObj))
      {
        // it is embedded but has no subset prefix, indicate that
        basefont = basefont + " (" + Resources.translator.getString("Embedded") + ")";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    }
    else if (isEmbedded(fontObj))
    {
      // it is embedded and is too short to have subset prefix, indicate that
      basefont = basefont + " (" + Resources.translator.getString("Embedded") + ")";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    return basefont; 
  }
/**
 * Type0 fonts defer to their first descendant font.
 */
public static boolean isEmbedded(PdfDictionary fontObj) throws PDFException {
	    if (fontObj.getObject("subtype").getString().equals(type0Subtype))  //$NON-NLS-1$
	      return isEmbedded((PdfDictionary)((PdfArray)fontObj.getObject("descendantfonts")).getObject(0));  //$NON-NLS-1$

	    boolean embedded = false;
	
	    PdfObject fontdescriptor = fontObj.getObject("fontdescriptor");  //$NON-NLS-1$
	    // A font with no descriptor has no font file entry, so it counts as not embedded.
	    if (fontdescriptor == null)
	      return embedded;
	    PdfDictionary dictfd = (PdfDictionary)fontdescriptor;
	    // Any one of the three font file keys is enough to count the font as embedded.
	    if (dictfd.getObject(fontFileKey) != null || dictfd.getObject(fontFile2Key) != null || //$NON-NLS-1$
	        dictfd.getObject(fontFile3Key) != null) //$NON-NLS-1$
	      embedded = true;
	
	    return embedded;
	  }

	/**
	 * Lookup order: a Type3 name, then the standard font's own name when one is found and named,
	 * then the substitute font's name, and finally the translated Unknown label. A standard font
	 * without name info falls through to the substitute lookup.
	 */
	public static String getActualFontName(PdfDictionary fontObj) throws PDFException {
    if (fontObj.getObject("subtype").getString().equals(type3Subtype)) //$NON-NLS-1$
      return getType3FontName(fontObj);
    else
    {
      String basefont = fontObj.getObject("basefont").getString(); //$NON-NLS-1$
      FontEntry standardFont = FontLookup.findStandardFont(basefont);
      if (standardFont != null)
      {
      FontNameInfo fn = standardFont.getFontNameInfo();
      if (fn != null)
          return fn.getName(); 
      }
      Font substituteFont = FontLookup.findSubstituteFont(basefont);
      if (substituteFont != null)
      	return substituteFont.getFontName();
    }
    return Resources.translator.getString("Unknown");  
  }

	/**
	 * Follows getActualFontName's order: Type3 stays Type3, a standard font reports Type1, a
	 * substitute reports TrueType, and nothing found gives the translated Unknown label. Type0 is
	 * not unwrapped here.
	 */
	public static String getActualFontType(PdfDictionary fontObj) throws PDFException {
    if (fontObj.getObject("subtype").getString().equals(type3Subtype))  //$NON-NLS-1$
    	return type3Subtype;
    else
    {
      String basefont = fontObj.getObject("basefont").getString(); //$NON-NLS-1$
      FontEntry standardFont = FontLookup.findStandardFont(basefont);
      if (standardFont != null)
      {
      	return type1Subtype; //$NON-NLS-1$
      }
      Font substituteFont = FontLookup.findSubstituteFont(basefont);
      if (substituteFont != null)
      	return trueTypeName;
    }
    return Resources.translator.getString("Unknown");  //$NON-NLS-1$ //$NON-NLS-2$
  }

	/**
	 * Type0 is matched case-sensitively and resolved through its first descendant. The CID
	 * subtypes are matched ignoring case and mapped to readable names, so CIDFontType2 becomes
	 * "TrueType (CID)"; anything else returns the raw subtype.
	 */
	public static String getFontType(PdfDictionary fontObj) throws PDFException {
    if (fontObj.getObject("subtype").getString().equals(type0Subtype)) //$NON-NLS-1$
      return getFontType((PdfDictionary)((PdfArray)fontObj.getObject("descendantfonts")).getObject(0)); //$NON-NLS-1$
    else if (fontObj.getObject("subtype").getString().equalsIgnoreCase(cidFontType0Subtype)) //$NON-NLS-1$
      return type1CidName; //$NON-NLS-1$
    else if (fontObj.getObject("subtype").getString().equalsIgnoreCase(cidFontType2Subtype)) //$NON-NLS-1$
      return trueTypeCidName; //$NON-NLS-1$

    return fontObj.getObject("subtype").getString(); //$NON-NLS-1$
  }

	/**
	 * Example: a missing entry gives the translated BuiltIn label and a dictionary gives Custom.
	 * "WinAnsiEncoding" gives "Ansi", "MacRomanEncoding" gives "Roman", and "Identity-H" is
	 * returned unchanged. Ansi is tested before Roman.
	 */
	public static String getEncoding(PdfDictionary fontObj) throws PDFException {
	    PdfObject encObj = fontObj.getObject("encoding"); //$NON-NLS-1$
	    if (encObj == null)
	      return Resources.translator.getString("BuiltIn");   //$NON-NLS-1$
	
	    if (encObj instanceof PdfDictionary)
	      return Resources.translator.getString("Custom");   //$NON-NLS-1$
	
	    if (encObj.getString().indexOf(ansiEncoding) != -1) //$NON-NLS-1$
	    	return ansiEncoding;
	    else if (encObj.getString().indexOf(romanEncoding) != -1) //$NON-NLS-1$
	        return romanEncoding;
	    else
	    	return encObj.getString();
	}
/**
 * Any type containing TrueType, including "TrueType (CID)", gets the TrueType icon. "Type1 (CID)"
 * and Type3 get the generic font icon, and the rest, such as Type1, get the third. getFontType is
 * evaluated again for each test.
 */
public static Icon getFontIcon(PdfDictionary fontDictionary) throws PDFException {
	Icon icon;
	
	if (getFontType(fontDictionary).indexOf(trueTypeName) != -1) {
    	icon = IconLoader.getIcon("/images/truetype16.png"); //$NON-NLS-1$
    } else if (getFontType(
    		fontDictionary).equals( type1CidName)
    	|| getFontType(
    			fontDictionary).equals( type3Subtype)){
    	icon = IconLoader.getIcon("/images/font16.png"); //$NON-NLS-1$
    } else {
    	icon = IconLoader.getIcon("/images/afont16.png"); //$NON-NLS-1$
    }
	
	return icon;
}
	/**
	 * Falls back to the literal "Type3" when the font has no Name entry.
	 */
	private static String getType3FontName(PdfDictionary fontObj) throws PDFException {

    PdfObject nameObj = fontObj.getObject("Name");//$NON-NLS-1$ 
    if (nameObj != null)
      return nameObj.getString();
    else
      return type3Subtype;
  }
}
