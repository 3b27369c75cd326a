package oracle.ewt.lwAWT.lwText.displayFilter;

/**
 * Stand-in for the EWT toolkit's CharEchoFilter: displays one echo character for every character
 * of the text, as password fields do.
 */
public class CharEchoFilter extends IdentityDisplayFilter
{
  private final char mEchoChar;

  public CharEchoFilter(char echoChar)
  {
    mEchoChar = echoChar;
  }

  public String convertString(String s)
  {
    if (s == null)
      return null;
    return String.valueOf(mEchoChar).repeat(s.length());
  }
}
