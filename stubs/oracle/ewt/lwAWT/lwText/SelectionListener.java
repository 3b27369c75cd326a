package oracle.ewt.lwAWT.lwText;

import java.util.EventListener;

/**
 * Stand-in for the EWT toolkit's text SelectionListener. The Forms client only registers and
 * removes such listeners.
 */
public interface SelectionListener extends EventListener
{
}
