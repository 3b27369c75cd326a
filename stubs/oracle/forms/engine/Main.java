package oracle.forms.engine;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import oracle.forms.registry.MessageGenerator;

/**
 * Stand-in for the Forms client applet (Main) and the browser that hosts it: it holds the applet
 * in a frame, shows a splash screen while the runtime starts, makes the dispatcher (RunformRT) and
 * has it send the initial message, and looks up messages in the applet's locale.
 * Start: java oracle.forms.engine.Main [locale], e.g. nl or pt_BR.
 */
public class Main extends Applet
{
  private static final String ERROR_BUNDLE = "oracle.forms.engine.ErrorMessageBundle";
  private static final String PHRASE_BUNDLE = "oracle.forms.engine.RunformBundle";

  private Window mSplash;

  private MessageGenerator mErrorMessages;

  private MessageGenerator mPhrases;

  public static void main(String[] args)
  {
    Locale locale = (args.length > 0) ? Locale.forLanguageTag(args[0].replace('_', '-'))
                                      : Locale.getDefault();
    Main applet = open(locale);
    applet.getFrame().addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        System.exit(0);
      }
    });
  }

  /**
   * Shows a new applet in the given locale in its own frame and starts it.
   */
  static Main open(Locale locale)
  {
    Frame frame = new Frame("Forms");
    Main applet = new Main();
    applet.setLocale(locale);
    frame.add(applet);
    applet.init();
    frame.setSize(480, 360);
    frame.setVisible(true);
    applet.start();
    return applet;
  }

  /**
   * Shows the splash screen, makes the dispatcher and has it send the initial message.
   */
  public void start()
  {
    Label splash = new Label("Starting the Forms runtime...", Label.CENTER);
    mSplash = new Window(getFrame());
    mSplash.add(splash);
    mSplash.setSize(260, 80);
    mSplash.setLocationRelativeTo(getFrame());
    mSplash.setVisible(true);
    Runform dispatcher = new RunformRT(this, null);
    try
    {
      dispatcher.sendInitialMessage();
    }
    catch (Exception e)
    {
      dispatcher.showAlert(getErrorMessageGenerator().getMessage("FRM-92090"), e.toString(), true);
    }
  }

  public void exitSplashscreen()
  {
    if (mSplash != null)
    {
      mSplash.dispose();
      mSplash = null;
    }
  }

  public MessageGenerator getErrorMessageGenerator()
  {
    if (mErrorMessages == null)
      mErrorMessages = new MessageGenerator(ERROR_BUNDLE, getLocale());
    return mErrorMessages;
  }

  public MessageGenerator getTranslatedPhraseGenerator()
  {
    if (mPhrases == null)
      mPhrases = new MessageGenerator(PHRASE_BUNDLE, getLocale());
    return mPhrases;
  }

  /**
   * The frame that holds the applet, or null while it is in none.
   */
  public Frame getFrame()
  {
    Container c = getParent();
    while (c != null && !(c instanceof Frame))
      c = c.getParent();
    return (Frame) c;
  }

  public boolean isAlertDialogAllowed()
  {
    return !GraphicsEnvironment.isHeadless();
  }
}
