/*
 * Wraps a string; equals, hashCode and toString all use that value, compared case-sensitively.
 */
package com.stream.client.amf;

public final class AmfString
{
	public final String value;
	
	public AmfString(String value) {
		// Null becomes empty so value is never null for equals and hashCode.
		this.value = (value == null ? "" : value);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean out = false;
		
		if (obj != null)
		{
			if (obj == this)
			{
				out = true;
			}
			else if (obj instanceof AmfString)
			{
				out = this.value.equals(((AmfString) obj).value);
			}
		}
		
		return out;
	}
	
	@Override
	public final int hashCode()
	{
		return this.value.hashCode();
	}
	
	@Override
	public String toString()
	{
		return this.value;
	}
}
