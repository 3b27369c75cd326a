/*
 * Reports the client version both as text and as one number.
 */
package oracle.forms.engine;

import oracle.bali.share.util.IntegerUtils;

public class Version
{
  private static final String    CLIENT_VERSION_STRING = "11.1.2.0";
  private static final int       RELEASE  = 1112;
  private static final int       PATCHSET = 0;  

  static public Integer getInteger()
  {
    // RELEASE*1000 + PATCHSET, so 1112 and 0 give 1112000.
    return IntegerUtils.getInteger(RELEASE*1000 + PATCHSET);
  }

  static public String getString()
  {
    return CLIENT_VERSION_STRING;
  }
}
