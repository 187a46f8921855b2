package rtmp;

import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.ClassObject;
import com.stream.io.ByteBuffer2;

import java.io.DataOutput;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes AMF values to a binary stream.
 * <p>
 * The reference table and the converter may be {@code null}.
 */
public final class ValueSerializer
{
    //<editor-fold defaultstate="collapsed" desc="Low-level serialization methods">
    /**
     * Writes a long value as a double, followed by a short value.
     */
    public static void writeLongWithShort
    (
        final DataOutput output,
        final long longValue,
        final short shortValue
    )
        throws IOException
    {
        // The long is widened to a double, so times beyond 2^53 milliseconds lose precision; the
        // short follows as two big-endian bytes.
        output.writeDouble(longValue);
        output.writeShort(shortValue);
    }

    /**
     * Writes a UInt16 index value.
     */
    public static void writeRefIndex
    (
        final DataOutput output,
        final ObjectReference value
    )
        throws IOException
    {
        // Only the low 16 bits of the index are written, so indexes above 65535 wrap.
        output.writeShort(value.index);
    }

    /**
     * Writes an object and its class name.
     */
    public static void writeNamedObject
    (
        final DataOutput output,
        final ClassObject obj,
        final ReferenceTable refs,
        final AmfConverter converter
    )
        throws IOException
    {
        // The class name goes first with a UInt16 prefix, so names over 65535 encoded bytes make
        // writeUTF throw.
        writeString(output, obj.className);
        writeMap(output, obj.properties, refs, converter);
    }

    /**
     * Writes the wrapped text of an {@code AmfString} as a long string.
     */
    public static void writeWrappedString
    (
        final DataOutput output,
        final AmfString value
    )
        throws IOException
    {
        writeLongString(output, value.value);
    }

    /**
     * Writes a {@code Boolean} value in its binary representation.
     */
    public static void writeBoolean(DataOutput dos, Boolean value)
        throws IOException
    {
        // Unboxing a null Boolean throws NullPointerException here; one byte, 1 for true and 0 for
        // false.
        dos.write(value ? 1 : 0);
    }

    /**
     * Writes a {@code Number} value as a {@code Double} value in its binary
     * representation.
     */
    public static void writeNumber(DataOutput dos, Number value)
        throws IOException
    {
        // Long values beyond 2^53 lose precision when widened to a double.
        dos.writeDouble(value.doubleValue());
    }

    /**
     * Writes a {@code String} value with a UInt16 length prefix.
     * <p>
     * The encoded string must not be longer than {@code 65535} bytes.
     */
    public static void writeString(DataOutput dos, String value)
        throws IOException
    {
        // writeUTF throws UTFDataFormatException when the modified UTF-8 form exceeds 65535 bytes,
        // which is why writeValueTyped measures strings first.
        dos.writeUTF(value);
    }

    /**
     * Writes a {@code Collection}: first its size, then each item as a typed
     * value.
     */
    public static void writeCollection
    (
        final DataOutput output,
        final Collection<Object> value,
        final ReferenceTable refs,
        final AmfConverter converter
    )
        throws IOException
    {
        // The count is a signed 32-bit int taken before iteration; the collection must not change
        // while the items are written.
        output.writeInt(value.size());
        for (Object item : value)
        {
            writeValue(output, item, refs, converter);
        }
    }

    /**
     * Writes the entries of a {@code Map} in iteration order, followed by the
     * end-of-object marker.
     */
    public static void writeMap
    (
        final DataOutput output,
        final Map<String, Object> value,
        final ReferenceTable refs,
        final AmfConverter converter
    )
        throws IOException
    {
        for (Map.Entry<String, Object> mapping : value.entrySet())
        {
            // Keys go through writeString, so each key must be non-null and fit in 65535 encoded
            // bytes.
            writeString(output, mapping.getKey());
            writeValue(output, mapping.getValue(), refs, converter);
        }

        // End-of-container marker
        output.write(0);
        // The two zero bytes read as an empty key; byte 9 follows where a type marker would,
        // closing the object.
        output.write(0);
        output.write(9);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Write a value or object">
    /**
     * Writes an array: first its length, then each item as a typed value.
     */
    public static void writeArray
    (
        final DataOutput output,
        final Object[] value,
        final ReferenceTable refs,
        final AmfConverter converter
    )
        throws IOException
    {
        // A 32-bit length precedes the items; an empty array writes only these four bytes.
        output.writeInt(value.length);
        for (Object item : value)
        {
            writeValue(output, item, refs, converter);
        }
    }

    /**
     * Writes a value preceded by its type marker.
     */
    public static boolean writeValue
    (
        final DataOutput output,
        final Object value,
        final ReferenceTable refs,
        final AmfConverter converter
    )
        throws IOException
    {
        // Always returns true, as writeValueTyped does on every path that does not throw.
        return writeValueTyped(output, value, true, refs, converter);
    }

    /**
     * Writes a value; its type marker is written only when {@code isTyped} is
     * set. Values already in the reference table are written as references.
     */
    public static boolean writeValueTyped
    (
        final DataOutput output,
        final Object value,
        final boolean isTyped,
        final ReferenceTable refs,
        final AmfConverter converter
    )
        throws IOException
    {
        // Null becomes the single marker 5, or nothing at all when untyped.
        if (value == null)
        {
            if (isTyped)
            {
                output.write(5);
            }
            return true;
        }

        final Class<?> valueClass = value.getClass();
        // A null type id means the class has no direct code, so the instanceof checks below decide
        // the encoding.
        final Integer typeId = TypeCodes.typeIdOf(valueClass);

        if (typeId == null)
        {
            if (value instanceof Date)
            {
                if (isTyped)
                {
                    output.write(11);
                }

                // A Date is its epoch milliseconds as a double plus a zero short, 10 bytes after
                // the marker.
                writeLongWithShort(output, ((Date) value).getTime(), (short) 0);
            }
            else if (value instanceof ObjectReference)
            {
                if (isTyped)
                {
                    output.write(7);
                }
                writeRefIndex(output, (ObjectReference) value);
            }
            else
            {
                // Table 4 holds complex values; with no table, every value is written out in full
                // and cycles are not detected.
                final int refIndex =
                    refs == null
                    ? -1
                    : refs.indexOf(4, value);
                if (refIndex >= 0)
                {
                    if (isTyped)
                    {
                        output.write(7);
                    }
                    // The wrapped index is written as a UInt16, so a table over 65535 entries
                    // would give wrong references.
                    writeRefIndex(output, new ObjectReference(refIndex));
                }
                else
                {
                    // Register the value before its contents are written, so
                    // that nested references to it are written as references.
                    if (refs != null)
                    {
                        // Registration happens before the marker and contents, so a
                        // self-containing value becomes a back-reference instead of recursing
                        // forever.
                        refs.add(4, value);
                    }

                    // Arrays and collections share marker 10 and the same length-then-items
                    // layout.
                    if (value instanceof Object[])
                    {
                        if (isTyped)
                        {
                            output.write(10);
                        }
                        writeArray(output, (Object[]) value, refs, converter);
                    }
                    else if (value instanceof Collection)
                    {
                        if (isTyped)
                        {
                            output.write(10);
                        }
                        writeCollection
                        (
                            output,
                            (Collection<Object>) value,
                            refs,
                            converter
                        );
                    }
                    else if (value instanceof Map)
                    {
                        if (isTyped)
                        {
                            output.write(3);
                        }

                        writeMap(output, (Map<String, Object>) value, refs, converter);
                    }
                    else if (value instanceof ClassObject)
                    {
                        if (isTyped)
                        {
                            output.write(16);
                        }

                        writeNamedObject(output, (ClassObject) value, refs, converter);
                    }
                    else if (value instanceof Document)
                    {
                        if (isTyped)
                        {
                            output.write(15);
                        }

                        // The Document is serialized to XML text; it is written with a 32-bit
                        // length under marker 15.
                        writeWrappedString
                        (
                            output,
                            new AmfString(documentToXml((Document) value))
                        );
                    }
                    else if (converter != null)
                    {
                        // Without a converter, an unknown value is registered in the table but
                        // nothing is written for it.
                        final ClassObject converted = converter.wrapObject(value);

                        if (isTyped)
                        {
                            output.write(16);
                        }

                        writeNamedObject(output, converted, refs, converter);
                    }
                }
            }
        }
        else switch (typeId)
        {
            case 1: {
                if (isTyped)
                {
                    output.write(1);
                }
                writeBoolean(output, (Boolean) value);
                break;
            }

            // All these numeric ids share marker 0 and become a double.
            case 2:
            case 3:
            case 4:
            case 5:
            case 7: {
                if (isTyped)
                {
                    output.write(0);
                }
                writeNumber(output, (Number) value);
                break;
            }

            case 6: {
                // Strings over 65535 modified UTF-8 bytes would make writeUTF throw, so they
                // switch to marker 12 with a 32-bit length.
                if (ModifiedUtf8Codec.modifiedUtfLength((String) value) > 65535)
                {
                    if (isTyped)
                    {
                        output.write(12);
                    }

                    writeLongString(output, (String) value);
                }
                else
                {
                    if (isTyped)
                    {
                        output.write(2);
                    }

                    writeString(output, (String) value);
                }
                break;
            }

            // Primitive arrays are boxed and always written with a type marker
            case 11:
                // Boxing gives a new array, so the reference lookup never matches the original
                // primitive array and each write repeats its contents.
                writeValueTyped(output, DeepEquals.boxBooleans((boolean[]) value), true, refs, converter);
                break;

            case 12:
                writeValueTyped(output, DeepEquals.boxBytes((byte[]) value), true, refs, converter);
                break;

            case 17:
                writeValueTyped(output, DeepEquals.boxDoubles((double[]) value), true, refs, converter);
                break;

            case 16:
                writeValueTyped(output, DeepEquals.boxFloats((float[]) value), true, refs, converter);
                break;

            case 14:
                writeValueTyped(output, DeepEquals.boxInts((int[]) value), true, refs, converter);
                break;

            case 15:
                writeValueTyped(output, DeepEquals.boxLongs((long[]) value), true, refs, converter);
                break;

            case 13:
                writeValueTyped(output, DeepEquals.boxShorts((short[]) value), true, refs, converter);
                break;

            case 21:
                // Only the buffer's offset-to-length range is boxed and written.
                writeValueTyped(output, DeepEquals.toByteObjects((ByteBuffer2) value), true, refs, converter);
                break;

            case 100:
                // Written as an XML document under marker 15, which the readers read back as an
                // AmfString.
                if (isTyped)
                {
                    output.write(15);
                }
                writeWrappedString(output, (AmfString) value);
                break;
            case 20:
                // Id 20 writes only the marker 6 and no payload.
                if (isTyped)
                {
                    output.write(6);
                }
                break;

            // Types that are written as named objects through the converter
            case 101:
            case 200:
            case 201:
                // With a null converter these types write nothing, not even a marker.
                if (converter != null)
                {
                    final ClassObject converted = converter.wrapObject(value);

                    if (isTyped)
                    {
                        output.write(16);
                    }

                    writeNamedObject(output, converted, refs, converter);
                }
                break;
        }
        return true;
    }

    /**
     * Writes a string with a 32-bit length prefix, for strings whose encoded
     * form may be longer than {@link #writeString(java.io.DataOutput, java.lang.String) writeString}
     * allows.
     */
    public static void writeLongString
    (
        final DataOutput output,
        final String value
    )
        throws IOException
    {
        // The length is counted in modified UTF-8 bytes rather than chars, matching the bytes that
        // follow.
        output.writeInt(ModifiedUtf8Codec.modifiedUtfLength(value));
        ModifiedUtf8Codec.writeModifiedUtf(output, value);
    }

    private static String documentToXml(final Document document)
        throws IOException
    {
        try
        {
            final StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        }
        catch (TransformerException e)
        {
            throw new IOException(e);
        }
    }
    //</editor-fold>
}
