package oracle.forms.ui.delegates;

import oracle.forms.ui.VTextArea;

/**
 * Stand-in for the Forms client's VTextAreaDelegate, which keeps the properties and listeners of a
 * text area view.
 */
public class VTextAreaDelegate extends ViewDelegate
{
  public VTextAreaDelegate(VTextArea view)
  {
    super(view);
  }
}
