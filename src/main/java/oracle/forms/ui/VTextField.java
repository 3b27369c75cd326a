package oracle.forms.ui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.StringCharacterIterator;
import java.util.EventListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.lwAWT.lwText.displayFilter.CharEchoFilter;
import oracle.ewt.lwAWT.lwText.displayFilter.IdentityDisplayFilter;
import oracle.forms.engine.Main;
import oracle.forms.handler.IHandler;
import oracle.forms.handler.UICommon;
import oracle.forms.properties.ID;
import oracle.forms.registry.MessageGenerator;
import oracle.forms.ui.delegates.VTextFieldDelegate;
import oracle.graphics.vgs.ui.Text;

/**
 * TextField view class which supports displayed titles and inline static text
 */
public class VTextField extends  LWTextField
                        implements ICustomView
{
    private static final char PASSWORD_CHAR = '*';

    /**
    * Incrementing instance counter.
    */
    private static int sInstanceCounter = 0;
    
    private IHandler mHandler;

    private ICustomView mDelegate;

    /**
     * Specifies whether the text is secure
     */
    private boolean mSecure  = false;

    /*
     * instance holds the unique identifier generated from the instance counter
     */
    private int mInstance;

    /**
     * The style of the text : plain, underline, strike through combinations
     */
    private int mFontStyle;

    // The error message and translated phrase generators
    private MessageGenerator mEMG, mTPG;

    /**
     * Applet being run
     */
    private Main mApplet;

    // The password display filter for secure text fields
    private static CharEchoFilter sPasswordDisplayFilter;

    private IdentityDisplayFilter sNewlineDisplayFilter;

    /**
     * init() must run after the delegate exists and picks the display filter for the current
     * secure flag, which is false at this point.
     */
    public VTextField()
    {
        super();
        mDelegate = new VTextFieldDelegate(this);
        init();

        // unique id
        mInstance = sInstanceCounter++;
    } // constructor

    public void setStyle(int style)
    {
        mFontStyle = style;
    } // setStyle

    /**
     * Secure fields beep instead of cutting, so masked text never reaches the clipboard.
     */
    public void cut()
    {
        if (mSecure)
        {
            Toolkit.getDefaultToolkit().beep();
        } else {
            // Clipboard access failures surface as IllegalStateException and are reported to the
            // user; mApplet is set only by init(IHandler), so that must run first.
            try
            {
                super.cut();
            } catch (IllegalStateException e) {
                //Display the error message
                ClipboardErrorUtils.displayMessage(mEMG, mTPG, getParent(),
                                                   mApplet.isAlertDialogAllowed());
            }
        }
    } // cut

    public void copy()
    {
        if (mSecure)
        {
            Toolkit.getDefaultToolkit().beep();
        } else {
            try
            {
                super.copy();
            } catch (IllegalStateException e) {
                //Display the error message
                ClipboardErrorUtils.displayMessage(mEMG, mTPG, getParent(),
                                                   mApplet.isAlertDialogAllowed());
            }
        }
    } // copy

    /**
     * Paste is allowed even for secure fields, since it does not expose their content.
     */
    public void paste()
    {
        try
        {
            super.paste();
        } catch(IllegalStateException e) {
            //Display the error message
            ClipboardErrorUtils.displayMessage(mEMG, mTPG, getParent(),
                                               mApplet.isAlertDialogAllowed());
        }
    } // paste

    /**
     * Re-runs init() so the display filter switches between masked and plain at once.
     */
    public void setTextSecure(boolean secure)
    {
        mSecure = secure;
        init();
    } // setTextSecure

    public boolean isTextSecure()
    {
        return( mSecure );
    } // isTextSecure()

    /**
     * @return the default name String of the accessible object
     */
    protected String getDefaultName ()
    {
        return getBaseClassName() + mInstance;
    }

    /**
     * Paints the text string.
     */
    protected void paintCanvasInterior(Graphics g)
    {
        // Draws the text itself so that underline and strike-through from mFontStyle can be
        // applied.
        super.paintCanvasInterior( g );

       // Paint the text
      String s = getDisplayStringFilter().convertString(getText());
        FontMetrics metrics = g.getFontMetrics();

        // The baseline centres the line vertically: inner height 20 and font height 14 with ascent
        // 11 give 3 + 11 = 14.
        Text.drawUnderlineOverstrike(
                    g,
                    s,
                    getAlignmentOffset(),
                    (getInnerHeight() - metrics.getHeight()) / 2 + metrics.getAscent(),
                    mFontStyle);
    }


        //Return the horizontal offset at which to draw the text
    private int getAlignmentOffset ()
    {
        // Alignment values 1 (left) and 3 (centred) are handled explicitly; any other value places
        // the text flush against the far edge.
        int align = getActualAlignment ();
        int textWidth = 0; //notice:  We return a +1 to this...

        if (align != 1) // not left-aligned
        {
            String s = getDisplayStringFilter().convertString(getText());
            if (s != null)
                textWidth =
                 getFontMetrics(getFont()).stringWidth(s);

            // Free space is the inner width less two pixels of margin and the text width; e.g. 100
            // - 2 - 40 = 58, or 29 when centred.
            textWidth = getInnerWidth() -  // Inner width,
                     1 -                  // minus margin,
                     1 - textWidth;       // minus text width;

            if (align == 3) // centered
                textWidth = textWidth / 2;

            // Text wider than the field starts at the margin rather than at a negative offset.
            if (textWidth < 0)
                textWidth = 0;
        }

        // Adds the one-pixel leading margin, so left alignment draws at offset 1.
        return textWidth+1;
    } // getAlignmentOffset

    /**
     * Overriding this method returns an accessible context for the
     * TextField accessibility information.
     */
    protected AccessibleContext createAccessibleContext()
    {
      return new FormsPWAccess();
    }

    /**
     * Reports a password role to accessibility tools while the field is secure, so the text is
     * treated as hidden.
     */
    final class FormsPWAccess extends Access
    {
        public AccessibleRole getAccessibleRole ()
        {
          if (mSecure)
          {
            return AccessibleRole.PASSWORD_TEXT;
          }else
          return AccessibleRole.TEXT;
        } // getAccessibleRole
    } // class FormsPWAccess

    // Commonly called code to initialize fields
    private void init()
    {
        // Secure fields echo '*' for every character and turn off input methods so no composition
        // window shows the typed text.
        if (mSecure)
        {
            super.setDisplayStringFilter(getPasswordDisplayFilter());
            enableInputMethods(false);
        } else {
            super.setDisplayStringFilter(getNewlineDisplayFilter());
            enableInputMethods(true);
        }
    } // init

    public void init(IHandler handler)
    {
        mHandler = handler;

        //Get the applet for error reporting
        mApplet = mHandler.getApplet();

        //Get the Error and Translated Phrase generators
        mEMG = mApplet.getErrorMessageGenerator();
        mTPG = mApplet.getTranslatedPhraseGenerator();

        mDelegate.init(handler);
    }// init

    public final IHandler getHandler()
    {
        return mHandler;
    }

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

    public void addCustomListener(CustomListener listener)
    {
        addListener( CustomListener.class, listener );
    }

    public void removeCustomListener(CustomListener listener )
    {
        removeListener( CustomListener.class, listener );
    }

    public void repaint (Rectangle rectangle)
    {
        mDelegate.repaint( rectangle );
    }

    public void add (Object component, int pos)
    {
        super.add( (Component) component, pos );
    }

    public void remove (Object component)
    {
        super.remove( (Component) component );
    }

    public void removeAll ()
    {
            //Intentionally does nothing.
    }

    /**
     * One echo filter is shared by every field, created lazily on first use.
     */
    static private CharEchoFilter getPasswordDisplayFilter()
    {
        if (sPasswordDisplayFilter == null)
        {
            sPasswordDisplayFilter = new CharEchoFilter(PASSWORD_CHAR);
        }
        return(sPasswordDisplayFilter);
    }

    /**
     * Each field has its own newline filter, created lazily on first use; because it is an inner
     * class it reads mApplet and mHandler of this field.
     */
    private IdentityDisplayFilter getNewlineDisplayFilter()
    {
        if (sNewlineDisplayFilter == null)
        {
            sNewlineDisplayFilter = new NewlineDisplayFilter();
        }
        return(sNewlineDisplayFilter);
    }

    private class NewlineDisplayFilter extends IdentityDisplayFilter
    {
        public String convertString(String s)
        {
            // Strips line breaks only when the original PC locale, the applet locale or the input
            // locale starts with AR, IW or HE.
            String inputLocale = null;
            String appLocale = null;
            String OrgPcLocale = null;
            boolean rtlInputLocale = false;
            boolean rtlAppLocale = false;
            boolean rtlOrgPcLocale = false;
            if( mApplet != null )
            {

                // A missing input context or locale causes a NullPointerException here; it is
                // caught and that locale is treated as not right-to-left.
                try
                {
                    inputLocale = mApplet.getInputContext().getLocale().toString().toUpperCase();
                }
                catch( NullPointerException npe )
                {
                    //inputContext is null
                }
                try
                {
                    appLocale = mApplet.getLocale().toString().toUpperCase();
                }
                catch( NullPointerException npe )
                {
                    //applet locale is null
                }

                // This cast assumes the handler given to init is a UICommon.
                OrgPcLocale = ((UICommon)mHandler).getDispatcher().getOrgPcLocale() ;
                if( OrgPcLocale != null && ( OrgPcLocale.startsWith( "AR" ) || OrgPcLocale.startsWith( "IW" ) || OrgPcLocale.startsWith( "HE" ) ) )
                {
                    rtlOrgPcLocale = true;
                }
                if( appLocale != null && ( appLocale.startsWith( "AR" ) || appLocale.startsWith( "IW" ) || appLocale.startsWith( "HE" ) ) )
                {
                    rtlAppLocale = true;
                }
                if( inputLocale != null && ( inputLocale.startsWith( "AR" ) || inputLocale.startsWith( "IW" ) || inputLocale.startsWith( "HE" ) ) )
                {
                    rtlInputLocale = true;
                }
                if( rtlOrgPcLocale || rtlAppLocale || rtlInputLocale )
                {
                    // Locale is RTL.
                    if( s.indexOf( '\n' ) != -1 || s.indexOf( '\r' ) != -1 )
                    {
                        // Strip newline and carriage return characters.
                        StringBuffer sb = new StringBuffer();

                        StringCharacterIterator sci = new StringCharacterIterator( s );
                        // Rebuilds the string without '\n' and '\r'; e.g. "ab\r\ncd" becomes
                        // "abcd".
                        for( char c = sci.current(); c != sci.DONE; c = sci.next() )
                        {
                            if( c != '\n' && c != '\r' )
                                sb.append( c );
                        }

                        s = sb.toString();
                        sb = null;
                        sci = null;
                    }
                }
            }

            // With no applet, or no right-to-left locale, the string is returned unchanged.
            return(s);
        }
    }

} // VTextField
