package oracle.forms.handler;

import oracle.forms.engine.Main;

/**
 * Stand-in for the Forms client's IHandler, the handler that owns an item's view.
 */
public interface IHandler
{
  Main getApplet();
}
