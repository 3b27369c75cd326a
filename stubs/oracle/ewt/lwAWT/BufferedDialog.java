package oracle.ewt.lwAWT;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;

/**
 * Stand-in for the EWT toolkit's BufferedDialog, a double-buffered dialog: a plain AWT dialog.
 * A modal one shown from a thread other than the event thread blocks that thread until another
 * thread hides it, also when the hide comes right after the show.
 */
public class BufferedDialog extends Dialog
{
  private final boolean mModal;

  private boolean mShown;

  public BufferedDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, false);
    mModal = modal;
  }

  public void setVisible(boolean visible)
  {
    synchronized (this)
    {
      mShown = visible;
      notifyAll();
    }
    super.setVisible(visible);
    if (visible && mModal && !EventQueue.isDispatchThread())
    {
      synchronized (this)
      {
        while (mShown)
        {
          try
          {
            wait();
          }
          catch (InterruptedException e)
          {
            Thread.currentThread().interrupt();
            return;
          }
        }
      }
    }
  }
}
