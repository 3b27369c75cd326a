/*
 * Runform variant that writes alerts to standard output, starts the session on a RunRT thread and
 * does nothing when asked to suspend or resume painting.
 */
package oracle.forms.engine;

public class RunformRT extends Runform
{
  protected RunformRT(oracle.forms.engine.Main jFenixApplet, oracle.forms.engine.Runform rf)
  {
    super(jFenixApplet, rf);
  }

  /**
   * Prints each alert under a fixed FRM-99999 banner, followed by errMsg when it is not null.
   */
  public void showAlert(String generateMsg, String errMsg, boolean bErr)
  {
    System.out.println("\n\n**********FRM-99999*************");
    System.out.println(generateMsg);
    if (errMsg != null)
    {
      System.out.println(errMsg);
    }
  }  

  protected void sendInitialMessage()
      throws Exception
  {
    oracle.forms.engine.Message initMsg;
    // Does nothing when createInitialMessage returns null. Otherwise the splash screen closes
    // before RunRT starts.
    if ((initMsg = createInitialMessage()) != null)
    {
      getApplet().exitSplashscreen();
      new RunRT(this, initMsg).start();
     }
  }

  protected void suspendPainting()
  {
  }

  protected void resumePainting()
  {
  }
}
