package oracle.forms.handler;

import oracle.forms.engine.Main;
import oracle.forms.engine.Runform;

/**
 * Stand-in for the Forms client's UICommon, the base of the item handlers: it belongs to one
 * dispatcher and reaches the applet through it.
 */
public class UICommon implements IHandler
{
  private final Runform mDispatcher;

  public UICommon(Runform dispatcher)
  {
    mDispatcher = dispatcher;
  }

  public Runform getDispatcher()
  {
    return mDispatcher;
  }

  public Main getApplet()
  {
    return mDispatcher.getApplet();
  }
}
