package com.stream.client.amf;

import rtmp.DeepEquals;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassObject implements Serializable
{
	public String className = null;
	public Map<String, Object> properties = null;
	
	public ClassObject() {
		this("Unknown Class");
	}
	
	/**
	 * Create a ClassObject instance representing simple ActionScript class
	 * instance with specified name and no properties.
	 * 
	 * @param className class name, must not be null
	 */
	public ClassObject(String className) {
		this(className, new LinkedHashMap<String, Object>(16));
	}
	
	public ClassObject(String className, Map<String, Object> properties)
	{
		if (className == null) throw new IllegalArgumentException("Parameter 'className' is null");
		
		this.className = className;
		// The given map is copied into a LinkedHashMap, keeping its order.
		this.properties = new LinkedHashMap<String, Object>(properties);
	}

	public ClassObject(Map<String, Object> properties)
	{
		/**
		 * If no class name is specified empty String is used for type name
		 */
		this.className = "";
		this.properties = new LinkedHashMap<String, Object>(properties);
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
			else if (obj instanceof ClassObject)
			{
				// Compares both objects' content, className and properties included.
				out = DeepEquals.deepEquals(this, (ClassObject) obj);
			}
		}
		
		return out;
	}
	
	@Override
	public int hashCode()
	{
		// Sums the className and properties hashes; properties may be null since the field is
		// public.
		int out = className.hashCode();
		
		out += (properties == null ? 0 : properties.hashCode());
		
		return out;
	}
	
	@Override
	public String toString()
	{
		return "ClassObject [" + className + "]";
	}
}
