package oracle.forms.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Forms client's Message: one message between the client and the Forms server,
 * a message code with a flag and a list of (property id, value) pairs.
 */
public class Message
{
  private final int mCode;

  private final Boolean mFlag;

  private final List<Object[]> mProperties = new ArrayList<Object[]>();

  private Message(int code, Boolean flag)
  {
    mCode = code;
    mFlag = flag;
  }

  /**
   * A new message from the client of the given dispatcher; the stand-in keeps nothing of the
   * dispatcher.
   */
  public static Message newMessage(Runform dispatcher, int code, Boolean flag)
  {
    return new Message(code, flag);
  }

  public void add(int id, String value)
  {
    mProperties.add(new Object[] { Integer.valueOf(id), value });
  }

  public int getCode()
  {
    return mCode;
  }

  /**
   * The value of the first property with the given id, or null.
   */
  public String getValue(int id)
  {
    for (Object[] property : mProperties)
    {
      if (((Integer) property[0]).intValue() == id)
        return (String) property[1];
    }
    return null;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder().append(mCode).append(' ').append(mFlag).append(" {");
    for (int i = 0; i < mProperties.size(); i++)
    {
      Object[] property = mProperties.get(i);
      sb.append(i == 0 ? "" : ", ").append(property[0]).append('=').append(property[1]);
    }
    return sb.append('}').toString();
  }
}
