package oracle.ewt.event;

import java.util.EventListener;

/**
 * Stand-in for the EWT toolkit's AnyEventListener, the listener type for any event of a
 * lightweight component. The Forms client only registers and removes such listeners.
 */
public interface AnyEventListener extends EventListener
{
}
