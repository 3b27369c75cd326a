/*
 * Shows an undecorated modal dialog on the applet frame from its own thread, holding the user
 * interface while a JSHandler evaluates JavaScript. setVisible(true) blocks until JSHandler hides
 * the dialog. The thread then reads the value JSHandler stored on the dispatcher and delivers it
 * in message 553.
 */
package oracle.forms.engine;

import oracle.ewt.lwAWT.BufferedDialog;

class JSInvisibleDialog extends Thread 
{
    
    //---------------------------------------------------------------------------------------------
    
    Runform         		mDispatcher;
    BufferedDialog  		mDialog = null;
    
    //---------------------------------------------------------------------------------------------
    
    JSInvisibleDialog(Runform dispatcher)
    {
        // Built modal (third argument true), which is what makes run block.
        mDispatcher        = dispatcher;
		
        // creates a modal dialog on the Main frame
        mDialog = new BufferedDialog(mDispatcher.getApplet().getFrame(),"Executing Javascript...",true);
    }
    
    //---------------------------------------------------------------------------------------------
    
	public void run() 
	{
        mDialog.setUndecorated(true);
        
        // makes the modal dialog visible. So, the thread will wait till another thread
        // hides it with setVisible(false);
        mDialog.setVisible(true);
        
        sendJavascriptDoneMsg();
    }
	
    //---------------------------------------------------------------------------------------------
    
    private void sendJavascriptDoneMsg()
    {
        Message 	msg = null;
        msg = Message.newMessage(mDispatcher,553,Boolean.TRUE);
        msg.add(554,mDispatcher.getJavaScriptReturnValue());
        // Clears the shared slot after copying it into the message, so no stale value remains once
        // it has been delivered.
        mDispatcher.setJavaScriptReturnValue("");
        mDispatcher.onMessage(msg,0);
    }
	
    //---------------------------------------------------------------------------------------------
	
	public BufferedDialog getDialog()
	{
			return mDialog;
	}
	
    //---------------------------------------------------------------------------------------------
	
}
