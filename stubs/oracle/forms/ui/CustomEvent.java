package oracle.forms.ui;

import java.util.EventObject;

/**
 * Stand-in for the Forms client's CustomEvent, an event a view sends to its custom listeners.
 */
public class CustomEvent extends EventObject
{
  public CustomEvent(Object source)
  {
    super(source);
  }
}
