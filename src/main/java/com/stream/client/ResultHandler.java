/*
 * Callback receiving either a result object or a status map.
 */
package com.stream.client;

import java.util.Map;

public interface ResultHandler
{
	public void onResult(Object obj);
	
	public void onStatus(Map<String, Object> info);
}
