/*
 * Provides two AMF version constants whose toString gives the name; the private constructor stops
 * other classes creating more.
 */
package com.stream.client;

import java.io.Serializable;

public final class AmfVersion implements Serializable
{
	public static final AmfVersion VERSION_0 = new AmfVersion("AMF0");
	public static final AmfVersion VERSION_3 = new AmfVersion("AMF3");
	
	private final String name;
	
	private AmfVersion(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
