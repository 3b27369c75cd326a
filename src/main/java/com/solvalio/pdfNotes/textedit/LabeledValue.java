/*
 * Pairs a non-null value with a display label, an optional key and an optional tag, and has no
 * setters. Equality depends on the value alone, and toString returns the label, so components that
 * render items through toString show the label.
 */
package com.solvalio.pdfNotes.textedit;

/**
 * A value with a label.  For example, you could have a value of MyEnum.VAL
 * with a label of "My Label".
 */
public class LabeledValue
{
	/**
	 * The key associated with the value.
	 */
	private String key;
	
	/**
	 * Some kind of tag. The tag is ignored by equals.
	 */
	private String tag;
	
	/**
	 * The value.  The value cannot be null.
	 */
	private Object value;
	
	/**
	 * The label associated with the value.
	 */
	private String label;
	
	/**
	 * Constructs a labeled value.
	 * @param value the value
	 * @param label the label for the value
	 * @param key the key, ignored by equals
	 * @param tag some tag, ignored by equals
	 */
	public LabeledValue(Object value, String label, String key, String tag)
	{
		// Rejecting null here keeps equals from throwing, because equals calls value.equals
		// without a null check.
		if (value == null)
			throw new IllegalArgumentException("null value not permitted");
		
		this.value = value;
		this.label = label;
		this.key = key;
		this.tag = tag;
	}
	
	/**
	 * Returns the key for the value.  The key may be null.
	 * @return the key for the value
	 */
	public String getKey()
	{
		return key;
	}
	
	/**
	 * Returns the tag for the value.  The tag may be null.
	 * @return the tag for the value
	 */
	public String getTag()
	{
		return tag;
	}
	
	/**
	 * Returns the value.
	 * @return the value
	 */
	public Object getValue()
	{
		return value;
	}
	
	/**
	 * Returns the label.
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}
	
	public boolean equals(Object o)
	{
		// The label is ignored as well: a value "A" labelled "x" equals a value "A" labelled "y".
		if (o instanceof LabeledValue)
		{
			return value.equals(((LabeledValue)o).value);
		}
		
		return false;
	}
	
	public int hashCode()
	{
		return value.hashCode();
	}
	
	/**
	 * Returns the label as the string representation.
	 */
	public String toString()
	{
		// Returns null when the label was null.
		return label;
	}
}
