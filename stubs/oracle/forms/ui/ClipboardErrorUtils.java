package oracle.forms.ui;

import java.awt.Container;

import javax.swing.JOptionPane;

import oracle.forms.registry.MessageGenerator;

/**
 * Stand-in for the Forms client's ClipboardErrorUtils: tells the user that the system clipboard
 * refused access (FRM-92220), in a dialog when alerts are allowed, else on standard error.
 */
public final class ClipboardErrorUtils
{
  private ClipboardErrorUtils()
  {
  }

  public static void displayMessage(MessageGenerator errorMessages, MessageGenerator phrases,
                                    Container parent, boolean alertDialogAllowed)
  {
    String message = errorMessages.getMessage("FRM-92220");
    if (alertDialogAllowed)
    {
      Object[] options = { phrases.getMessage("OK") };
      JOptionPane.showOptionDialog(parent, message, "FRM-92220", JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    }
    else
    {
      System.err.println("FRM-92220: " + message);
    }
  }
}
