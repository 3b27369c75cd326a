package oracle.bali.share.util;

/**
 * Stand-in for the Bali share toolkit's IntegerUtils: the Integer cache helper the Forms client
 * uses for its version number.
 */
public final class IntegerUtils
{
  private IntegerUtils()
  {
  }

  public static Integer getInteger(int value)
  {
    return Integer.valueOf(value);
  }
}
