/*
 * Wraps a lightweight text area in a scroll box and makes the pair act as one Forms view. The
 * constructor installs the text area as the scroll box content and then builds a delegate;
 * property access, generic listener registration, custom events and rectangle repaints go to that
 * delegate, while AWT listeners, focus, enablement, font and colours are forwarded to the content
 * component. init must be called to attach a handler; until then getHandler returns null.
 */
package oracle.forms.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextListener;
import java.util.EventListener;

import oracle.ewt.event.AnyEventListener;
import oracle.ewt.lwAWT.lwText.LWTextArea;
import oracle.ewt.lwAWT.lwText.SelectionListener;
import oracle.ewt.painter.Painter;
import oracle.ewt.scrolling.scrollBox.ScrollBox;
import oracle.ewt.textWrapper.TextWrapper;
import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;
import oracle.forms.ui.delegates.VTextAreaDelegate;

/**
 * The forms wrapper class for the LWTextArea.
 *
 */

public class VTextArea extends ScrollBox implements ICustomView
{

    /**
     * instance holds the unique identifier generated from the instance counter
     */
    private int mInstance;
    
    /**
    * Incrementing instance counter.
    */
    private static int sInstanceCounter = 0;
    
    /**
     * The handler assigned to this view instance
     */
    private IHandler mHandler;

    /**
     * Receives property get/set, class-keyed listener registration, custom-event dispatch and
     * rectangle repaints for this view; it is created in the constructor, so it exists for every
     * later call.
     */
    private ICustomView mDelegate;

    public VTextArea()
    {
        super();
        // Every getContent() call below depends on this content, and each LWTextArea cast assumes
        // it stays an LWTextArea; replacing the content with another component type would make
        // those casts throw ClassCastException.
        setContent(new FLWTextArea());
        mDelegate = new VTextAreaDelegate(this);

        // never show the horizontal scrollbar
        setHDisplayPolicy(2);
        // unique id
        mInstance = sInstanceCounter++;
    } // Constructor

    /**
     * Stores the handler for getHandler and passes the same handler on to the delegate.
     */
    public void init(IHandler handler)
    {
        mHandler = handler;

        mDelegate.init(handler);
    } // init

    public final IHandler getHandler()
    {
        return mHandler;
    } // getHandler

    /**
     * Tab stops belong to the inner text area, not the scroll box, so the call is forwarded
     * through the LWTextArea cast.
     */
    public void setTabStop(int stops)
    {
        ((LWTextArea)getContent()).setTabStop(stops);
    } // setTabStop

    public void destroy()
    {
    } // destroy

    public Object getProperty(ID pid)
    {
        return( mDelegate.getProperty(pid) );
    } // getProperty

    public boolean setProperty(ID pid, Object value)
    {
        return( mDelegate.setProperty(pid, value) );
    } // setProperty

    public void addListener(Class aClass, EventListener listener)
    {
        mDelegate.addListener(aClass, listener);
    }

    public void removeListener(Class aClass, EventListener listener)
    {
        mDelegate.removeListener(aClass, listener);
    }

    public void dispatchCustomEvent(CustomEvent event)
    {
        mDelegate.dispatchCustomEvent( event );
    }

    /**
     * Custom listeners are stored by addListener under CustomListener.class, so they share the
     * delegate's registry with every other listener class.
     */
    public void addCustomListener(CustomListener listener)
    {
        addListener( CustomListener.class, listener );
    }

    public void removeCustomListener(CustomListener listener )
    {
        removeListener( CustomListener.class, listener );
    }

    /**
     * This overload goes to the delegate rather than to the scroll box's own repaint.
     */
    public void repaint(Rectangle rectangle)
    {
        mDelegate.repaint(rectangle);
    }

    /**
     * add, remove and removeAll ignore their arguments, so the ICustomView interface never changes
     * the single text-area child.
     */
    public void add(Object component, int pos)
    {
    } // add

    public void remove(Object component)
    {
    } // remove

    public void removeAll()
    {
    } // removeAll

    public void addAnyEventListener(AnyEventListener l)
    {
        ((LWTextArea)getContent()).addAnyEventListener(l);
    } // addAnyEventListener

    public void removeAnyEventListener(AnyEventListener l)
    {
        ((LWTextArea)getContent()).removeAnyEventListener(l);
    } // removeAnyEventListener

    /**
     * Mouse, key and focus listeners are attached to the content rather than the scroll box, so
     * they receive events from the text itself; they are not registered on this VTextArea.
     */
    public void addFocusListener(FocusListener l)
    {
        getContent().addFocusListener(l);
    } // addFocusListener

    public void removeFocusListener(FocusListener l)
    {
        getContent().removeFocusListener(l);
    } // removeFocusListener

    public void addKeyListener(KeyListener l)
    {
        getContent().addKeyListener(l);
    } // addKeyListener

    public void removeKeyListener(KeyListener l)
    {
        getContent().removeKeyListener(l);
    } // removeKeyListener

    public void addMouseListener(MouseListener l)
    {
        getContent().addMouseListener(l);
    } // addMouseListener

    public void removeMouseListener(MouseListener l)
    {
        getContent().removeMouseListener(l);
    } // removeMouseListener

    public void addMouseMotionListener(MouseMotionListener l)
    {
        getContent().addMouseMotionListener(l);
    } // addMouseMotionListener

    public void removeMouseMotionListener(MouseMotionListener l)
    {
        getContent().removeMouseMotionListener(l);
    } // removeMouseMotionListener

    public void addTextListener(TextListener l)
    {
        ((LWTextArea)getContent()).addTextListener(l);
    } // addTextListener

    public void removeTextListener(TextListener l)
    {
        ((LWTextArea)getContent()).removeTextListener(l);
    } // removeTextListener

    public void addSelectionListener(SelectionListener l)
    {
        ((LWTextArea)getContent()).addSelectionListener(l);
    } // addSelectionListener

    public void removeSelectionListener(SelectionListener l)
    {
        ((LWTextArea)getContent()).removeSelectionListener(l);
    } // removeSelectionListener

    /**
     * Only the content is enabled or disabled; the scroll box's own enabled state is not changed.
     */
    public void setEnabled(boolean b)
    {
        getContent().setEnabled(b);
    } // setEnabled

    /**
     * Reports the content colour whenever content exists, so it matches what setBackground gave
     * the text area; the scroll box value is used only when getContent() returns null.
     */
    public java.awt.Color getBackground()
    {
        Component component = getContent();
        if (component != null)
        {
            return component.getBackground();
        }
        else
        {
            return super.getBackground();
        }
    } // getBackground

    /**
     * Both components are coloured, so the scroll box area around the text matches the text
     * background.
     */
    public void setBackground(java.awt.Color color)
    {
        super.setBackground(color);

        Component component = getContent();
        if (component != null)
        {
            component.setBackground(color);
        }
    } // setBackground

    /**
     * Returns null when there is no content to ask.
     */
    public Painter getFill()
    {
        if (getContent() != null)
        {
            return( ((LWTextArea)getContent()).getFill() );
        }

        return( null );
    } // getFill

    public void setFill(Painter painter)
    {
        Component component = getContent();
        if (component != null)
        {
            ((LWTextArea)component).setFill( painter );
        }
    } // setFill

    /**
     * Sets the font on both components, like setBackground.
     */
    public void setFont(java.awt.Font font)
    {
        super.setFont(font);

        Component component = getContent();
        if (component != null)
        {
            component.setFont(font);
        }
    } // setFont

    public java.awt.Color getForeground()
    {
        Component component = getContent();
        if (component != null)
        {
            return component.getForeground();
        }
        else
        {
            return super.getForeground();
        }
    } // getForeground

    /**
     * Unlike setBackground and setFont, only the content receives the colour; getForeground also
     * reads the content, so the two stay consistent.
     */
    public void setForeground(java.awt.Color color)
    {
        Component component = getContent();
        if (component != null)
        {
            component.setForeground(color);
        }
    } // setForeground
    
    public void setTextWrapper(TextWrapper textWrapper)
    {
        ((LWTextArea)getContent()).setTextWrapper(textWrapper);
    } // setTextWrapper

    /**
     * Focus is sent to the inner text area so that keystrokes reach it.
     */
    public void requestFocus()
    {
        getContent().requestFocus();
    } // requestFocus


    /**
     * The base class name is followed by the per-instance number; for example, the third VTextArea
     * constructed has mInstance 2 and so gets suffix 2.
     */
    protected String getDefaultName()
    {
        return getBaseClassName() + mInstance;
    } // getDefaultName

    /**
     * The content is given the same name, so both components carry one name.
     */
    public void setName(String newName)
    {
        super.setName(newName);
        if (getContent() != null)
            getContent().setName(newName);
    } // setName

} // VTextArea
