package oracle.ewt.lwAWT.lwText;

import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.accessibility.AccessibleContext;
import javax.swing.JTextField;

import oracle.ewt.lwAWT.lwText.displayFilter.IdentityDisplayFilter;

/**
 * Stand-in for the EWT toolkit's LWTextField, a lightweight single-line text field, built on
 * Swing's JTextField for editing. The field paints its own interior: the background, the selection
 * and the caret; a subclass draws the text, as the display filter shows it, in
 * paintCanvasInterior. Cut, copy and paste go to the system clipboard and throw
 * IllegalStateException when it is not available.
 */
public class LWTextField extends JTextField
{
  private IdentityDisplayFilter mDisplayFilter = new IdentityDisplayFilter();

  public LWTextField()
  {
    super();
  }

  public IdentityDisplayFilter getDisplayStringFilter()
  {
    return mDisplayFilter;
  }

  public void setDisplayStringFilter(IdentityDisplayFilter filter)
  {
    mDisplayFilter = filter;
    repaint();
  }

  public void cut()
  {
    copy();
    if (isEditable())
      replaceSelection("");
  }

  public void copy()
  {
    String selected = getSelectedText();
    if (selected != null)
      getToolkit().getSystemClipboard().setContents(new StringSelection(selected), null);
  }

  public void paste()
  {
    Clipboard clipboard = getToolkit().getSystemClipboard();
    if (!isEditable() || !clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor))
      return;
    try
    {
      replaceSelection((String) clipboard.getData(DataFlavor.stringFlavor));
    }
    catch (UnsupportedFlavorException | IOException e)
    {
      // the clipboard changed since it was asked; nothing to paste
    }
  }

  public int getInnerWidth()
  {
    Insets insets = getInsets();
    return getWidth() - insets.left - insets.right;
  }

  public int getInnerHeight()
  {
    Insets insets = getInsets();
    return getHeight() - insets.top - insets.bottom;
  }

  /**
   * The horizontal alignment with leading and trailing resolved against the component's
   * orientation: 1 left, 2 right, 3 centre.
   */
  public int getActualAlignment()
  {
    boolean leftToRight = getComponentOrientation().isLeftToRight();
    switch (getHorizontalAlignment())
    {
      case LEFT:
        return 1;
      case RIGHT:
        return 2;
      case CENTER:
        return 3;
      case TRAILING:
        return leftToRight ? 2 : 1;
      default:
        return leftToRight ? 1 : 2;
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
   * A field without a name of its own is known by its default name.
   */
  public String getName()
  {
    String name = super.getName();
    return (name != null) ? name : getDefaultName();
  }

  public AccessibleContext getAccessibleContext()
  {
    if (accessibleContext == null)
      accessibleContext = createAccessibleContext();
    return accessibleContext;
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new Access();
  }

  protected void paintComponent(Graphics g)
  {
    Insets insets = getInsets();
    Graphics interior = g.create(insets.left, insets.top, getInnerWidth(), getInnerHeight());
    try
    {
      paintCanvasInterior(interior);
    }
    finally
    {
      interior.dispose();
    }
    getCaret().paint(g);
  }

  /**
   * Paints the background and the selection of the area inside the border; g has its origin at
   * the top left of that area.
   */
  protected void paintCanvasInterior(Graphics g)
  {
    Graphics background = g.create();
    try
    {
      background.setColor(getBackground());
      background.fillRect(0, 0, getInnerWidth(), getInnerHeight());
      Insets insets = getInsets();
      background.translate(-insets.left, -insets.top);
      getHighlighter().paint(background);
    }
    finally
    {
      background.dispose();
    }
  }

  /**
   * The accessible context of the field.
   */
  protected class Access extends AccessibleJTextField
  {
  }
}
