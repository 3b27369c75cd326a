/*
 * Sends script text through `RunformRT.evaluateJavaScript` and reads the reply that comes back as
 * message 553, with the result in property 554. One applet is opened for the whole class and
 * closed after all tests. Each test gets a new RunformRT and has System.out redirected to a
 * buffer, so printed alerts can be checked, and the stream is restored afterwards. Script errors,
 * the error marker string and the invisible-focus error all reply with an empty value and print
 * alert text.
 */
package oracle.forms.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JSHandlerTest {

   /**
    * Shared by every test: opened once before all of them, and its frame is disposed after all of
    * them.
    */
   private static Main applet;
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private PrintStream stdout;
   private RunformRT runform;

   @BeforeAll
   static void openApplet() {
      applet = Main.open(Locale.ENGLISH);
   }

   @AfterAll
   static void closeApplet() {
      applet.getFrame().dispose();
   }

   @BeforeEach
   void setUp() {
      stdout = System.out;
      // Autoflush is on, so text printed by the runtime reaches the buffer before the assertions
      // read it.
      System.setOut(new PrintStream(out, true));
      runform = new RunformRT(applet, null);
   }

   @AfterEach
   void restoreOutput() {
      System.setOut(stdout);
   }

   @Test
   void resultComesBackAsMessage553() throws Exception {
      runform.evaluateJavaScript("var greeting = 'Hello'; greeting + ' ' + (6 * 7)", "_self");

      // Waits up to 30000 ms; a null result is treated as no reply.
      Message msg = runform.nextMessage(30000);
      assertNotNull(msg, "no message came back");
      assertEquals(553, msg.getCode());
      assertEquals("Hello 42", msg.getValue(554));
      // The result travels only in the message; the return-value getter stays empty.
      assertEquals("", runform.getJavaScriptReturnValue());
      assertFalse(out.toString().contains("FRM-99999"));
   }

   @Test
   void scriptErrorAlertsAndSendsEmptyValue() throws Exception {
      assertEquals("", evaluate("undefinedFunction()"));
      assertTrue(out.toString().contains("JavaScript could not evaluate the expression."), out.toString());
   }

   @Test
   void errorMarkerReturnedByPageAlertsAndSendsEmptyValue() throws Exception {
      // The expression evaluates to a string carrying the marker with spaces around it, and the
      // test expects that to be handled as an error.
      assertEquals("", evaluate("'  ORACLE_FORMS_JS_ERROR '"));
      assertTrue(out.toString().contains("JavaScript could not evaluate the expression."), out.toString());
   }

   @Test
   void invisibleFocusErrorNamesTheTarget() throws Exception {
      // A target other than "_self" is used here. The invisible-focus error is expected to be
      // reported as a missing target that names "frameB".
      runform.evaluateJavaScript("throw new Error(\"Can't move focus to the control because it is invisible\")",
            "frameB");
      assertEquals("", runform.nextMessage(30000).getValue(554));
      assertTrue(out.toString().contains("Target frameB for JavaScript evaluation does not exist."), out.toString());
   }

   @Test
   void nullResultSendsEmptyValueWithoutAlert() throws Exception {
      assertEquals("", evaluate("null"));
      assertFalse(out.toString().contains("FRM-99999"));
   }

   /**
    * Evaluates in "_self", waits up to 30 s, fails if no message arrives, and returns property
    * 554.
    */
   private String evaluate(String expression) throws InterruptedException {
      runform.evaluateJavaScript(expression, "_self");
      Message msg = runform.nextMessage(30000);
      assertNotNull(msg, "no message came back");
      return msg.getValue(554);
   }
}
