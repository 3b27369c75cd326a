package oracle.forms.properties;

/**
 * Stand-in for the Forms client's property ID: the identity of an item property, known by its name.
 */
public class ID
{
  private final String mName;

  public ID(String name)
  {
    mName = name;
  }

  public String toString()
  {
    return mName;
  }
}
