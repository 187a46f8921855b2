/*
 * Decodes AMF3-style values from an InputStream: readTypedValue reads a type byte, readValue
 * dispatches to a reader for that code, and the array, object and externalizable readers recurse
 * back into readTypedValue for their members. All readers share one ReferenceTable. Table 1 holds
 * objects, arrays, dates and byte arrays, table 2 holds strings and table 3 holds class
 * definitions. A header with low bit 0 is a back-reference index into one of them, and low bit 1
 * means inline data follows. Indices are assigned in reading order, so each container is added
 * before its children are read and the readers must follow stream order.
 */
package rtmp;

import com.stream.io.ByteBuffer2;
import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.AmfUndefined;
import com.stream.client.amf.AmfUnknownType;
import com.stream.client.amf.ClassObject;
import com.stream.client.types.ArrayCollection;
import com.stream.client.types.MixedArray;
import com.stream.client.types.ObjectProxy;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AmfDecoder
{
  public static Number readNumber(InputStream in)
    throws IOException
  {
    // The 64-bit pattern from ModifiedUtf8Codec.readLong is reinterpreted as a double. For
    // example, 3.0 gives Long 3 and 2.5 gives Double 2.5, while NaN and the infinities fail the
    // equality test and stay Double.
    double val = Double.longBitsToDouble(ModifiedUtf8Codec.readLong(in));
    // whole numbers come back as Long, everything else as Double
    return val == Math.round(val) ? (Number) Long.valueOf((long) val) : Double.valueOf(val);
  }

  /**
   * Codes 0 to 3 consume no further bytes, 4 is a variable-length integer, 5 is a double, and the
   * later codes read their own headers. An unrecognised code, including 7, yields an
   * AmfUnknownType and consumes nothing.
   */
  public static Object readValue(InputStream in, int type, ReferenceTable table, AmfConverter converter)
    throws IOException
  {
    Object obj;
    switch (type) {
    case 0:
      obj = AmfUndefined.INSTANCE;
      break;
    case 1:
      obj = null;
      break;
    case 2:
      obj = Boolean.valueOf(false);
      break;
    case 3:
      obj = Boolean.valueOf(true);
      break;
    case 4:
      obj = readUInt29(in);
      break;
    case 5:
      obj = readNumber(in);
      break;
    case 6:
      obj = readString(in, table);
      break;
    case 8:
      obj = readDate(in, table);
      break;
    case 9:
      obj = readArrayOrObject(in, table, converter);
      break;
    case 10:
      obj = readCustomObject(in, table, converter);
      break;
    // Code 11 uses the same low-bit header as strings but registers its AmfString in table 1, not
    // the string table, so its references count among objects. A header of 1 gives an empty
    // AmfString that is not registered.
    case 11: {
      int len = readUInt29(in);
      if (len == 1) {
        obj = new AmfString("");
      } else if ((len & 0x1) == 0) {
        obj = table.get(1, len >> 1);
      } else {
        obj = new AmfString(ModifiedUtf8Codec.readModifiedUtfStream(in, len >> 1));
        table.add(1, obj);
      }
      break;
    }
    case 12:
      obj = readByteArray(in, table);
      break;
    default:
      obj = new AmfUnknownType(type);
      break;
    }

    return obj;
  }

  public static Object readTypedValue(InputStream in, ReferenceTable table, AmfConverter converter) throws IOException {
    int type = in.read();
    // marker 17 is followed by the actual type byte
    if (type == 17) type = in.read();
    // The check comes after the optional second read, so end of stream on either byte surfaces as
    // EOFException rather than as an unknown type of -1.
    if (type < 0)
      throw new EOFException();
    return readValue(in, type, table, converter);
  }

  /**
   * Reads an object whose class definition is already known. The fresh ClassObject takes the next
   * table-1 slot before any member is read, so members decoded inside it get later indices, and
   * the slot is overwritten with the finished value at the end. Sealed members are read in the key
   * order of cls.properties, and a __dynamic__ key means name/value pairs follow until an empty
   * name.
   */
  public static Object readTypedObject(InputStream in, ClassObject cls, ReferenceTable table, AmfConverter converter) throws IOException {
    ClassObject cls2 = new ClassObject(cls.className);
    int objectId = table.add(1, cls2);
    boolean containsDynamicProperty = cls.properties.containsKey("__dynamic__");
    Map props = new LinkedHashMap();
    for (String propName : cls.properties.keySet()) {
      if ("__dynamic__".equals(propName)) continue; props.put(propName, readTypedValue(in, table, converter));
    }
    String propName;
    if (containsDynamicProperty)
      do {
        propName = readString(in, table);
        if ("".equals(propName)) break;
        props.put(propName, readTypedValue(in, table, converter));
      } while (true);
    Object obj;
    // An empty class name marks an anonymous object, which is returned as the plain property map;
    // named classes go through the converter when one is given.
    if (cls2.className.length() == 0) {
      table.store(1, objectId, props);
      obj = props;
    }
    else {
      cls2.properties = props;
      if (converter == null)
        obj = cls2;
      else
        obj = converter.unwrapObject(cls2);
      table.store(1, objectId, obj);
    }
    return obj;
  }

  public static String readString(InputStream in, ReferenceTable table) throws IOException
  {
    // For example, header 7 has low bit 1, so 3 bytes of text follow and the string takes the next
    // table-2 slot, while header 4 refers to table-2 index 2. A header of 1 is the empty string,
    // which is never stored in the table.
    int len = readUInt29(in);
    String value;
    if (len == 1)
      value = "";
    else {
      // even values are references into the string table
      if ((len & 0x1) == 0)
        value = (String)table.get(2, len >> 1);
      else {
        value = ModifiedUtf8Codec.readModifiedUtfStream(in, len >> 1);
        table.add(2, value);
      }
    }
    return value;
  }

  /**
   * Appends exactly denseCount values to arr in stream order and returns that same list.
   */
  public static List<Object> readArrayElements(List<Object> arr, int denseCount, InputStream in, ReferenceTable table, AmfConverter converter) throws IOException {
    for (int i = 0; i < denseCount; i++)
      arr.add(readTypedValue(in, table, converter));
    return arr;
  }

  /**
   * Expects n to be the first member name, already read and non-empty; it stores that value, then
   * reads further name/value pairs until an empty name ends the run. A repeated name replaces the
   * earlier value.
   */
  public static Map<String, Object> readMapEntries(Map<String, Object> map, String n, InputStream in, ReferenceTable table, AmfConverter converter) throws IOException {
    do {
      map.put(n, readTypedValue(in, table, converter));
      n = readString(in, table);
    } while (!"".equals(n));
    return map;
  }

  public static Integer readUInt29(InputStream in) throws IOException
  {
    // up to three bytes carry 7 bits each, a fourth byte carries a full 8 bits
    int value = 0;
    int val = in.read() & 0xFF;
    int count = 0;
    while (((val & 0x80) != 0) && (count < 3)) {
      value = value << 7 | val & 0x7F;
      val = in.read() & 0xFF;
      count++;
    }
    // Example: bytes 0x81 0x00 give value 1 after the first byte, then 1 << 7 | 0 = 128. After
    // three continuation bytes the fourth is taken whole, and when bit 28 of the 29-bit result is
    // set, the bits above it are filled so the value reads as negative.
    if (count < 3) {
      value = value << 7 | val;
    } else {
      value = value << 8 | val;
      if ((0x10000000 & value) != 0) value |= -536870912;
    }
    return Integer.valueOf(value);
  }

  /**
   * The header's upper bits give the dense element count. An empty first name yields a plain
   * ArrayList, a name with zero dense elements yields a LinkedHashMap, and both yield a MixedArray
   * whose named members are read before its dense elements. Each container enters table 1 before
   * its contents so nested references index correctly.
   */
  public static Object readArrayOrObject(InputStream in, ReferenceTable table, AmfConverter converter) throws IOException {
    int len = readUInt29(in);
    Object obj;
    if ((len & 0x1) == 0) {
      obj = table.get(1, len >> 1);
    }
    else {
      int denseCount = len >> 1;

      String firstEntryName = readString(in, table);
      if ("".equals(firstEntryName)) {
        ArrayList arr = new ArrayList();
        table.add(1, arr);
        obj = readArrayElements(arr, denseCount, in, table, converter);
      }
      else
      {
        if (denseCount == 0) {
          LinkedHashMap map = new LinkedHashMap();
          table.add(1, map);
          obj = readMapEntries(map, firstEntryName, in, table, converter);
        }
        else
        {
          MixedArray cl = new MixedArray(new LinkedHashMap(), new ArrayList());

          obj = cl;
          table.add(1, obj);
          readMapEntries(cl.associative, firstEntryName, in, table, converter);
          readArrayElements(cl.dense, denseCount, in, table, converter);
        }
      }
    }
    return obj;
  }

  public static Date readDate(InputStream in, ReferenceTable table) throws IOException
  {
    int len = readUInt29(in);
    Date date;
    if ((len & 0x1) == 0) {
      date = (Date)table.get(1, len >> 1);
    } else {
      // An inline date is the double read as milliseconds, truncated to long; the header bits
      // above the low bit are not used for it.
      date = new Date((long) Double.longBitsToDouble(ModifiedUtf8Codec.readLong(in)));
      table.add(1, date);
    }
    return date;
  }

  public static ByteBuffer2 readByteArray(InputStream in, ReferenceTable table) throws IOException
  {
    int len = readUInt29(in);
    ByteBuffer2 arr;
    if ((len & 0x1) == 0) {
      arr = (ByteBuffer2)table.get(1, len >> 1);
    } else {
      // The inline length is the header shifted right by one; for example, header 9 means 4 bytes
      // follow.
      byte[] data = readBytes(in, len >> 1);
      arr = new ByteBuffer2(data);
      table.add(1, arr);
    }
    return arr;
  }

  /**
   * Reads exactly count bytes, looping because one read may return fewer than asked, and throws
   * EOFException if the stream ends first; a count of 0 returns an empty array.
   */
  private static byte[] readBytes(InputStream in, int count) throws IOException
  {
    if (count < 0)
      throw new IOException("Invalid byte array length: " + count);
    // grow with the data actually received instead of trusting the declared length up front
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(count, 8192));
    byte[] buf = new byte[8192];
    int remaining = count;
    while (remaining > 0) {
      int n = in.read(buf, 0, Math.min(buf.length, remaining));
      if (n < 0)
        throw new EOFException();
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * The header packs flags low bit first. Bit 0 clear is an object reference; otherwise bit 1
   * clear makes the rest a class-table index. When bit 1 is set, bit 2 selects externalizable, bit
   * 3 is the dynamic flag and the remaining bits give the sealed member count. Example: header 11
   * is inline, not a class reference, not externalizable, dynamic, with 0 sealed members.
   */
  public static Object readCustomObject(InputStream in, ReferenceTable table, AmfConverter converter)
    throws IOException
  {
    int len = readUInt29(in);
    Object obj;
    if ((len & 0x1) == 0) {
      obj = table.get(1, len >> 1);
    }
    else
    {
      int mode = len >> 1;
      if ((mode & 0x1) == 0)
      {
        // class definition is a reference into the class table
        ClassObject cls = (ClassObject)table.get(3, mode >> 1);
        obj = readTypedObject(in, cls, table, converter);
      }
      else {
        mode >>= 1;
        if ((mode & 0x1) == 0) {
          mode >>= 1;

          boolean containsDynamicProperty = (mode & 0x1) != 0;
          mode >>= 1;

          String cn = readString(in, table);
          // Names go into a LinkedHashMap so readTypedObject reads the values in the order the
          // names arrived; the "<>" values only hold the place.
          LinkedHashMap prop = new LinkedHashMap();
          for (int i = 0; i < mode; i++)
            prop.put(readString(in, table), "<>");
          if (containsDynamicProperty) {
            prop.put("__dynamic__", "<>");
          }
          ClassObject cls = new ClassObject(cn, prop);
          // The new definition is stored in table 3 so later headers can refer to it by index.
          table.add(3, cls);
          obj = readTypedObject(in, cls, table, converter);
        }
        else {
          // externalizable object
          String cn = readString(in, table);
          // Externalizable classes also take a table-3 slot, with no members, which keeps later
          // class indices aligned.
          table.add(3, new ClassObject(cn));
          if ("flex.messaging.io.ArrayCollection".equals(cn)) {
            ArrayCollection obj2 = new ArrayCollection();
            table.add(1, obj2);
            // The contents arrive as one nested typed value; anything other than a Collection
            // there throws ClassCastException.
            obj2.source.addAll((Collection)readTypedValue(in, table, converter));
            obj = obj2;
          }
          else
          {
            if ("flex.messaging.io.ObjectProxy".equals(cn)) {
              ObjectProxy obj2 = new ObjectProxy();
              table.add(1, obj2);
              obj2.source.putAll((Map)readTypedValue(in, table, converter));
              obj = obj2;
            }
            else {
              // Other classes need the converter to create an instance, which is registered and
              // then fills itself from an ObjectDataInput over the same stream and table. With no
              // converter, or when it returns null, the result is null.
              Externalizable obj2 = converter == null ? null : converter.createExternalizable(cn);
              if (obj2 != null) {
                table.add(1, obj2);
                try {
                  obj2.readExternal(new ObjectDataInput(in, table, converter));
                }
                catch (ClassNotFoundException e)
                {
                  // Only the message of the ClassNotFoundException is carried into the
                  // IOException.
                  throw new IOException(e.getMessage());
                }
              }
              obj = obj2;
            }
          }
        }
      }
    }
    return obj;
  }
}
