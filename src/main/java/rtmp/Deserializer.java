/*
 * Decodes AMF0 values from a DataInput: readValue dispatches on a type marker and recurses through
 * readTypedValue for nested properties and array elements. Containers, dates, XML strings, record
 * sets and typed objects are registered in the shared ReferenceTable, so a later reference marker
 * read by readReference can resolve to them. Record sets and typed objects go in as a placeholder,
 * are filled, are optionally unwrapped by the AmfConverter, and are then stored back at the same
 * index.
 */
package rtmp;

import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.AmfUndefined;
import com.stream.client.amf.AmfUnknownType;
import com.stream.client.amf.ClassObject;
import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads AMF values from a data input, registering complex values in the
 * reference table so that later references can be resolved.
 */
public final class Deserializer
{
	// Reads a reference to a previously read value
	public static ObjectReference readReference(DataInput in, ReferenceTable table)
		throws IOException
	{
		// The index is an unsigned 16-bit value (0 to 65535) taken from the next two bytes.
		// Resolving it against the table is left to ObjectReference.
		return new ObjectReference(in.readUnsignedShort(), table);
	}

	/**
	 * Replaces value.properties with a fresh insertion-ordered map filled by readProperties, and
	 * returns the same object.
	 */
	public static ClassObject readObjectBody(DataInput in, ClassObject value, ReferenceTable table, AmfConverter converter)
		throws IOException
	{
		value.properties = readProperties(in, new LinkedHashMap<String, Object>(), table, converter);
		return value;
	}

	// Extracts boolean. 1=true; anything else=false;
	public static Boolean readBoolean(DataInput in)
		throws IOException
	{
		return in.readByte() == 1 ? Boolean.TRUE : Boolean.FALSE;
	}

	// Reads a value of the given type. Record sets and typed objects are
	// unwrapped if a converter is given.
	public static Object readValue(DataInput in, int type, ReferenceTable table, AmfConverter converter)
		throws IOException
	{
		// Stays null for markers 4, 5 and 13, which read no payload.
		Object value = null;

		switch (type)
		{
			case 0: // number
			{
				value = readNumber(in);
				break;
			}
			case 1: // boolean
			{
				value = readBoolean(in);
				break;
			}
			case 2: // string
			{
				value = readString(in, false);
				break;
			}
			case 3: // object
			{
				Map<String, Object> object = new LinkedHashMap<String, Object>(16);
				// The map is registered before its properties are read, so a nested reference can
				// point back to the object that contains it.
				table.add(0, object);
				value = readProperties(in, object, table, converter);
				break;
			}
			case 4: case 5: case 13: break;
			case 6: {value = AmfUndefined.INSTANCE; break;}

			// Reference to a value that has been read before
			case 7: {value = readReference(in, table).resolve(); break;}
			case 8: // ECMA array
			{
				Map<String, Object> object = new LinkedHashMap<String, Object>(16);
				table.add(0, object);
				value = readEcmaArray(in, object, table, converter);
				break;
			}
			case 10: // strict array
			{
				List<Object> strictArray = new ArrayList<Object>(16);
				table.add(0, strictArray);
				value = readStrictArray(in, strictArray, table, converter);
				break;
			}
			// Dates are registered only after they are decoded, since they hold no nested values.
			case 11: {value = readDate(in); table.add(0, value); break;}
			case 12: {value = readString(in, true); break;}
			case 14: // record set
			{
				// unwrap object if converter is specified
				ClassObject object = new ClassObject("RecordSet");
				// add returns the slot index. store later writes the unwrapped result into that
				// slot, so later references resolve to what the caller receives rather than to the
				// raw ClassObject.
				int index = table.add(0, object);
				object = readObjectBody(in, object, table, converter);
				value = object;
				if (converter != null)
					value = converter.unwrapObject(object);
				table.store(0, index, value);
				break;
			}
			case 15: {value = readXmlString(in);table.add(0, value); break;}
			case 16: // typed object
			{
				// unwrap object if converter is specified
				ClassObject object = new ClassObject();
				// Same placeholder, fill, unwrap and store sequence as for the record set.
				int index = table.add(0, object);
				object = readTypedObject(in, object, table, converter);
				value = object;
				if (converter != null)
					value = converter.unwrapObject(object);
				table.store(0, index, value);
				break;
			}
			// Marker 17 hands the rest of the value to AmfReader, with the same table and
			// converter.
			case 17: {value = AmfReader.readValue(in, table, converter); break;}
			// An unknown marker reads no payload and returns an AmfUnknownType carrying the
			// marker, so the input is left just after the marker byte.
			default: {value = new AmfUnknownType(type); break;}
		}

		return value;
	}

	/**
	 * Reads a type marker followed by the value of that type.
	 */
	public static Object readTypedValue(DataInput in, ReferenceTable table, AmfConverter converter)
		throws IOException
	{
		// readByte returns a signed byte, so markers 128 to 255 arrive as negative ints and fall
		// to the default case.
		return readValue(in, in.readByte(), table, converter);
	}

	public static String readString(DataInput in, boolean isLongString)
		throws IOException
	{
		// A short string carries an unsigned big-endian 16-bit length (0 to 65535). A long string
		// carries a signed 32-bit length, and a negative value makes readModifiedUtf throw an
		// IOException.
		int length = isLongString ? in.readInt() : ((((in.readByte() & 0xff) << 8) + ((in.readByte() & 0xff) << 0)));
		return length == 0 ? "" : ModifiedUtf8Codec.readModifiedUtf(in, length);
	}

	public static List<Object> readStrictArray(DataInput in, List<Object> strictArray, ReferenceTable table, AmfConverter converter)
		throws IOException
	{
		// A zero or negative count gives an empty list. Each element carries its own type marker.
		int length = in.readInt();
		for (int n = 0; n < length; n += 1)
			strictArray.add(readTypedValue(in, table, converter));
		return strictArray;
	}

	public static Map<String, Object> readEcmaArray(DataInput in, Map<String, Object> mixedArray, ReferenceTable table, AmfConverter converter)
		throws IOException
	{
		in.readInt(); // Array length; ignored, the properties end with an empty key
		return readProperties(in, mixedArray, table, converter);
	}

	public static ClassObject readTypedObject(DataInput in, ClassObject mixedObject, ReferenceTable table, AmfConverter converter)
		throws IOException
	{
		// The class name is read as a short string. Properties go into the object's existing map,
		// not into a new one as in readObjectBody.
		mixedObject.className = readShortString(in);
		readProperties(in, mixedObject.properties, table, converter);
		return mixedObject;
	}

	public static Number readNumber(DataInput in)
		throws IOException
	{
		double d0 = in.readDouble();
		// Integral values strictly between Integer.MIN_VALUE and Integer.MAX_VALUE become Integer,
		// other integral values become Long, and the rest become Double. For example, 3.0 gives
		// Integer 3, 3.5 gives Double 3.5 and 5.0E9 gives Long. NaN, the infinities and values
		// beyond the long range stay Double, because Math.round saturates or returns 0 and does
		// not compare equal to them.
		return d0 != Math.round(d0) ? Double.valueOf(d0) : d0 > Integer.MIN_VALUE && d0 < Integer.MAX_VALUE ? (Number)Integer.valueOf((int)d0) : Long.valueOf((long)d0);
	}

	public static Map<String, Object> readProperties(DataInput in, Map<String, Object> properties, ReferenceTable table, AmfConverter converter)
		throws IOException
	{
		while (true)
		{
			// An empty key ends the property list. A repeated key overwrites the earlier value,
			// and in an insertion-ordered map it keeps its first position.
			String key = readShortString(in);
			if (key.length() == 0)
			{
				in.readByte(); // Read and assume typeEnd
				break;
			}
			else
				properties.put(key, readTypedValue(in, table, converter));
		}
		return properties;
	}

	public static Date readDate(DataInput in)
		throws IOException
	{
		// The millisecond count is truncated toward zero before the Date is built.
		long d0 = (long)in.readDouble();
		in.readShort(); // Time zone; ignored
		return new Date(d0);
	}

	public static String readShortString(DataInput in)
		throws IOException
	{
		return readString(in, false);
	}

	public static AmfString readXmlString(DataInput in)
		throws IOException
	{
		return new AmfString(readString(in, true));
	}
}
