package oracle.ewt.lwAWT;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Stand-in for the EWT toolkit's BufferedDialog, a double-buffered dialog: a plain AWT dialog.
 */
public class BufferedDialog extends Dialog
{
  public BufferedDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
  }
}
