/*
 * Builds a text area on Swing's JTextArea whose document listener turns every insert, removal or
 * attribute change into a TEXT_VALUE_CHANGED event for the registered text listeners. Any-event
 * and selection listeners are only stored, the fill only triggers a repaint, and any non-null text
 * wrapper switches line wrapping on.
 */
package oracle.ewt.lwAWT.lwText;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.ewt.event.AnyEventListener;
import oracle.ewt.painter.Painter;
import oracle.ewt.textWrapper.TextWrapper;

/**
 * Stand-in for the EWT toolkit's LWTextArea, a lightweight multi-line text area, built on Swing's
 * JTextArea. Text listeners hear every change of the text; setting a text wrapper turns line
 * wrapping on.
 */
public class LWTextArea extends JTextArea
{
  private Painter mFill;

  public LWTextArea()
  {
    super();
    getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        fireTextValueChanged();
      }

      public void removeUpdate(DocumentEvent e)
      {
        fireTextValueChanged();
      }

      public void changedUpdate(DocumentEvent e)
      {
        fireTextValueChanged();
      }
    });
  }

  public void setTabStop(int stops)
  {
    setTabSize(stops);
  }

  public void addAnyEventListener(AnyEventListener l)
  {
    listenerList.add(AnyEventListener.class, l);
  }

  public void removeAnyEventListener(AnyEventListener l)
  {
    listenerList.remove(AnyEventListener.class, l);
  }

  public void addTextListener(TextListener l)
  {
    listenerList.add(TextListener.class, l);
  }

  public void removeTextListener(TextListener l)
  {
    listenerList.remove(TextListener.class, l);
  }

  public void addSelectionListener(SelectionListener l)
  {
    listenerList.add(SelectionListener.class, l);
  }

  public void removeSelectionListener(SelectionListener l)
  {
    listenerList.remove(SelectionListener.class, l);
  }

  public Painter getFill()
  {
    return mFill;
  }

  public void setFill(Painter fill)
  {
    mFill = fill;
    repaint();
  }

  public void setTextWrapper(TextWrapper textWrapper)
  {
    setLineWrap(textWrapper != null);
  }

  private void fireTextValueChanged()
  {
    TextEvent event = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
    for (TextListener l : listenerList.getListeners(TextListener.class))
      l.textValueChanged(event);
  }
}
