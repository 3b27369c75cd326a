package oracle.forms.engine;

import java.util.ListResourceBundle;

/**
 * English texts for Runform, the base bundle that every locale without its own RunformBundle falls
 * back to. The one-letter *KEY entries each pair with a menu label and use a letter of it: C in
 * Cascade, H and V in the tile labels, W in Window.
 */
public class RunformBundle extends ListResourceBundle
{
  private static final Object[][] sMessageStrings =
  {
    {"ALT", " alt "},
    {"CANCEL", "Cancel"},
    {"DETAILS", "Details..."},
    {"FIND", " Find"},
    {"HOSTERROR", "Host unreachable. Try increasing the pingWait parameter."},
    {"INTEGER", "Integer value"},
    {"LATRES", "Latency check result {0} : {1}"},
    {"LOV", " List of Values"},
    {"MENUCASCADE", "Cascade"},
    {"MENUCASCADEKEY", "C"},
    {"MENUTILEH", "Tile Horizontally"},
    {"MENUTILEHKEY", "H"},
    {"MENUTILEV", "Tile Vertically"},
    {"MENUTILEVKEY", "V"},
    {"MENUWINDOW", "Window"},
    {"MENUWINDOWKEY", "W"},
    {"MULTILINE", " Multi-line"},
    {"OK", "OK"},
    {"PINGAT", "Pinging {0} on port {1}"},
    {"PINGREPLY", "Reply from {0}: {1}ms"},
    {"PINGSUMMARY", "Approximate round trip times in milliseconds:"},
    {"PINGSUMMARY2", "Minimum = {0}, Maximum = {1}, Average = {2}"},
    {"ROUNDTRIP", "Roundtrip = {0}"},
    {"RBACCTXT", "{0} of {1}"},
    {"REQD", " Required"},
    {"RTBSENT", "Roundtrip bytes sent = {0}"},
    {"RTBRCVD", "Roundtrip bytes received = {0}"},
    {"SRVAPP", "Application name used in the log file."},
    {"SRVARGS", "The command line to pass to the Runform server, as accepted by the Forms runtime " +
      "executable."},
    {"SRVHOST", "Name of the host to contact."},
    {"SRVPORT", "Port on which to contact the Server, default 9000."},
    {"STATRESET", "The session statistics are being reset. \nTotal round trips = {0} " +
      "\nTotal bytes transferred = {1}"},
    {"STRING", "String value"}
  };

  /**
   * Returns the shared array without copying it.
   */
  protected Object[][] getContents()
  {
    return sMessageStrings;
  }
}
