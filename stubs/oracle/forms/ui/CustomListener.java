package oracle.forms.ui;

import java.util.EventListener;

/**
 * Stand-in for the Forms client's CustomListener, which hears the custom events of a view.
 */
public interface CustomListener extends EventListener
{
  void customActionPerformed(CustomEvent event);
}
