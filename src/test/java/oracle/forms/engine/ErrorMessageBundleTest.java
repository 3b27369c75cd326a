/*
 * Loads the Dutch error bundle and checks the FRM-92050 pattern text. It then formats the pattern
 * with a host and port. The `{1,number,#######}` subformat has no grouping separator, so 12345
 * prints as "12345" and not with the locale's thousands separator.
 */
package oracle.forms.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import org.junit.jupiter.api.Test;

class ErrorMessageBundleTest {

   @Test
   void dutchBundleFormatsServerPortWithoutGrouping() {
      Locale dutch = new Locale("nl");
      ResourceBundle bundle = ResourceBundle.getBundle("oracle.forms.engine.ErrorMessageBundle", dutch);
      String pattern = bundle.getString("FRM-92050");
      assertEquals("Fatale fout: kan geen verbinding maken met de server: {0}:{1,number,#######}", pattern);
      String text = new MessageFormat(pattern, dutch).format(new Object[] {"forms.example", 12345});
      assertEquals("Fatale fout: kan geen verbinding maken met de server: forms.example:12345", text);
   }
}
