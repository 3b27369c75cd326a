/*
 * Puts a VTextField and a VTextArea into a frame that hosts an applet, reached through a UICommon
 * handler. The first test checks text setting, the area's text listener, and secure mode's
 * masking, clipboard blocking and accessible role. The second test paints the field with and
 * without a style and locates the changed pixel rows against the text baseline. The third checks
 * that a right-to-left locale strips line breaks from the displayed string. Only the frame from
 * the latest `handlerIn` call is kept, and it is disposed after each test.
 */
package oracle.forms.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.accessibility.AccessibleRole;
import javax.swing.ScrollPaneConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import oracle.ewt.lwAWT.lwText.LWTextArea;
import oracle.forms.engine.Main;
import oracle.forms.engine.Runform;
import oracle.forms.handler.UICommon;
import oracle.graphics.vgs.ui.Text;

class TextItemsTest {

   /**
    * Holds only the newest frame; `handlerIn` disposes the previous one, so in a test that calls
    * it twice only the second frame is left for `closeFrame`.
    */
   private Frame frame;

   @AfterEach
   void closeFrame() {
      if (frame != null) {
         frame.dispose();
      }
   }

   @Test
   void textItemsInAWindow() throws Exception {
      UICommon handler = handlerIn(Locale.ENGLISH);
      VTextField field = new VTextField();
      field.init(handler);
      VTextArea area = new VTextArea();
      area.init(handler);
      // A Frame uses BorderLayout by default, so the field goes on top and the area fills the
      // rest.
      frame.add(field, "North");
      frame.add(area, "Center");
      frame.setSize(300, 200);
      frame.setVisible(true);

      field.setText("plain text");
      assertEquals("plain text", field.getText());
      LWTextArea content = (LWTextArea) area.getContent();
      List<String> changes = new ArrayList<>();
      // The listener records the content's text on each event. The single expected entry shows
      // that one `setText` fires exactly one event.
      area.addTextListener(e -> changes.add(content.getText()));
      content.setText("first line\nsecond line");
      assertEquals("first line\nsecond line", content.getText());
      assertEquals(List.of("first line\nsecond line"), changes);
      assertEquals(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, area.getHorizontalScrollBarPolicy());

      field.setTextSecure(true);
      field.setText("secret");
      assertEquals("secret", field.getText());
      // Secure mode masks each character, so the six letters of "secret" show as six stars while
      // `getText` still returns the real value.
      assertEquals("******", field.getDisplayStringFilter().convertString(field.getText()));
      assertEquals(AccessibleRole.PASSWORD_TEXT, field.getAccessibleContext().getAccessibleRole());
      // The clipboard is primed with "before". In secure mode, copy and cut must leave it
      // unchanged, and cut must not remove the text.
      Clipboard clipboard = field.getToolkit().getSystemClipboard();
      clipboard.setContents(new StringSelection("before"), null);
      field.selectAll();
      field.copy();
      field.cut();
      assertEquals("before", clipboard.getData(DataFlavor.stringFlavor));
      assertEquals("secret", field.getText());

      // With secure mode off, copy puts the field's text on the clipboard again.
      field.setTextSecure(false);
      assertEquals(AccessibleRole.TEXT, field.getAccessibleContext().getAccessibleRole());
      field.selectAll();
      field.copy();
      assertEquals("secret", clipboard.getData(DataFlavor.stringFlavor));
   }

   @Test
   void underlineIsPaintedBelowAndStrikeThroughAboveTheBaseline() {
      UICommon handler = handlerIn(Locale.ENGLISH);
      VTextField field = new VTextField();
      field.init(handler);
      field.setSize(200, 30);
      field.setText("Underline");
      field.setForeground(Color.BLACK);
      field.setBackground(Color.WHITE);
      Insets insets = field.getInsets();
      FontMetrics metrics = field.getFontMetrics(field.getFont());
      // The text is centred vertically in the inner height. For example, top inset 2, inner height
      // 26, font height 16 and ascent 12 give 2 + 5 + 12 = 19.
      int baseline = insets.top + (field.getInnerHeight() - metrics.getHeight()) / 2 + metrics.getAscent();

      BufferedImage plain = paint(field, 0);
      // Each styled image is compared with the plain one, and only the rows that differ are kept
      // as first and last row.
      int[] underline = changedRows(plain, paint(field, Text.UNDERLINE));
      int[] strike = changedRows(plain, paint(field, Text.OVERSTRIKE));

      // Underline rows must lie strictly below the baseline and within the descent. Strike rows
      // must lie above the baseline and below the top of the ascent.
      assertTrue(underline[0] > baseline && underline[1] <= baseline + metrics.getDescent(),
            "underline rows " + underline[0] + ".." + underline[1] + ", baseline " + baseline);
      assertTrue(strike[0] < baseline && strike[1] > baseline - metrics.getAscent(),
            "strike rows " + strike[0] + ".." + strike[1] + ", baseline " + baseline);
   }

   @Test
   void rightToLeftLocaleStripsLineBreaksFromTheDisplay() {
      VTextField field = new VTextField();
      // Under the "ar" locale, the filter removes "\r\n" from the display; under English it leaves
      // the string untouched.
      field.init(handlerIn(new Locale("ar")));
      assertEquals("abcd", field.getDisplayStringFilter().convertString("ab\r\ncd"));

      VTextField latin = new VTextField();
      latin.init(handlerIn(Locale.ENGLISH));
      assertEquals("ab\r\ncd", latin.getDisplayStringFilter().convertString("ab\r\ncd"));
   }

   /**
    * Replaces the current frame with a new one holding a Main applet in the given locale, and
    * wraps that applet in Runform and UICommon.
    */
   private UICommon handlerIn(Locale locale) {
      if (frame != null) {
         frame.dispose();
      }
      frame = new Frame();
      Main applet = new Main();
      applet.setLocale(locale);
      frame.add(applet);
      return new UICommon(new Runform(applet, null));
   }

   private static BufferedImage paint(VTextField field, int style) {
      // The style is set before each paint, and style 0 gives the plain image the others are
      // compared with.
      field.setStyle(style);
      BufferedImage image = new BufferedImage(field.getWidth(), field.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      field.paint(g);
      g.dispose();
      return image;
   }

   /**
    * Scans rows from top to bottom. A row counts as changed at its first differing pixel, after
    * which the inner loop breaks. `first` keeps the earliest changed row and `last` the latest.
    * Both images must be the same size, and no change at all fails the test.
    */
   private static int[] changedRows(BufferedImage a, BufferedImage b) {
      int first = -1;
      int last = -1;
      for (int y = 0; y < a.getHeight(); y++) {
         for (int x = 0; x < a.getWidth(); x++) {
            if (a.getRGB(x, y) != b.getRGB(x, y)) {
               first = first < 0 ? y : first;
               last = y;
               break;
            }
         }
      }
      assertFalse(first < 0, "nothing was painted for the style");
      return new int[] {first, last};
   }
}
