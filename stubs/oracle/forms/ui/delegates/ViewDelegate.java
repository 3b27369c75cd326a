package oracle.forms.ui.delegates;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;
import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.CustomListener;
import oracle.forms.ui.ICustomView;

/**
 * Part of the stand-in for the Forms client's view delegates: what the text field and text area
 * delegates share. A delegate holds its view's properties by ID and its listeners by class, sends
 * custom events to the custom listeners and repaints and fills the view it serves.
 */
abstract class ViewDelegate implements ICustomView
{
  private final Container mView;

  private final Map<ID, Object> mProperties = new HashMap<ID, Object>();

  private final EventListenerList mListeners = new EventListenerList();

  private IHandler mHandler;

  ViewDelegate(Container view)
  {
    mView = view;
  }

  public void init(IHandler handler)
  {
    mHandler = handler;
  }

  public IHandler getHandler()
  {
    return mHandler;
  }

  public void destroy()
  {
    mProperties.clear();
    mHandler = null;
  }

  public Object getProperty(ID pid)
  {
    return mProperties.get(pid);
  }

  public boolean setProperty(ID pid, Object value)
  {
    mProperties.put(pid, value);
    return true;
  }

  @SuppressWarnings("unchecked")
  public void addListener(Class aClass, EventListener listener)
  {
    mListeners.add(aClass, listener);
  }

  @SuppressWarnings("unchecked")
  public void removeListener(Class aClass, EventListener listener)
  {
    mListeners.remove(aClass, listener);
  }

  public void dispatchCustomEvent(CustomEvent event)
  {
    for (CustomListener listener : mListeners.getListeners(CustomListener.class))
      listener.customActionPerformed(event);
  }

  public void repaint(Rectangle rectangle)
  {
    mView.repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
  }

  public void add(Object component, int pos)
  {
    mView.add((Component) component, pos);
  }

  public void remove(Object component)
  {
    mView.remove((Component) component);
  }

  public void removeAll()
  {
    mView.removeAll();
  }
}
