/*
 * Checks how message generators pick their language from the applet's locale. It also checks that
 * every localized error bundle, and the one localized runform bundle, hold exactly the keys of
 * their base bundle.
 */
package oracle.forms.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class MessagesTest {

   @Test
   void localizedAndDefaultLocaleMessagesAndVersion() {
      Locale saved = Locale.getDefault();
      // The default is set and then restored in finally. The Dutch phrase and the German error are
      // expected in English, so those results depend on the default chosen here.
      Locale.setDefault(Locale.ENGLISH);
      try {
         Main dutch = appletIn(new Locale("nl"));
         assertEquals("Doel frameB voor JavaScript-evaluatie bestaat niet.",
               dutch.getErrorMessageGenerator().getMessage("FRM-92192", "frameB"));
         assertEquals("Cancel", dutch.getTranslatedPhraseGenerator().getMessage("CANCEL"));

         Main german = appletIn(Locale.GERMAN);
         assertEquals("Target frameB for JavaScript evaluation does not exist.",
               german.getErrorMessageGenerator().getMessage("FRM-92192", "frameB"));

         Main turkish = appletIn(new Locale("tr"));
         // Only one argument is passed, so `{1}` and `{2}` stay in the text as they are, which is
         // how MessageFormat prints missing arguments.
         assertEquals("geçersiz a URL'si {1} hedefiyle gözatıcıya gönderildi.\ntam detay: {2}",
               turkish.getErrorMessageGenerator().getMessage("FRM-92020", "a"));
      } finally {
         Locale.setDefault(saved);
      }
      assertEquals("11.1.2.0", Version.getString());
      assertEquals(Integer.valueOf(1112000), Version.getInteger());
   }

   @Test
   void baseBundlesHoldTheKeysOfTheLocalizedOnes() {
      // Keys are compared as sorted sets, so order and duplicate rows don't matter, but a key
      // missing on either side fails.
      Set<String> base = keys(new ErrorMessageBundle().getContents());
      for (Object[][] localized : Arrays.asList(new ErrorMessageBundle_iw().getContents(),
            new ErrorMessageBundle_nl().getContents(), new ErrorMessageBundle_no().getContents(),
            new ErrorMessageBundle_pl().getContents(), new ErrorMessageBundle_pt().getContents(),
            new ErrorMessageBundle_pt_BR().getContents(), new ErrorMessageBundle_ro().getContents(),
            new ErrorMessageBundle_tr().getContents(), new ErrorMessageBundle_zh_TW().getContents())) {
         assertEquals(base, keys(localized));
      }
      assertEquals(keys(new RunformBundle().getContents()), keys(new RunformBundle_pt().getContents()));
   }

   private static Main appletIn(Locale locale) {
      Main applet = new Main();
      applet.setLocale(locale);
      new Frame().add(applet);
      return applet;
   }

   /**
    * Takes column 0 of each row as the key and ignores the values.
    */
   private static Set<String> keys(Object[][] contents) {
      Set<String> keys = new TreeSet<>();
      for (Object[] row : contents) {
         keys.add((String) row[0]);
      }
      return keys;
   }
}
