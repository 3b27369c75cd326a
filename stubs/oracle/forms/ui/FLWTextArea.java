package oracle.forms.ui;

import oracle.ewt.lwAWT.lwText.LWTextArea;

/**
 * Stand-in for the Forms client's FLWTextArea, the text area inside a text item's scroll box.
 */
public class FLWTextArea extends LWTextArea
{
  public FLWTextArea()
  {
    super();
  }
}
