/*
 * Stores value under key unless the current entry's runtime class is exactly clazz. A missing or
 * null entry is replaced, and so is an instance of a subclass.
 */
package rtmp;

import java.util.Map;

public final class MapUtils
{
	public static void putUnlessSameType(Map<String, Object> map, String key, Class clazz, Object value)
	{
		final Object object = map.get(key);

		if (object == null || !(object.getClass().equals(clazz)))
			map.put(key, value);
	}
}
