package oracle.forms.registry;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the Forms client's MessageGenerator: looks a message up by its key in one resource
 * bundle for one locale and fills in its arguments.
 */
public class MessageGenerator
{
  private final ResourceBundle mBundle;

  private final Locale mLocale;

  public MessageGenerator(String bundleName, Locale locale)
  {
    mBundle = ResourceBundle.getBundle(bundleName, locale);
    mLocale = locale;
  }

  public String getMessage(String key)
  {
    return format(key, new Object[0]);
  }

  public String getMessage(String key, String arg)
  {
    return format(key, new Object[] { arg });
  }

  private String format(String key, Object[] args)
  {
    return new MessageFormat(mBundle.getString(key), mLocale).format(args);
  }
}
