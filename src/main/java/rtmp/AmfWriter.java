/*
 * Encodes Java values as AMF3 onto a DataOutput, mirroring AmfReader's layout. writeRootValue and
 * writeValueWithMarker may prefix 0x11. writeValueTyped then chooses a marker from
 * TypeCodes.typeIdOf or the runtime type, and hands off to one writer per kind. Containers and
 * objects call back into writeValueTyped for each element. All writers share one ReferenceTable: a
 * value already present goes out as its index shifted left with low bit 0, otherwise it is
 * appended and written inline with low bit 1, so the reader's tables fill in the same order.
 */
package rtmp;

import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.stream.io.ByteBuffer2;
import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.ClassObject;
import com.stream.client.types.ArrayCollection;
import com.stream.client.types.MixedArray;
import com.stream.client.types.ObjectProxy;

public final class AmfWriter {
	public static void writeNull(DataOutput out) throws IOException {
		// Byte 1 serves as the null marker, the header of an empty inline string, and the end of
		// an associative section, which the reader sees as an empty key.
		out.write(1);
	}

	// Write an unsigned-int-29 (UINT29).
	public static void writeUInt29(DataOutput out, int v) throws IOException {

		// Negative values always take four bytes, the last carrying eight bits. -1 becomes 0xFF
		// 0xFF 0xFF 0xFF, which AmfReader.readUInt29 sign-extends back to -1.
		if (v < 0) {
			// just full 4 bytes
			out.write((byte) (0x80 | ((v >> 22) & 0xFF)));
			out.write((byte) (0x80 | ((v >> 15) & 0x7F)));
			out.write((byte) (0x80 | ((v >> 8) & 0x7F)));
			out.write((byte) (0xFF & v));
		} else if (v <= 0x7F) { // 7bit
			out.write((byte) (v & 0x7F));
		} else if (v <= 0x3FFF) { // 14bit
			// Example: 200 becomes 0x81 0x48; the high bit on the first byte tells the reader that
			// another byte follows.
			out.write((byte) (0x80 | ((v >> 7) & 0x7F)));
			out.write((byte) (v & 0x7F));
		} else if (v <= 0x1FFFFF) { // 21bit
			out.write((byte) (0x80 | ((v >> 14) & 0x7F)));
			out.write((byte) (0x80 | ((v >> 7) & 0x7F)));
			out.write((byte) (v & 0x7F));
		} else { // 29bit
			// Three 7-bit groups plus a full low byte match the reader's fourth-byte rule:
			// 0x200000 becomes 0x80 0xC0 0x80 0x00.
			out.write((byte) (0x80 | ((v >> 22) & 0xFF)));
			out.write((byte) (0x80 | ((v >> 15) & 0x7F)));
			out.write((byte) (0x80 | ((v >> 8) & 0x7F)));
			out.write((byte) (0xFF & v));
		}
	}

	public static void writeByteArray(DataOutput out, ByteBuffer2 ba, ReferenceTable objects) throws IOException {
		// A buffer already indexed under 5 is written as its index; otherwise it is indexed, then
		// its length header and the bytes from offset follow.
		int i = objects.indexOf(5, ba);
		if (i >= 0) {
			writeUInt29(out, i << 1);
		} else {
			objects.add(5, ba);
			writeUInt29(out, (ba.length << 1) | 1);
			out.write(ba.data, ba.offset, ba.length);
		}
	}

	// Writes a string object; an empty string is written as the empty marker.
	public static void writeStringObject(DataOutput out, AmfString object, ReferenceTable objects) throws IOException {
		final String utf8Bytes = object.value;

		// The empty string goes out as header 1 and is not indexed, matching readStringObject,
		// which makes a fresh AmfString for it.
		if ("".equals(utf8Bytes)) {
			writeNull(out);

			return;
		}

		// String objects are indexed under 5 with other objects, while plain strings use 6, so the
		// two kinds count indexes separately.
		int i = objects.indexOf(5, utf8Bytes);

		if (i >= 0) {
			writeUInt29(out, i << 1);
		} else {
			objects.add(5, utf8Bytes);

			// The header carries the modified-UTF-8 byte count, not the char count, because the
			// reader consumes exactly that many bytes.
			writeUInt29(out, (ModifiedUtf8Codec.modifiedUtfLength(utf8Bytes) << 1) | 1);

			ModifiedUtf8Codec.writeModifiedUtf(out, utf8Bytes);
		}
	}

	public static void writeMixedArray(DataOutput out, MixedArray mixedArray, boolean outputPacketAmf3, ReferenceTable objects, AmfConverter amf0Settings) throws IOException {
		int p = objects.indexOf(5, mixedArray);

		if (p >= 0) {
			writeUInt29(out, p << 1);

			return;
		}

		objects.add(5, mixedArray);

		// A null dense part counts as zero and a null associative part writes no pairs; the
		// terminator is still emitted either way.
		int len = mixedArray.dense == null ? 0 : mixedArray.dense.size();

		writeUInt29(out, (len << 1) | 1);

		// Pairs precede dense values, the order readArray reads them in; with no pairs the
		// terminator comes first and readArray returns a List instead of a MixedArray.
		if (mixedArray.associative != null) {
			for (Entry<String, Object> it : mixedArray.associative.entrySet()) {
				final String key = it.getKey();

				writeString(out, key, objects);

				writeValueTyped(out, it.getValue(), outputPacketAmf3, true, objects, amf0Settings);
			}
		}

		// AMF spec: "to denote the end of the string-value pair type
		// 0x01 as the final byte"
		writeNull(out);

		if (mixedArray.dense != null) {
			for (Object it : mixedArray.dense) {
				writeValueTyped(out, it, outputPacketAmf3, true, objects, amf0Settings);
			}
		}
	}

	public static void writeArrayCollection(DataOutput out, ArrayCollection arrayCollection, boolean outputPacketAmf3, ReferenceTable objects, AmfConverter amf0Settings) throws IOException {
		int p = objects.indexOf(5, arrayCollection);

		if (p >= 0) {
			writeUInt29(out, p << 1);

			return;
		}

		objects.add(5, arrayCollection);

		// 15 is binary 1111: an inline object with inline externalizable traits, which the reader
		// resolves by class name to its ArrayCollection branch before reading one nested value.
		writeUInt29(out, 7 | (1 << 2) | (1 << 3)); // U29O-traits-ext

		writeString(out, "flex.messaging.io.ArrayCollection", objects);

		// The source is written with its own marker as a separate value, indexed after the
		// collection itself.
		writeValueTyped(out, arrayCollection.source, outputPacketAmf3, true, objects, amf0Settings);
	}

	public static void writeObjectProxy(DataOutput out, ObjectProxy objectProxy, boolean outputPacketAmf3, ReferenceTable objects, AmfConverter amf0Settings) throws IOException {
		int p = objects.indexOf(5, objectProxy);

		if (p >= 0) {
			writeUInt29(out, p << 1);

			return;
		}

		objects.add(5, objectProxy);

		// Same header as writeArrayCollection; the source map becomes the single nested value that
		// the reader's ObjectProxy branch copies from.
		writeUInt29(out, 7 | (1 << 2) | (1 << 3)); // U29O-traits-ext

		writeString(out, "flex.messaging.io.ObjectProxy", objects);

		writeValueTyped(out, objectProxy.source, outputPacketAmf3, true, objects, amf0Settings);
	}

	public static void writeDouble(DataOutput out, Number val) throws IOException {
		out.writeDouble(val.doubleValue());
	}

	public static void writeString(DataOutput out, String val, ReferenceTable objects) throws IOException {
		if ("".equals(val)) {
			writeNull(out);

			return;
		}

		int p = objects.indexOf(6, val);

		if (p >= 0) {
			writeUInt29(out, p << 1);
		} else {
			objects.add(6, val);

			writeUInt29(out, (ModifiedUtf8Codec.modifiedUtfLength(val) << 1) | 1);

			ModifiedUtf8Codec.writeModifiedUtf(out, val);
		}
	}

	public static void writeCollection(DataOutput out, Collection<Object> values, boolean outputPacketAmf3, ReferenceTable objects, AmfConverter amf0Settings) throws IOException {
		int p = objects.indexOf(5, values);

		if (p >= 0) {
			writeUInt29(out, p << 1);

			return;
		}

		objects.add(5, values);

		// Any Collection goes out as a dense array: the count with low bit 1, the empty-key
		// terminator so readArray takes its list branch, then the elements in iteration order.
		writeUInt29(out, (values.size() << 1) | 1);

		// empty assoc part
		writeNull(out);

		// written as packed array only
		for (Object val : values) {
			writeValueTyped(out, val, outputPacketAmf3, true, objects, amf0Settings);
		}
	}

	public static void writeDate(DataOutput out, Date val, ReferenceTable objects) throws IOException {
		int p = objects.indexOf(5, val);

		if (p >= 0) {
			writeUInt29(out, p << 1);
		} else {
			objects.add(5, val);

			// Header 1 is the bare inline flag; readDate ignores the other bits and reads the
			// millisecond double that follows.
			writeUInt29(out, 1);
			out.writeDouble((double) val.getTime());
		}
	}

	public static void writeMap(DataOutput out, Map<String, Object> valueMap, boolean outputPacketAmf3, ReferenceTable objects, AmfConverter amf0Settings) throws IOException {
		int p = objects.indexOf(5, valueMap);

		if (p >= 0) {
			writeUInt29(out, p << 1);

			return;
		}

		objects.add(5, valueMap);

		// Header 1 declares zero dense items, so readArray, finding a non-empty first key, builds
		// a map; the pairs end with the empty-key terminator.
		writeUInt29(out, 1);

		for (Entry<String, Object> it : valueMap.entrySet()) {
			final String key = it.getKey();

			writeString(out, key, objects);

			writeValueTyped(out, it.getValue(), outputPacketAmf3, true, objects, amf0Settings);
		}

		writeNull(out);
	}

	public static void writeArray(DataOutput out, Object[] valueArray, boolean outputPacketAmf3, ReferenceTable objects, AmfConverter amf0Settings) throws IOException {
		int key = objects.indexOf(5, valueArray);

		if (key >= 0) {
			writeUInt29(out, (key << 1));

			return;
		}

		objects.add(5, valueArray);

		// Arrays use the same layout as writeCollection: the count, an empty associative part,
		// then each element with its own marker.
		writeUInt29(out, (valueArray.length << 1) | 1);

		// empty assoc part
		writeNull(out);

		for (Object val : valueArray) {
			writeValueTyped(out, val, outputPacketAmf3, true, objects, amf0Settings);
		}
	}

	public static boolean writeRootValue(final DataOutput out, final Object value, ReferenceTable objects, final AmfConverter amf0Settings) throws IOException {
		return writeValueWithMarker(out, value, true, objects, amf0Settings);
	}

	public static boolean writeValueWithMarker(final DataOutput out, Object value, boolean outputPacketAmf3, ReferenceTable objects, final AmfConverter amf0Settings) throws IOException {
		if (outputPacketAmf3) {
			// 0x11 is the byte that AmfReader.readValue skips before reading the real type marker.
			out.write(0x11);
		}

		return writeValueTyped(out, value, outputPacketAmf3, true, objects, amf0Settings);
	}

	/**
	 * Always returns true. When outputTypeMarker is false the marker byte is left out, except for
	 * booleans, whose value is the marker, and for boxed primitive arrays, which call back with
	 * markers on.
	 */
	public static boolean writeValueTyped(final DataOutput out, Object value, boolean outputPacketAmf3, boolean outputTypeMarker, ReferenceTable objects, final AmfConverter amf0Settings) throws IOException {
		if (value == null) {
			if (outputTypeMarker) {
				out.write(0x01);
			}
		} else {
			// A null typeId sends the value through instanceof checks in this order: arrays,
			// collections, maps, dates, DOM documents, then any other object.
			Integer typeId = TypeCodes.typeIdOf(value.getClass());

			if (typeId == null) {
				if (value instanceof Object[]) {
					if (outputTypeMarker) {
						out.write(0x09);
					}
					writeArray(out, (Object[]) value, outputPacketAmf3, objects, amf0Settings);
				} else if (value instanceof Collection) {
					if (outputTypeMarker) {
						out.write(0x09);
					}
					writeCollection(out, (Collection<Object>) value, outputPacketAmf3, objects, amf0Settings);
				} else if (value instanceof Map) {
					if (outputTypeMarker) {
						out.write(0x09);
					}
					writeMap(out, (Map<String, Object>) value, outputPacketAmf3, objects, amf0Settings);
				} else if (value instanceof Date) {
					if (outputTypeMarker) {
						out.write(0x08);
					}
					writeDate(out, (Date) value, objects);

				} else if (value instanceof Document) {
					if (outputTypeMarker) {
						// xml
						out.write(0x0b);
					}
					// The Document is turned into text by documentToString and written as a string
					// object, so it gets that path's empty-string and reference handling.
					writeStringObject(out, new AmfString(documentToString((Document) value)), objects);

				} else {
					// generic objects
					if (outputTypeMarker) {
						out.write(0x0a);
					}

					// writeObject reads amf0Settings without a null check, so generic objects need
					// a non-null converter.
					writeObject(out, value, outputPacketAmf3, objects, amf0Settings);
				}
			} else {
				switch (typeId) {
				case 20: // undefined
					if (outputTypeMarker) {
						out.write(0x00);
					}
					break;
				case 21: // byte buffer
					if (outputTypeMarker) {
						out.write(0x0c);
					}
					writeByteArray(out, (ByteBuffer2) value, objects);
					break;
				case 100: // string object
					if (outputTypeMarker) {
						out.write(0x0b);
					}
					writeStringObject(out, (AmfString) value, objects);
					break;
				case 101: // mixed array
					if (outputTypeMarker) {
						out.write(0x09);
					}
					writeMixedArray(out, (MixedArray) value, outputPacketAmf3, objects, amf0Settings);
					break;
				case 200: // array collection
					if (outputTypeMarker) {
						out.write(0x0a);
					}
					writeArrayCollection(out, (ArrayCollection) value, outputPacketAmf3, objects, amf0Settings);
					break;
				case 201: // object proxy
					if (outputTypeMarker) {
						out.write(0x0a);
					}
					writeObjectProxy(out, (ObjectProxy) value, outputPacketAmf3, objects, amf0Settings);
					break;

				case 1: // boolean
					// No outputTypeMarker check here, since the marker byte itself carries the
					// value.
					out.write(((Boolean) value).booleanValue() ? 0x3 : 0x2);
					break;
				case 2:
				case 3:
				case 4:
				case 5: {
					final Number num = ((Number) value);
					// check if we can write a small integer.
					if (Math.abs(num.longValue()) > 0xfffffff) {
						if (outputTypeMarker) {
							out.write(0x05);
						}
						writeDouble(out, num);
					} else {
						if (outputTypeMarker) {
							out.write(0x04);
						}
						writeUInt29(out, num.intValue());
					}
				}
					break;

				case 6: // string
					if (outputTypeMarker) {
						out.write(0x06);
					}
					writeString(out, (String) value, objects);
					break;
				case 7: // non-integer number
					if (outputTypeMarker) {
						out.write(0x05);
					}
					writeDouble(out, (Number) value);
					break;
				case 11: {
					boolean[] flags = (boolean[]) value;
					// Primitive arrays are boxed and passed back through writeValueTyped with the
					// marker forced on, so the boxed result is sent on like any other value.
					writeValueTyped(out, DeepEquals.boxBooleans(flags), outputPacketAmf3, true, objects, amf0Settings);
				}
					break;
				case 12: {
					// A byte[] is wrapped in a ByteBuffer2 and written as a byte array rather than
					// boxed.
					ByteBuffer2 ba = new ByteBuffer2((byte[]) value);
					if (outputTypeMarker) {
						out.write(0x0c);
					}
					writeByteArray(out, ba, objects);
				}
					break;
				case 13: {
					short[] flags = (short[]) value;
					writeValueTyped(out, DeepEquals.boxShorts(flags), outputPacketAmf3, true, objects, amf0Settings);
				}
					break;
				case 14: {
					int[] flags = (int[]) value;
					writeValueTyped(out, DeepEquals.boxInts(flags), outputPacketAmf3, true, objects, amf0Settings);
				}
					break;
				case 15: {
					long[] flags = (long[]) value;
					writeValueTyped(out, DeepEquals.boxLongs(flags), outputPacketAmf3, true, objects, amf0Settings);
				}
					break;
				case 16: {
					float[] flags = (float[]) value;
					writeValueTyped(out, DeepEquals.boxFloats(flags), outputPacketAmf3, true, objects, amf0Settings);
				}
					break;
				case 17: {
					double[] flags = (double[]) value;
					writeValueTyped(out, DeepEquals.boxDoubles(flags), outputPacketAmf3, true, objects, amf0Settings);
				}
					break;

				}
			}
		}

		return true;
	}

	public static void writeObject(DataOutput out, Object val, boolean amf3, ReferenceTable objects, AmfConverter amf0Settings) throws IOException {
		// do we have this object in references?
		int p = objects.indexOf(5, val);
		if (p >= 0) {
			writeUInt29(out, (p << 1)); // U29O-ref

			return;
		}
		// write new value

		// write new object to reference table
		objects.add(5, val);

		if (val instanceof Externalizable) {
			// fully user-defined type
			writeUInt29(out, 7); // U29O-traits-ext = 0x01 0x01 | 0x01 = 0x07

			// amf0Settings must be non-null here; the name it returns is what the reader later
			// passes to createExternalizable.
			String className = amf0Settings.externalizableName((Externalizable) val);
			// A definition is indexed under 7 although no traits are listed, because the reader
			// indexes one for every inline-traits header and later traits indexes must count the
			// same.
			objects.add(7, new ClassObject(className));

			writeString(out, className, objects);

			((Externalizable) val).writeExternal(new ObjectDataOutput((OutputStream) out, objects, amf0Settings));
		} else {

			ClassObject classObj;
			if (val instanceof ClassObject) {
				classObj = (ClassObject) val;
			} else {
				classObj = amf0Settings.wrapObject(val);
			}

			// A definition already indexed under 7 is written as a traits reference; otherwise the
			// traits go out inline and are indexed.
			int strongPos = objects.indexOf(7, classObj);
			ClassObject classDef;
			
			if (strongPos < 0) {
				// inline traits
				// U29O-traits = 0x03 | (count << 4)
				writeUInt29(out, (classObj.properties.size() << 4) | 3);
				objects.add(7, classObj);

				// write name of object
				writeString(out, classObj.className, objects);

				// write list of string keys
				for (final String key : classObj.properties.keySet()) {
					writeString(out, key, objects);
				}
				
				classDef = classObj;
			} else {
				// Example: strongPos 3 gives header 13; the reader drops the object bit, finds the
				// next bit clear and looks up traits entry 3.
				classDef = (ClassObject) objects.get(7, strongPos);
				// U29O-traits-ref | (p << 2)
				writeUInt29(out, 1 | (strongPos << 2));
			}

			// write ordered list of values
			// We try to keep reference table sync, so ordering should be same
			for (final String key : classDef.properties.keySet()) {
				// Values follow the definition's key order; a key that classObj's map lacks yields
				// null and is written as the null marker.
				Object value = classObj.properties.get(key);
				writeValueTyped(out, value, amf3, true, objects, amf0Settings);
			}
		}

	}

	private static String documentToString(Document doc) throws IOException {
		try {
			StringWriter sw = new StringWriter();
			// A default Transformer copies the DOM into the writer as text, and any
			// TransformerException is rethrown as IOException.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
