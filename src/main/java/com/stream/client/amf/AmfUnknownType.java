/*
 * Holds an integer type code; toString shows 17 as "UnknownType [17]".
 */
package com.stream.client.amf;

public final class AmfUnknownType
{
	public final int type;
	
	public AmfUnknownType(int type)
	{
		this.type = type;
	}
	
	@Override
	public String toString()
	{
		return "UnknownType [" + type + "]";
	}
}
