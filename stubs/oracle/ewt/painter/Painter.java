package oracle.ewt.painter;

/**
 * Stand-in for the EWT toolkit's Painter, the type of a component's fill. The Forms client only
 * hands painters on.
 */
public interface Painter
{
}
