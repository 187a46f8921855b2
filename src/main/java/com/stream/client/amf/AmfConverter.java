/*
 * Maps type names to Externalizable instances and back, and wraps or unwraps objects as
 * ClassObject.
 */
package com.stream.client.amf;

import java.io.Externalizable;

public interface AmfConverter
{
	public Externalizable createExternalizable(String type);
	
	public String externalizableName(Externalizable source);
	
	public Object unwrapObject(ClassObject source);
	
	public ClassObject wrapObject(Object source);
}
