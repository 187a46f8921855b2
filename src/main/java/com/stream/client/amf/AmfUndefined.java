/*
 * Shared marker for an undefined value; every AmfUndefined equals every other and all hash to 0,
 * matching that equality.
 */
package com.stream.client.amf;

public final class AmfUndefined
{
	public static final AmfUndefined INSTANCE = new AmfUndefined();
	
	private AmfUndefined() {}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		if (obj == this) return true;
		return obj instanceof AmfUndefined;
	}
	
	@Override
	public final int hashCode()
	{
		return 0;
	}
	
	@Override
	public String toString()
	{
		return "undefined";
	}
}
