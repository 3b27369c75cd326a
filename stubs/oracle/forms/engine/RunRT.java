package oracle.forms.engine;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import oracle.forms.handler.UICommon;
import oracle.forms.ui.VTextArea;
import oracle.forms.ui.VTextField;
import oracle.graphics.vgs.ui.Text;

/**
 * Stand-in for the Forms client's RunRT, the runtime thread that carries the client's messages to
 * the Forms server and the server's answers back. No server exists here, so the thread plays its
 * part: it shows one fixed form in the applet (text items made through their handlers, and a
 * JavaScript expression the user can have evaluated in the page), then sends each message the
 * dispatcher queues by writing it to standard output and the form's status line.
 */
public class RunRT extends Thread
{
  private final Runform mDispatcher;

  private final Message mInitialMessage;

  private Label mStatus;

  public RunRT(Runform dispatcher, Message initialMessage)
  {
    super("RunRT");
    setDaemon(true);
    mDispatcher = dispatcher;
    mInitialMessage = initialMessage;
  }

  public void run()
  {
    try
    {
      send(mInitialMessage);
      EventQueue.invokeAndWait(this::showForm);
      while (!isInterrupted())
      {
        Message msg = mDispatcher.nextMessage(1000);
        if (msg != null)
          send(msg);
      }
    }
    catch (InterruptedException e)
    {
      // the runtime is shut down
    }
    catch (Exception e)
    {
      mDispatcher.showAlert(mDispatcher.getApplet().getErrorMessageGenerator().getMessage("FRM-92091"),
                            e.toString(), true);
    }
  }

  private void send(Message msg)
  {
    String text = "message to server: " + msg;
    System.out.println(text);
    if (mStatus != null)
      EventQueue.invokeLater(() -> mStatus.setText(text));
  }

  private void showForm()
  {
    Main applet = mDispatcher.getApplet();
    mDispatcher.suspendPainting();
    Panel items = new Panel(new GridBagLayout());
    VTextField name = newTextField(false);
    name.setStyle(Text.UNDERLINE);
    addItem(items, "Name", name, 0);
    addItem(items, "Password", newTextField(true), 0);
    VTextArea notes = new VTextArea();
    notes.init(new UICommon(mDispatcher));
    addItem(items, "Notes", notes, 1);
    VTextField script = newTextField(false);
    script.setText("'6 * 7 = ' + 6 * 7");
    addItem(items, "JavaScript", script, 0);
    Button evaluate = new Button("Evaluate");
    evaluate.addActionListener(e -> mDispatcher.evaluateJavaScript(script.getText(), "_self"));
    addItem(items, "", evaluate, 0);
    mStatus = new Label(applet.getErrorMessageGenerator().getMessage("FRM-92812", Version.getString()));
    applet.setLayout(new BorderLayout());
    applet.add(items, BorderLayout.CENTER);
    applet.add(mStatus, BorderLayout.SOUTH);
    applet.validate();
    mDispatcher.resumePainting();
  }

  private VTextField newTextField(boolean secure)
  {
    VTextField field = new VTextField();
    field.setTextSecure(secure);
    field.init(new UICommon(mDispatcher));
    return field;
  }

  private static void addItem(Panel items, String prompt, Component item, int weighty)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(4, 4, 4, 4);
    items.add(new Label(prompt), c);
    c.gridx = 1;
    c.weightx = 1;
    c.weighty = weighty;
    c.fill = GridBagConstraints.BOTH;
    items.add(item, c);
  }
}
