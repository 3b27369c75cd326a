package oracle.ewt.scrolling.scrollBox;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Stand-in for the EWT toolkit's ScrollBox, a container that scrolls one content component, built
 * on Swing's JScrollPane.
 */
public class ScrollBox extends JScrollPane
{
  public ScrollBox()
  {
    super();
  }

  public void setContent(Component content)
  {
    setViewportView(content);
  }

  /**
   * The scrolled component, or null while there is none.
   */
  public Component getContent()
  {
    JViewport viewport = getViewport();
    return (viewport != null) ? viewport.getView() : null;
  }

  /**
   * Sets when the horizontal scroll bar shows: 0 as needed, 1 always, 2 never.
   */
  public void setHDisplayPolicy(int policy)
  {
    switch (policy)
    {
      case 1:
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_ALWAYS);
        break;
      case 2:
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        break;
      default:
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
  }

  public String getBaseClassName()
  {
    return getClass().getSimpleName();
  }

  protected String getDefaultName()
  {
    return getBaseClassName();
  }

  /**
   * A scroll box without a name of its own is known by its default name.
   */
  public String getName()
  {
    String name = super.getName();
    return (name != null) ? name : getDefaultName();
  }
}
