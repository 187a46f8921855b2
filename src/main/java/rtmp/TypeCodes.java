/*
 * Maps exact Java classes to integer type codes through a table that is built once when the class
 * loads. typeIdOf is a plain lookup into that table.
 */
package rtmp;

import com.stream.io.ByteBuffer2;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.AmfUndefined;
import com.stream.client.types.ArrayCollection;
import com.stream.client.types.MixedArray;
import com.stream.client.types.ObjectProxy;
import java.util.HashMap;
import java.util.Map;

public final class TypeCodes
{
	private static final Map<Class, Integer> TYPE_IDS = createTypeIds();

	public static final Integer typeIdOf(Class clazz)
	{
		// The lookup is by exact Class, so a subclass or an unlisted class returns null rather
		// than a parent's code, and callers must handle null.
		return TYPE_IDS.get(clazz);
	}

	private static final Map<Class, Integer> createTypeIds()
	{
		// A capacity of 64 holds the 22 entries without rehashing. The map is private and is only
		// read after this method returns.
		final Map<Class, Integer> types = new HashMap<Class, Integer>(64);
		types.put(Boolean.class, Integer.valueOf(1));
		types.put(Byte.class, Integer.valueOf(2));
		types.put(Short.class, Integer.valueOf(3));
		types.put(Integer.class, Integer.valueOf(4));
		types.put(Long.class, Integer.valueOf(5));
		// Number, Float and Double share one code, so the code alone does not tell them apart.
		types.put(Number.class, Integer.valueOf(7));
		types.put(Float.class, Integer.valueOf(7));
		types.put(Double.class, Integer.valueOf(7));
		types.put(String.class, Integer.valueOf(6));
		types.put(boolean[].class, Integer.valueOf(11));
		types.put(byte[].class, Integer.valueOf(12));
		types.put(short[].class, Integer.valueOf(13));
		types.put(int[].class, Integer.valueOf(14));
		types.put(long[].class, Integer.valueOf(15));
		types.put(float[].class, Integer.valueOf(16));
		types.put(double[].class, Integer.valueOf(17));
		types.put(AmfUndefined.class, Integer.valueOf(20));
		types.put(ByteBuffer2.class, Integer.valueOf(21));
		types.put(AmfString.class, Integer.valueOf(100));
		types.put(MixedArray.class, Integer.valueOf(101));
		types.put(ArrayCollection.class, Integer.valueOf(200));
		types.put(ObjectProxy.class, Integer.valueOf(201));
		return types;
	}
}
