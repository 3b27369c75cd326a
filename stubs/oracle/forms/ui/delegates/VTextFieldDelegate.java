package oracle.forms.ui.delegates;

import oracle.forms.ui.VTextField;

/**
 * Stand-in for the Forms client's VTextFieldDelegate, which keeps the properties and listeners of
 * a text field view.
 */
public class VTextFieldDelegate extends ViewDelegate
{
  public VTextFieldDelegate(VTextField view)
  {
    super(view);
  }
}
