package oracle.ewt.lwAWT.lwText.displayFilter;

/**
 * Stand-in for the EWT toolkit's IdentityDisplayFilter: turns a text field's text into the string
 * it displays, unchanged. Subclasses change what is shown without changing the text.
 */
public class IdentityDisplayFilter
{
  public IdentityDisplayFilter()
  {
  }

  public String convertString(String s)
  {
    return s;
  }
}
