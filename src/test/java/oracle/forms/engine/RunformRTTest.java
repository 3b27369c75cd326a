/*
 * Opens the applet in each test with System.out captured. The frame is disposed and the stream
 * restored afterwards. The first test checks startup: owned windows hidden, the runtime thread's
 * first server message printed, and a text field somewhere in the frame. The second waits for that
 * first message, clears the buffer and checks the exact banner layout `showAlert` prints, with and
 * without error text.
 */
package oracle.forms.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.forms.ui.VTextField;

class RunformRTTest {

   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private PrintStream stdout;
   private Main applet;

   @BeforeEach
   void captureOutput() {
      stdout = System.out;
      System.setOut(new PrintStream(out, true));
   }

   @AfterEach
   void restoreOutput() {
      System.setOut(stdout);
      if (applet != null) {
         applet.getFrame().dispose();
      }
   }

   @Test
   void startClosesSplashScreenAndRunsTheRuntimeThread() throws Exception {
      applet = Main.open(Locale.ENGLISH);

      // Right after `open` returns, every window owned by the frame, which includes the splash
      // screen, must already be hidden.
      for (Window owned : applet.getFrame().getOwnedWindows()) {
         assertFalse(owned.isShowing(), "splash screen still showing");
      }
      // Polls every 50 ms for up to 10 s until both the message and a VTextField appear. The
      // assertions that follow print the captured output if either never did.
      long end = System.currentTimeMillis() + 10000;
      while (!(out.toString().contains("message to server") && holdsTextField(applet))
            && System.currentTimeMillis() < end) {
         Thread.sleep(50);
      }
      assertTrue(out.toString().contains("message to server: 1 true {2=1112000, 3=en}"), out.toString());
      assertTrue(holdsTextField(applet), "the runtime thread showed no form");
   }

   @Test
   void alertPrintsBannerWithMessageAndErrorText() throws Exception {
      applet = Main.open(Locale.ENGLISH);
      // the applet's own runtime thread prints its first message; keep it out of the alerts' text
      long end = System.currentTimeMillis() + 10000;
      while (!out.toString().contains("message to server") && System.currentTimeMillis() < end) {
         Thread.sleep(50);
      }
      // Clearing the buffer here keeps the runtime thread's startup message out of the alert text.
      // The wait above gives up after 10 s without failing.
      out.reset();
      RunformRT runform = new RunformRT(applet, null);

      // The second alert has null error text, so the expected block has no error line, and "null"
      // must never appear in the output.
      runform.showAlert("first message", "error text", true);
      runform.showAlert("second message", null, false);

      String nl = System.lineSeparator();
      // Each block is two empty lines, the banner, the message and then the error text if given,
      // with each line ended by the platform separator.
      assertTrue(out.toString().contains(nl + nl + "**********FRM-99999*************" + nl + "first message" + nl
            + "error text" + nl + nl + nl + "**********FRM-99999*************" + nl + "second message" + nl),
            out.toString());
      assertFalse(out.toString().contains("null"));
   }

   /**
    * Depth-first search; returns true at the first VTextField found at any depth.
    */
   private static boolean holdsTextField(Container c) {
      for (Component child : c.getComponents()) {
         if (child instanceof VTextField || child instanceof Container && holdsTextField((Container) child)) {
            return true;
         }
      }
      return false;
   }
}
