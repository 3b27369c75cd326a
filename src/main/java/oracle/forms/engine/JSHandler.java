/*
 * Evaluates one JavaScript expression in the browser window hosting the applet on its own thread
 * and hands the result back to the Runform dispatcher. run calls executeJavaScript, stores the
 * text with setJavaScriptReturnValue (empty on any failure), then waits for the JSInvisibleDialog
 * to appear and hides it. That hide releases the dialog's thread, which reads the stored value and
 * sends it on. The handler and dialog share the dispatcher's return-value slot, so the value must
 * be stored before the dialog is hidden.
 */
package oracle.forms.engine;

import browser.BrowserPage;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import oracle.forms.registry.MessageGenerator;

class JSHandler extends Thread
{
    Runform         mDispatcher;
    JSInvisibleDialog mJSInvisibleDialog;
	String			mJSExpr;
	String          mTarget;
    
    //---------------------------------------------------------------------------------------------
    
	JSHandler(Runform dispatcher, JSInvisibleDialog jsInvisibleDialog, String jsExpr, String target)
	{
        mDispatcher	      = dispatcher;
        mJSInvisibleDialog	= jsInvisibleDialog;
		mJSExpr           = jsExpr; 
		mTarget           = target;
	}
	
	/**
	 * Sets no dialog, so mJSInvisibleDialog stays null for handlers built this way.
	 */
	JSHandler(Runform dispatcher, String jsExpr, String target)
	{
		mJSExpr           = jsExpr; 
		mTarget           = target;
        mDispatcher       = dispatcher;
	}
    
    //---------------------------------------------------------------------------------------------

    public void run() 
	{
		String returnValue="";
        try 
		{ 
			returnValue = executeJavaScript();
		} 
		catch (Exception exc) 
		{
			// the return value stays empty
        }
		finally
		{
			mDispatcher.setJavaScriptReturnValue(returnValue);
			// Polls every 5 ms until the modal dialog is showing. Hiding it before its thread has
			// shown it would leave that later setVisible(true) blocked with nothing to dismiss it.
			while(!mJSInvisibleDialog.getDialog().isVisible())
			{
				try
				{
					// thread waits till BufferedDialog becomes visible.
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
				}
			}
			mJSInvisibleDialog.getDialog().setVisible(false);
		}
    }
    
    //---------------------------------------------------------------------------------------------
    
	public String executeJavaScript() 
	{
        Main                                     jInitApplet   = mDispatcher.getApplet();
        netscape.javascript.JSObject             window        = null;
		MessageGenerator                         msgGenerator  = jInitApplet.getErrorMessageGenerator();
        Object							         value         = null;
        JSException                              jsException   = null;
        String                                   returnValue     = "";
		
        try 
		{
            window = BrowserPage.getWindow(jInitApplet);
            // With no window found, nothing is evaluated and the empty string is returned without
            // an alert.
            if (window != null) 
            {
                value = window.eval(mJSExpr);
                // JavaScript returned successfully, check return value
                if (value != null) 
                {
                    // The page signals a script failure by returning the marker text. trim lets a
                    // padded marker, such as one ending in a newline, match too, and the caller
                    // gets an empty string rather than the marker.
                    if (value.toString().trim().equals("ORACLE_FORMS_JS_ERROR")) 
                    {
						mDispatcher.showAlert(msgGenerator.getMessage("FRM-92190"),null,false);
						returnValue = "";
                    } 
                    else 
                    {
                        returnValue = value.toString();
                    }
                }
                else
                {
		            returnValue = "";
                }     
            }
		} 
		catch (JSException e) 
		{
            jsException = e;
            if (jsException.getMessage() != null) 
            {
                // The alert is chosen by the exception text. Only the invisible-control case
                // reports FRM-92192 naming mTarget. Every other JSException, including one with no
                // message, reports FRM-92190, and returnValue stays empty.
                if (jsException.getMessage().trim().indexOf("Failure to evaluate") != -1) 
                {
					mDispatcher.showAlert(msgGenerator.getMessage("FRM-92190"),null,false);
                } 
                else if (jsException.getMessage().trim().indexOf(
                            "Can't move focus to the control because it is invisible") != -1) 
                {
					mDispatcher.showAlert(msgGenerator.getMessage("FRM-92192", mTarget),null,false);	
                } 
                else 
                {
                    // alert the user
					mDispatcher.showAlert(msgGenerator.getMessage("FRM-92190"),null,false);		
                }
            } 
            else 
            {
                // alert the user
                mDispatcher.showAlert(msgGenerator.getMessage("FRM-92190"),null,false);		
            }
        }
		
		return returnValue;
	}
}
