/*
 * Supplies the English texts for the FRM error, warning and status codes as a ListResourceBundle:
 * getContents hands over the static key/text table, the bundle loads it into its lookup on first
 * use, and a caller fetches a text by its code and fills its placeholders with MessageFormat. For
 * example, FRM-92802 formatted with 2 and 5 reads "Reconnecting (attempt 2 of 5)...", and
 * FRM-92102 formatted with 3 says the client tried 3 times to reconnect. Because this is the base
 * bundle, a code found neither here nor in the locale's bundle makes getString throw
 * MissingResourceException. Each code appears once in the table. ListResourceBundle throws a
 * NullPointerException when it loads a row with a null key or text, so every row needs both. A \n
 * inside a text puts a line break into the formatted message, and the three-part FRM-92180 text is
 * joined at compile time into one constant.
 */
package oracle.forms.engine;

import java.util.ListResourceBundle;

/**
 * English message table, the base bundle of the engine package. ResourceBundle.getBundle returns it
 * for a locale that has no bundle of its own, and the language bundles fall back to it for a key
 * they do not list.
 */
public class ErrorMessageBundle extends ListResourceBundle
{
  /**
   * Rows are {key, text} pairs holding the same FRM codes as the language bundles. The texts are
   * MessageFormat patterns: {0}, {1} and {2} are bound by position to the caller's arguments, and
   * {1,number,#######} prints a port without grouping separators, so 8080 never prints as "8,080".
   * The texts hold no apostrophe, which MessageFormat would read as the start of a quoted span.
   */
  private static final Object[][] sMessageStrings = {
    {"FRM-92000","internal error: cannot access Java class"},
    {"FRM-92010","Fatal error: the serverArgs parameter is not set or is empty."},
    {"FRM-92020","invalid URL {0} sent to the browser with target {1}.\nfull details: {2}"},
    {"FRM-92022","cannot send URL {0} to the browser with target {1}.\nfull details: {2}"},
    {"FRM-92030","internal error: no registry entry for handleClassId={0}"},
    {"FRM-92040","internal error: cannot find Java class"},
    {"FRM-92050","fatal error: cannot connect to the server: {0}:{1,number,#######}"},
    {"FRM-92052","fatal error: cannot connect to the server at URL {0}"},
    {"FRM-92060","fatal error: cannot connect to the server:\nbad machine specification: {0}:{1,number,#######}"},
    {"FRM-92062","fatal error: cannot connect to the server:\nbad URL specification: {0}"},
    {"FRM-92070","internal error: cannot instantiate Java class"},
    {"FRM-92080","fatal error: cannot run command: {0} {1}.\nfull details: {2}"},
    {"FRM-92089","unexpected fatal error while initializing the user interface of the applet"},
    {"FRM-92090","unexpected fatal error in the client-side Java code during startup"},
    {"FRM-92091","unexpected fatal error in the client-side Java code"},
    {"FRM-92102","A network error or server failure has occurred.\nThe Forms client tried {0} times to reconnect to the Server, without success.\nYou will need to restart your application."},
    {"FRM-92103","A network error or server failure has occurred.\nYou will need to restart your application."},
    {"FRM-92104","A network error or server failure has occurred.\nThe request was sent to the wrong application server (not the one that created the session).\nThe Forms client tried {0} times to migrate the session, without success.\nYou will need to restart your application."},
    {"FRM-92110","The new passwords do not match. The passwords must be identical. The password change failed."},
    {"FRM-92120","Fatal error: the registry file {0} is missing."},
    {"FRM-92150","Fatal error: the web client version is too new."},
    {"FRM-92160","Fatal error: the web client version is too old."},
    {"FRM-92180","Fatal error: JavaScript could not get the server URL.\n"
      + "This can happen when legacy_lifecycle=true and JavaScript is disabled.\n"
      + "If so, enable JavaScript again, restart the browser and restart your application."},
    {"FRM-92190","JavaScript could not evaluate the expression."},
    {"FRM-92192","Target {0} for JavaScript evaluation does not exist."},
    {"FRM-92210","Invalid value {0} for the applet parameter lookAndFeel. Using the default value {1}."},
    {"FRM-92211","Invalid value {0} for the applet parameter colorScheme. Forms will use the default colorScheme of the given lookAndFeel."},
    {"FRM-92220","access to the system clipboard was denied"},
    {"FRM-92410","EndUserMonitoring could not be initialized.\nCheck that {0} (given by the applet parameter {1}) is a valid URL."},
    {"FRM-92411","EndUserMonitoring failed and will be disabled."},
    {"FRM-92412","EndUserMonitoring data could not be sent"},
    {"FRM-92420","cannot find the listener class {0}"},
    {"FRM-92421","cannot instantiate the listener class {0}"},
    {"FRM-92422","cannot initialize the listener class {0}"},
    {"FRM-92430","warning: invalid value {0} ignored for parameter {1} - using the default value {2}"},
    {"FRM-92440","Thread {0} was interrupted while waiting for a message from the server."},
    {"FRM-92450","Thread {0} was interrupted while waiting for a dialog to appear."},
    {"FRM-92460","Thread {0} was interrupted while waiting for the LOV data fetch thread to end."},
    {"FRM-92470","cannot load image {0} for an image item"},
    {"FRM-92471","cannot load image {0} for an iconic button item"},
    {"FRM-92480","Property {0}: the value given caused {1}."},
    {"FRM-92522","forcing use of the native HTTP implementation"},
    {"FRM-92523","forcing use of the Forms HTTP(S) implementation"},
    {"FRM-92530","error while closing the socket: {0}"},
    {"FRM-92540","reallocating the output buffer of the native HTTP implementation"},
    {"FRM-92550","negative content length in the response to a GET for URL {0}"},
    {"FRM-92551","negative response ({0}) to a read for a GET for URL {1}"},
    {"FRM-92572","Forms HTTP connection failed - giving up after {0} attempts."},
    {"FRM-92574","Forms HTTP read failed: {0}"},
    {"FRM-92700","Warning: entering % to see all values can take a long time. Entering criteria to narrow the list will make it much faster."},
    {"FRM-92802","Reconnecting (attempt {0} of {1})..."},
    {"FRM-92804","Migrating the session (attempt {0} of {1})..."},
    {"FRM-92810","The Forms session ID is {0}"},
    {"FRM-92812","The Forms applet version is {0}"},
    {"FRM-92816","The connection mode is {0}."},
    {"FRM-92818","The proxy host is {0} and the proxy port is {1}."},
    {"FRM-92820","Using the native HTTP implementation for the connection."},
    {"FRM-92870","Forms HTTP connection succeeded after {0} failed attempts."},
    {"FRM-99999","Error {0} occurred. See the release notes file (relnotes) for information about this error."},
  };

  /**
   * Returns the shared array itself rather than a copy; callers must not change it.
   */
  protected Object[][] getContents()
  {
    // ListResourceBundle reads this table when it builds its key-to-text lookup, the first time
    // any key is asked for. It takes element 0 of each row as the String key and element 1 as its
    // text. getString returns the raw pattern with its braces intact, and only MessageFormat
    // replaces them. FRM-92430, for instance, takes the rejected value, the parameter name and the
    // default in that order, so the arguments "x", "pingWait" and "5" give "warning: invalid value
    // x ignored for parameter pingWait - using the default value 5".
    return sMessageStrings;
  }
}
