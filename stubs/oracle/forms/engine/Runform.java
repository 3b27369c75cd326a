package oracle.forms.engine;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

/**
 * Stand-in for the Forms client's Runform, the dispatcher between the applet and the Forms server.
 * It builds the initial message and has the RunRT thread send it, queues the messages that the
 * client sends to the server (onMessage), shows alerts and runs JavaScript in the page when asked,
 * keeping the result until it is sent back.
 */
public class Runform
{
  /** Code of the initial message and ids of its properties in this stand-in. */
  private static final int INITIAL_MESSAGE = 1;
  private static final int CLIENT_VERSION = 2;
  private static final int CLIENT_LOCALE = 3;

  private final Main mApplet;

  private final LinkedBlockingQueue<Message> mToServer = new LinkedBlockingQueue<Message>();

  /** The locale of the client machine when the dispatcher was made. */
  private final String mOrgPcLocale = Locale.getDefault().toString().toUpperCase();

  private volatile String mJavaScriptReturnValue = "";

  /**
   * The stand-in keeps nothing of the dispatcher rf that this one follows.
   */
  public Runform(Main applet, Runform rf)
  {
    mApplet = applet;
  }

  public Main getApplet()
  {
    return mApplet;
  }

  /**
   * The first message to the server: the client version and the applet's locale.
   */
  public Message createInitialMessage() throws Exception
  {
    Message msg = Message.newMessage(this, INITIAL_MESSAGE, Boolean.TRUE);
    msg.add(CLIENT_VERSION, Version.getInteger().toString());
    msg.add(CLIENT_LOCALE, mApplet.getLocale().toString());
    return msg;
  }

  /**
   * Shows the message, and the error text if any, in a dialog on the applet's frame when alerts
   * are allowed, else on standard error.
   */
  public void showAlert(String generateMsg, String errMsg, boolean bErr)
  {
    String text = (errMsg == null) ? generateMsg : generateMsg + "\n" + errMsg;
    if (mApplet.isAlertDialogAllowed())
    {
      JOptionPane.showMessageDialog(mApplet.getFrame(), text, "Forms",
          bErr ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }
    else
    {
      System.err.println(text);
    }
  }

  protected void sendInitialMessage() throws Exception
  {
    Message initMsg = createInitialMessage();
    if (initMsg != null)
      new RunRT(this, initMsg).start();
  }

  protected void suspendPainting()
  {
    mApplet.setIgnoreRepaint(true);
  }

  protected void resumePainting()
  {
    mApplet.setIgnoreRepaint(false);
    mApplet.repaint();
  }

  public void setJavaScriptReturnValue(String value)
  {
    mJavaScriptReturnValue = value;
  }

  public String getJavaScriptReturnValue()
  {
    return mJavaScriptReturnValue;
  }

  /**
   * Queues a message of the client for the server; the RunRT thread sends it.
   */
  public void onMessage(Message msg, int flags)
  {
    mToServer.add(msg);
  }

  /**
   * The next message queued for the server, waiting at most the given time; null if none came.
   */
  Message nextMessage(long timeoutMillis) throws InterruptedException
  {
    return mToServer.poll(timeoutMillis, TimeUnit.MILLISECONDS);
  }

  public String getOrgPcLocale()
  {
    return mOrgPcLocale;
  }

  /**
   * Evaluates a JavaScript expression in the page, as the server asks: the dialog thread blocks on
   * its modal dialog while the handler thread evaluates, and sends the result back when the
   * handler hides the dialog.
   */
  void evaluateJavaScript(String jsExpr, String target)
  {
    JSInvisibleDialog dialog = new JSInvisibleDialog(this);
    dialog.start();
    new JSHandler(this, dialog, jsExpr, target).start();
  }
}
