package oracle.ewt.textWrapper;

/**
 * Stand-in for the EWT toolkit's TextWrapper, the line wrapping strategy of a text area. The Forms
 * client only hands wrappers on.
 */
public interface TextWrapper
{
}
