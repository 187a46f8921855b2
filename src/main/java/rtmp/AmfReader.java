/*
 * Turns AMF3-encoded bytes from a DataInput into Java values. readValue takes the type byte, and
 * readTypedValue sends it to one reader per kind. Containers and objects call back into readValue
 * for each element, so nested values are read depth-first. All readers share one ReferenceTable. A
 * header whose low bit is 0 is an index to an entry read earlier. A low bit of 1 means the value
 * follows inline and is appended to the table, so entries must be added in the same order
 * AmfWriter wrote them.
 */
package rtmp;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.stream.io.ByteBuffer2;
import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.AmfUndefined;
import com.stream.client.amf.AmfUnknownType;
import com.stream.client.amf.ClassObject;
import com.stream.client.types.ArrayCollection;
import com.stream.client.types.MixedArray;
import com.stream.client.types.ObjectProxy;

/**
 * Decodes AMF3 values from a data input, using a reference table for
 * previously read strings, objects and class definitions.
 */

public final class AmfReader {

	/**
	 * Whole-valued doubles come back as Long and all others as Double, so callers must accept
	 * either Number subtype: 3.0 yields Long 3, while 2.5 yields Double 2.5.
	 */
	public static Number readNumber(DataInput in) throws IOException {
		double v = in.readDouble();

		if (v == Math.round(v)) {
			return Long.valueOf((long) v);
		} else {
			return Double.valueOf(v);
		}
	}

	/**
	 * Marker 7, unlisted codes and a second 17 all fall through to AmfUnknownType, which only
	 * holds the code and reads no further bytes.
	 */
	public static Object readTypedValue(DataInput in, int objType, ReferenceTable references, AmfConverter amf0Settings) throws IOException {
		switch (objType) {
		case 0:
			return AmfUndefined.INSTANCE;
		case 1:
			return null;
		case 2:
			return Boolean.FALSE;
		case 3:
			return Boolean.TRUE;
		case 4:
			return Integer.valueOf(readUInt29(in));
		case 6:
			return readString(in, references);
		case 5:
			return readNumber(in);
		case 8:
			return readDate(in, references);
		case 11:
			return readStringObject(in, references);
		case 10:
			return readTypedObject(in, references, amf0Settings);
		case 9:
			return readArray(in, references, amf0Settings);
		case 12:
			return readByteArray(in, references);
		}

		return new AmfUnknownType(objType);
	}

	public static Object readValue(DataInput in, ReferenceTable references, AmfConverter amf0Settings) throws IOException {
		// a leading 17 marker is followed by the actual type
		int type = in.readByte();

		// Only one 17 is skipped; the byte after it is always used as the type.
		if (type == 17) {
			type = in.readByte();
		}

		return readTypedValue(in, type, references, amf0Settings);
	}

	// Read an object.
	public static Object readObject(DataInput in, ClassObject classDef, ReferenceTable references, AmfConverter amf0Settings) throws IOException {
		// read sealed members
		ClassObject obj = new ClassObject(classDef.className);
		// The slot is reserved before any member is read, so later indexes line up with the
		// writer's. A member that refers back to this object while it is still being read gets
		// obj; the store below replaces it with the final result.
		int refPos = references.add(1, obj);
		// "__dynamic__" is a flag that readTypedObject plants in the definition, not a member, so
		// it is skipped when reading sealed values.
		boolean isDynamic = classDef.properties.containsKey("__dynamic__");

		Map<String, Object> dstProperties = new LinkedHashMap<String, Object>();

		for (String src : classDef.properties.keySet()) {
			if ("__dynamic__".equals(src))
				continue;
			Object value = readValue(in, references, amf0Settings);

			dstProperties.put(src, value);
		}

		// handle dynamic entries
		if (isDynamic) {
			// Dynamic members are name/value pairs ended by an empty name; one whose name matches
			// a sealed member overwrites that value.
			for (;;) {
				String key = readString(in, references);

				if ("".equals(key)) {
					break;
				}

				Object value = readValue(in, references, amf0Settings);

				dstProperties.put(key, value);
			}
		}

		Object result;
		// An empty class name marks an anonymous object, which is returned as the plain map; named
		// objects are unwrapped by amf0Settings when one is given.
		if (obj.className.length() == 0) {
			result = dstProperties;

			references.store(1, refPos, result);
		} else {
			obj.properties = dstProperties;
			if (amf0Settings == null) {
				result = obj;
			} else {
				result = amf0Settings.unwrapObject(obj);
			}

			references.store(1, refPos, result);
		}

		return result;
	}

	// Read a string.
	public static String readString(DataInput in, ReferenceTable strings) throws IOException {
		String result;

		int len = readUInt29(in);

		// The low bit selects inline (1) or reference (0), and the rest is a length or an index:
		// 0x07 means 3 bytes of text, 0x04 means entry 2. Header 1 is the empty string, which is
		// never indexed.
		if (len == 1) {
			return "";
		} else if ((len & 1) == 0) {
			return (String) strings.get(2, len >> 1);
		} else {
			len = (len >> 1);

			result = ModifiedUtf8Codec.readModifiedUtf(in, len);

			strings.add(2, result);
			return result;
		}
	}

	public static List<Object> fillList(List<Object> data, int len, DataInput in, ReferenceTable references, AmfConverter amf0Settings) throws IOException {
		for (int i = 0; i < len; i++) {
			Object value = readValue(in, references, amf0Settings);

			data.add(value);
		}

		return data;
	}

	/**
	 * The first key must already be read and non-empty, which readArray checks; each pass reads
	 * that key's value and then the next key, stopping at an empty key.
	 */
	public static Map<String, Object> fillMap(Map<String, Object> data, String key, DataInput in, ReferenceTable references, AmfConverter amf0Settings) throws IOException {
		do {
			Object value = readValue(in, references, amf0Settings);
			data.put(key, value);

			key = readString(in, references);
		} while (!"".equals(key));

		return data;
	}

	// Read a string object.
	public static AmfString readStringObject(DataInput in, ReferenceTable objects) throws IOException {
		AmfString result = null;

		int len = readUInt29(in);

		// Same header scheme as readString, but string objects are indexed under 1 with objects,
		// and the empty case is a fresh AmfString that is not indexed.
		if (len == 1) {
			result = new AmfString("");

			return result;
		} else if ((len & 1) == 0) {
			return (AmfString) objects.get(1, len >> 1);
		}

		result = new AmfString(ModifiedUtf8Codec.readModifiedUtf(in, len >> 1));
		objects.add(1, result);

		return result;
	}

	// Read an unsigned-int-29 (UINT29).
	public static Integer readUInt29(DataInput in) throws IOException {
		// While the high bit is set, up to three bytes each contribute 7 bits; a fourth byte, if
		// reached, contributes all 8, giving 29 bits.
		int b = in.readByte() & 0xFF;
		int result = 0;
		int i = 0;

		while (((b & 0x80) != 0) && (i < 3)) {
			result <<= 7;
			result |= b & 0x7F;

			b = in.readByte() & 0xFF;
			i++;
		}

		// Example: 0x81 0x48 gives (1 << 7) | 0x48 = 200 after one pass of the loop.
		if (i < 3) {
			result <<= 7;
			result |= b;
		} else {
			result <<= 8;
			result |= b;

			// In the four-byte form bit 28 is the sign and is extended: 0xFF 0xFF 0xFF 0xFF builds
			// 0x1FFFFFFF, which becomes -1.
			if ((result & 0x10000000) != 0) {
				result |= 0xe0000000;
			}
		}

		return Integer.valueOf(result);
	}

	public static Object readArray(DataInput in, ReferenceTable references, AmfConverter amf0Settings) throws IOException {
		Object result;

		int len = readUInt29(in);

		if ((len & 1) == 0)
			return references.get(1, len >> 1);

		len = (len >> 1);

		// The first key decides the shape. An empty key means a list of len items. A non-empty key
		// with len 0 means a map. Otherwise the result is a MixedArray, with its pairs read before
		// its dense values.
		String key = readString(in, references);

		if ("".equals(key)) {
			List<Object> data = new ArrayList<Object>();

			// Each container is indexed before its elements are read, keeping the table order that
			// nested references rely on.
			references.add(1, data);

			result = fillList(data, len, in, references, amf0Settings);
		} else if (len == 0) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();

			references.add(1, data);

			result = fillMap(data, key, in, references, amf0Settings);
		} else {
			MixedArray data = new MixedArray(new LinkedHashMap<String, Object>(), new ArrayList<Object>());

			result = data;

			references.add(1, result);

			fillMap(data.associative, key, in, references, amf0Settings);
			fillList(data.dense, len, in, references, amf0Settings);
		}

		return result;
	}

	// Read a typed object.
	public static Object readTypedObject(DataInput in, ReferenceTable references, AmfConverter amf0Settings) throws IOException {
		Object result;

		int len = readUInt29(in);

		// After the reference bit, the next bit 0 means a traits reference. Otherwise the next bit
		// selects externalizable, then comes the dynamic flag, and the remaining bits count sealed
		// names. Example: 0x0B shifts to 5, 2 and 1, giving dynamic inline traits with no sealed
		// names.
		if ((len & 1) == 0) {
			result = references.get(1, len >> 1);
		} else {

			len = (len >> 1);

			ClassObject classDef;

			if ((len & 1) == 0) {
				classDef = (ClassObject) references.get(3, len >> 1);
				result = readObject(in, classDef, references, amf0Settings);
			} else {
				len = (len >> 1);

				if ((len & 1) == 0) {
					len = (len >> 1); // read attributes
					boolean typedDynamic = (len & 1) != 0;
					len = len >> 1;

					// Names map to a "<>" placeholder, keeping only their order; the definition is
					// indexed under 3 so later objects can refer to it.
					String typedClassName = readString(in, references);

					Map<String, Object> typedProperties = new LinkedHashMap<String, Object>();

					for (int k = 0; k < len; k++) {
						String key = readString(in, references);

						typedProperties.put(key, "<>");
					}

					if (typedDynamic) {
						typedProperties.put("__dynamic__", "<>");
					}

					classDef = new ClassObject(typedClassName, typedProperties);

					references.add(3, classDef);

					result = readObject(in, classDef, references, amf0Settings);
				} else {
					// Externalizable traits carry only a class name, yet are still indexed under 3
					// so traits indexes keep matching the writer's count.
					String className = readString(in, references);

					classDef = new ClassObject(className);

					references.add(3, classDef);

					// The wrapper is indexed before its single nested value is read; that value is
					// cast to Collection here and to Map for ObjectProxy.
					if ("flex.messaging.io.ArrayCollection".equals(className)) {
						ArrayCollection col = new ArrayCollection();

						references.add(1, col);

						Collection<?> source = (Collection<?>) readValue(in, references, amf0Settings);

						col.source.addAll(source);

						result = col;
					} else if ("flex.messaging.io.ObjectProxy".equals(className)) {
						ObjectProxy obj = new ObjectProxy();

						references.add(1, obj);

						Map<String, Object> src = (Map<String, Object>) readValue(in, references, amf0Settings);

						obj.source.putAll(src);

						result = obj;
					} else {
						// When amf0Settings is null or supplies no instance, the result is null
						// and no body is read. ObjectDataInput needs the DataInput to also be an
						// InputStream, or the cast throws.
						Externalizable exObj = amf0Settings == null ? null : amf0Settings.createExternalizable(className);

						if (exObj != null) {
							references.add(1, exObj);

							try {
								exObj.readExternal(new ObjectDataInput((InputStream) in, references, amf0Settings));
							} catch (ClassNotFoundException e) {
								throw new IOException(e.getMessage());
							}
						}

						result = exObj;
					}
				}
			}
		}

		return result;
	}

	// Read a date.
	public static Date readDate(DataInput in, ReferenceTable dates) throws IOException {
		Date result;

		int v = readUInt29(in);

		// Only the low bit is tested; an inline date is a double number of milliseconds since the
		// epoch, truncated to long.
		if ((v & 1) == 0) {
			result = (Date) dates.get(1, v >> 1);
		} else {
			result = new Date((long) in.readDouble());
			dates.add(1, result);
		}

		return result;
	}

	// Read a byte array
	public static ByteBuffer2 readByteArray(DataInput in, ReferenceTable objects) throws IOException {
		ByteBuffer2 result;

		int len = readUInt29(in);

		if ((len & 1) == 0) {
			result = (ByteBuffer2) objects.get(1, len >> 1);
		} else {
			len = (len >> 1);
			byte[] byteArray = readBytes(in, len);

			result = new ByteBuffer2(byteArray);
			objects.add(1, result);
		}

		return result;
	}

	// Reads len bytes in chunks so the buffer only grows as data actually arrives.
	private static byte[] readBytes(DataInput in, int len) throws IOException {
		// A negative length can come from sign extension: a header decoding to -1 is odd, shifts
		// to -1, and is rejected here.
		if (len < 0) {
			throw new IOException("Invalid byte array length: " + len);
		}
		byte[] chunk = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		// If the declared length exceeds the data, readFully throws EOFException, so memory grows
		// only with bytes actually received.
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}
}
