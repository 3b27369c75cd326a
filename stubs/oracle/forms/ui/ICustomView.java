/*
 * Declares the view operations of handler setup, properties by ID, listeners by class, custom
 * events, repainting and child components.
 */
package oracle.forms.ui;

import java.awt.Rectangle;
import java.util.EventListener;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;

/**
 * Stand-in for the Forms client's ICustomView, the interface of an item's view.
 */
public interface ICustomView
{
  void init(IHandler handler);

  IHandler getHandler();

  void destroy();

  Object getProperty(ID pid);

  boolean setProperty(ID pid, Object value);

  void addListener(Class aClass, EventListener listener);

  void removeListener(Class aClass, EventListener listener);

  void dispatchCustomEvent(CustomEvent event);

  void repaint(Rectangle rectangle);

  void add(Object component, int pos);

  void remove(Object component);

  void removeAll();
}
