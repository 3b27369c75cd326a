package browser;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Stand-in for the browser page that hosts an applet, with its window object as LiveConnect
 * hands it to Java (JSObject.getWindow(Applet), which JDK 17's jdk.jsobject no longer has). The
 * page's scripts run in Rhino; each applet has one page whose global object is its window and
 * keeps what earlier scripts defined. A script error comes back as a JSException with Rhino's
 * message; numbers come back as Integer when whole, else Double; other objects as their text.
 */
public class BrowserPage extends JSObject
{
  private static final Map<Applet, BrowserPage> sPages = new WeakHashMap<Applet, BrowserPage>();

  private final ScriptableObject mWindow;

  private BrowserPage()
  {
    Context cx = Context.enter();
    try
    {
      mWindow = cx.initStandardObjects();
      mWindow.put("window", mWindow, mWindow);
    }
    finally
    {
      Context.exit();
    }
  }

  /**
   * The window of the page that hosts the applet.
   */
  public static synchronized JSObject getWindow(Applet applet)
  {
    return sPages.computeIfAbsent(applet, a -> new BrowserPage());
  }

  public Object eval(String s) throws JSException
  {
    return run(cx -> cx.evaluateString(mWindow, s, "page", 1, null));
  }

  public Object call(String methodName, Object... args) throws JSException
  {
    return run(cx -> ScriptableObject.callMethod(cx, mWindow, methodName, toScript(args)));
  }

  public Object getMember(String name) throws JSException
  {
    return run(cx -> ScriptableObject.getProperty(mWindow, name));
  }

  public void setMember(String name, Object value) throws JSException
  {
    run(cx -> { ScriptableObject.putProperty(mWindow, name, Context.javaToJS(value, mWindow)); return null; });
  }

  public void removeMember(String name) throws JSException
  {
    run(cx -> ScriptableObject.deleteProperty(mWindow, name));
  }

  public Object getSlot(int index) throws JSException
  {
    return run(cx -> ScriptableObject.getProperty(mWindow, index));
  }

  public void setSlot(int index, Object value) throws JSException
  {
    run(cx -> { ScriptableObject.putProperty(mWindow, index, Context.javaToJS(value, mWindow)); return null; });
  }

  private Object[] toScript(Object[] args)
  {
    Object[] out = new Object[args.length];
    for (int i = 0; i < args.length; i++)
      out[i] = Context.javaToJS(args[i], mWindow);
    return out;
  }

  private synchronized Object run(Function<Context, Object> script)
  {
    Context cx = Context.enter();
    try
    {
      return toJava(script.apply(cx));
    }
    catch (RhinoException e)
    {
      throw new JSException(e.getMessage());
    }
    finally
    {
      Context.exit();
    }
  }

  private static Object toJava(Object value)
  {
    if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND)
      return null;
    if (value instanceof Number)
    {
      double d = ((Number) value).doubleValue();
      if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE)
        return Integer.valueOf((int) d);
      return Double.valueOf(d);
    }
    if (value instanceof Boolean)
      return value;
    return Context.toString(value);
  }
}
