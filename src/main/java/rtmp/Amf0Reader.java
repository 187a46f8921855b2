/*
 * Decodes AMF0-encoded values from an InputStream into Java objects such as Number, Boolean,
 * String, Map, List, Date and ClassObject. Every read starts at readAnyValue, which takes a
 * one-byte type marker and hands it to readTypedValue. Containers call back into readAnyValue or
 * readTypedValue for each element, so nested values are decoded recursively. Maps, lists, dates,
 * long strings and records are added to the shared ReferenceTable as they are met, so a later
 * reference marker can resolve to them by index.
 */
package rtmp;

import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.AmfUndefined;
import com.stream.client.amf.AmfUnknownType;
import com.stream.client.amf.ClassObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AMF0 binary reader.
 */
public final class Amf0Reader {

    /**
     * Reads a two-byte unsigned index and wraps it with the table, so callers get the referenced
     * object by calling resolve on the result.
     */
    public static ObjectReference readPacket(InputStream in, ReferenceTable refTable) throws IOException {
        final int index = ModifiedUtf8Codec.readUnsignedShort(in);
        return new ObjectReference(index, refTable);
    }

    public static ClassObject readRecordBody(InputStream in, ClassObject result,
                                             ReferenceTable refTable, AmfConverter converter) throws IOException {
        // Replaces the record's properties with a fresh insertion-ordered map that is filled from
        // the stream until the empty key that ends it.
        result.properties = readProperties(in, new LinkedHashMap<String, Object>(), refTable, converter);
        return result;
    }

    public static Boolean readBoolean(InputStream in) throws IOException {
        // Only a byte equal to 1 gives TRUE: 0, any other value and -1 at end of stream all give
        // FALSE.
        int b = in.read();
        if (b == 1)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }

    /**
     * Turns a type marker into a value by reading that type's body from the stream. Markers 4, 5
     * and 13 read nothing and return null. An unlisted marker, including -1 at end of stream,
     * returns an AmfUnknownType holding the marker and reads nothing more.
     */
    @SuppressWarnings("unchecked")
    public static Object readTypedValue(InputStream in, int type, ReferenceTable refTable,
                                        AmfConverter converter) throws IOException {
        Object result = null;
        switch(type)
        {
            case 0:
                result = readNumber(in);
                break;
            case 1:
                result = readBoolean(in);
                break;
            case 2:
                result = readString(in, false);
                break;
            case 3:
                // object
                Map props = new LinkedHashMap(16);
                // The map is registered before its properties are read, so its table slot comes
                // before the slots of anything nested inside it.
                refTable.add(0, props);
                result = readProperties(in, props, refTable, converter);
                break;
            case 4:
                // ignored
                break;
            case 5:
                // ignored
                break;
            case 6:
                result = AmfUndefined.INSTANCE;
                break;
            case 7:
                // Does not add a table entry: it returns the object already stored at the index
                // read from the stream.
                result = readPacket(in, refTable).resolve();
                break;
            case 8:
                // array
                props = new LinkedHashMap(16);
                // Registered before the entries are read, as with the object case above.
                refTable.add(0, props);
                result = readEcmaArray(in, props, refTable, converter);
                break;
            case 10:
                List list = new ArrayList(16);
                refTable.add(0, list);
                result = readArray(in, list, refTable, converter);
                break;
            case 11:
                result = readDate(in);
                refTable.add(0, result);
                break;
            case 12:
                result = readString(in, true);
                break;
            case 13:
                // ignored
                break;
            case 14:
                ClassObject rs = new ClassObject("ResultSet");
                result = rs;
                // The placeholder record takes its slot first, and nested values fill the later
                // slots. After the converter may swap the record for another object, store writes
                // the final object back into the same slot, so later references see the converted
                // value.
                final int idx = refTable.add(0, result);
                readRecordBody(in, rs, refTable, converter);
                if (converter != null) {
                    result = converter.unwrapObject(rs);
                }
                refTable.store(0, idx, result);
                break;
            case 15:
                // Long strings are added to the table and come back wrapped in AmfString, unlike
                // short strings (marker 2), which are returned as plain String and are not
                // registered.
                result = new AmfString(readString(in, true));
                refTable.add(0, result);
                break;
            case 16:
                ClassObject record = new ClassObject();
                result = record;
                final int index = refTable.add(0, result);
                readTypedRecord(in, record, refTable, converter);
                if (converter != null) {
                    result = converter.unwrapObject(record);
                }
                // As with marker 14, the slot reserved before reading is overwritten with the
                // converter's result once the record is complete.
                refTable.store(0, index, result);
                break;
            case 17:
                result = AmfDecoder.readTypedValue(in, refTable, converter);
                break;
            default:
                result = new AmfUnknownType(type);
                break;
        }
        return result;
    }

    public static Object readAnyValue(InputStream in, ReferenceTable refTable,
                                      AmfConverter converter) throws IOException {
        // The type byte is passed on unchecked, so end of stream (-1) reaches the default case and
        // becomes an AmfUnknownType.
        int type = in.read();
        return readTypedValue(in, type, refTable, converter);
    }

    /**
     * The short form reads a big-endian two-byte length: bytes 0x01 0x02 give 258. The long form
     * takes its length from ModifiedUtf8Codec.readInt. A length of 0 returns "" without touching
     * the codec.
     */
    public static String readString(InputStream in, boolean longVersion) throws IOException {
        int len = 0;
        if (longVersion)
            len = ModifiedUtf8Codec.readInt(in);
        else
            len = (in.read() << 8) + (in.read() << 0);
        String result = "";
        try {
            result = (len == 0 ? "" : ModifiedUtf8Codec.readModifiedUtfStream(in, len));
        } catch (Exception localException) {
        }
        return result;
    }

    public static List<Object> readArray(InputStream in, List<Object> array,
                                         ReferenceTable refTable, AmfConverter converter) throws IOException {
        // Reads each element as a type byte followed by its body, and stops early with a shorter
        // list if the stream ends before size elements have been read.
        int size = ModifiedUtf8Codec.readInt(in);
        for (int i = 0; i < size; i++) {
            int type = in.read();
            if (type < 0) {
                break;
            }
            array.add(readTypedValue(in, type, refTable, converter));
        }
        return array;
    }

    public static Map<String, Object> readEcmaArray(InputStream in, Map<String, Object> result,
                                                   ReferenceTable refTable, AmfConverter converter) throws IOException {
        // The count in front of the pairs is read and discarded, because the empty-key terminator
        // ends the pairs instead.
        ModifiedUtf8Codec.readInt(in);
        return readProperties(in, result, refTable, converter);
    }

    public static ClassObject readTypedRecord(InputStream in, ClassObject record,
                                              ReferenceTable refTable, AmfConverter converter) throws IOException {
        // The class name comes first as a short string, then the properties, which are added to
        // the record's existing properties map.
        record.className = readShortString(in);
        readProperties(in, record.properties, refTable, converter);
        return record;
    }

    public static Number readNumber(InputStream in) throws IOException {
        Number result = null;
        final double temp = Double.longBitsToDouble(ModifiedUtf8Codec.readLong(in));
        // A whole value becomes Integer or Long, and anything else, including NaN and infinities,
        // stays Double. For example, 3.0 gives Integer 3, 2.5 gives Double 2.5 and 5.0E9 gives
        // Long 5000000000.
        if (temp != Math.round(temp)) {
            result = Double.valueOf(temp);
        } else {
            // The bounds are exclusive, so exactly -2147483648.0 or 2147483647.0 becomes a Long,
            // not an Integer.
            if ((temp > -2147483648) && (temp < 2147483647)) {
                result = Integer.valueOf((int) temp);
            } else {
                result = Long.valueOf((long) temp);
            }
        }
        return result;
    }

    public static Map<String, Object> readProperties(InputStream in, Map<String, Object> result,
                                                    ReferenceTable refTable, AmfConverter converter) throws IOException {
        while (true) {
            String key = readShortString(in);
            // An empty key ends the property list, so a property whose name is the empty string
            // cannot be read.
            if (key.length() == 0) {
                break;
            }

            result.put(key, readAnyValue(in, refTable, converter));
        }
        // Consumes the single byte that follows the empty key, so the stream is left at the next
        // value.
        in.read();

        return result;
    }

    public static Date readDate(InputStream in) throws IOException {
        // The millisecond time is stored as a double and truncated to long. The two bytes after it
        // are skipped and not used.
        long time = (long) Double.longBitsToDouble(ModifiedUtf8Codec.readLong(in));
        in.skip(2L);
        return new Date(time);
    }

    public static String readShortString(InputStream in) throws IOException {
        return readString(in, false);
    }
}
