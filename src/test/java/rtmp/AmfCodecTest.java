/*
 * Round-trip tests for the AMF encoders and decoders. Values are written with ValueSerializer
 * (AMF0) or AmfWriter (AMF3) into a byte array and then read back with both readers of that
 * format. The tests check that the decoded values equal what was written, pin exact bytes for
 * small inputs, and check that a string with a four-byte character stops at its declared length.
 * Every write and read gets a fresh ReferenceTableSet, except one write that passes null.
 */
package rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.AmfString;
import com.stream.client.amf.ClassObject;
import com.stream.client.amf.impl.DefaultAmfConverter;
import com.stream.client.types.ArrayCollection;
import com.stream.client.types.MixedArray;
import com.stream.io.ByteBuffer2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class AmfCodecTest {
    /**
     * One converter serves every test; only the reference tables are created per call.
     */
    private static final AmfConverter CONVERTER = new DefaultAmfConverter();

    /**
     * A new map is built on each call, so a test can add entries to it and still compare against a
     * clean sample(); the LinkedHashMap keeps the insertion order.
     */
    private static Map<String, Object> sample() {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("int", 7);
        value.put("double", 2.5);
        value.put("text", "héllo");
        value.put("flag", true);
        value.put("none", null);
        value.put("list", new ArrayList<Object>(Arrays.asList(1, "a")));
        // A fixed millisecond value keeps the date identical on every run.
        value.put("date", new Date(1500000000000L));
        value.put("typed", new ClassObject("Point", Collections.<String, Object>singletonMap("x", 1)));
        return value;
    }

    @Test
    public void amf0ValuesRoundTripThroughBothReaders() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The same bytes are decoded twice, by Deserializer over a DataInputStream and by
        // Amf0Reader over the raw stream, and each decode starts with its own empty reference
        // tables.
        ValueSerializer.writeValue(new DataOutputStream(bytes), sample(), new ReferenceTableSet(), CONVERTER);

        // Whole-map equality means every value must decode to an equal object, so 7 must come back
        // as an Integer and the list as an equal list.
        assertEquals(sample(), Deserializer.readTypedValue(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new ReferenceTableSet(), CONVERTER));
        assertEquals(sample(), Amf0Reader.readAnyValue(new ByteArrayInputStream(bytes.toByteArray()), new ReferenceTableSet(), CONVERTER));

        bytes.reset();
        // A null reference table is passed here, and the output still has to match the expected
        // bytes exactly.
        ValueSerializer.writeValue(new DataOutputStream(bytes), Collections.singletonMap("a", 1), null, CONVERTER);
        assertArrayEquals(new byte[]{3, 0, 1, 'a', 0, 0x3F, (byte) 0xF0, 0, 0, 0, 0, 0, 0, 0, 0, 9}, bytes.toByteArray());
    }

    @Test
    public void anAmf0XmlStringRoundTripsAsAnXmlString() throws Exception {
        // The AmfString wrapper must survive the round trip, so an XML string decodes back as
        // AmfString and not as a plain String.
        Map<String, Object> value = Collections.singletonMap("xml", new AmfString("<a/>"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ValueSerializer.writeValue(new DataOutputStream(bytes), value, new ReferenceTableSet(), CONVERTER);

        assertEquals(value, Deserializer.readTypedValue(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new ReferenceTableSet(), CONVERTER));
    }

    @Test
    public void amf3ValuesRoundTripThroughBothReaders() throws Exception {
        Map<String, Object> value = sample();
        // The byte array, mixed array and collection are added only for the AMF3 test, and
        // checkAmf3 removes them again before comparing the rest with sample().
        value.put("bytes", new ByteBuffer2(new byte[]{1, 2, 3}));
        MixedArray mixed = new MixedArray(new LinkedHashMap<String, Object>(), new ArrayList<Object>());
        mixed.associative.put("k", "v");
        mixed.dense.add("d");
        value.put("mixed", mixed);
        ArrayCollection collection = new ArrayCollection();
        collection.source.add("c");
        value.put("collection", collection);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AmfWriter.writeValueWithMarker(new DataOutputStream(bytes), value, true, new ReferenceTableSet(), CONVERTER);

        checkAmf3((Map<?, ?>) AmfReader.readValue(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new ReferenceTableSet(), CONVERTER));
        // The second reader gets its own copy of the stream and fresh tables, so both decodes are
        // independent.
        checkAmf3((Map<?, ?>) AmfDecoder.readTypedValue(new ByteArrayInputStream(bytes.toByteArray()), new ReferenceTableSet(), CONVERTER));
    }

    @Test
    public void amf3TypedObjectPropertiesCarryNoMarker() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AmfWriter.writeValueWithMarker(new DataOutputStream(bytes), new ClassObject("P", Collections.<String, Object>singletonMap("x", 1)), true, new ReferenceTableSet(), CONVERTER);
        // The expected bytes fix the whole encoding of a typed object with one property, so any
        // change in how traits or values are written shows up here.
        assertArrayEquals(new byte[]{0x11, 0x0a, 0x13, 3, 'P', 3, 'x', 4, 1}, bytes.toByteArray());
    }

    @Test
    public void stringWithAFourByteCharacterEndsAtItsLength() throws Exception {
        // "a" and an emoji in standard UTF-8 (5 bytes), then the string "b"
        byte[] bytes = {2, 0, 5, 'a', (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80, 2, 0, 1, 'b'};
        // One stream serves both reads, so the second value is "b" only if the first read consumed
        // exactly the 5 declared bytes.
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
        Deserializer.readTypedValue(data, new ReferenceTableSet(), CONVERTER);
        assertEquals("b", Deserializer.readTypedValue(data, new ReferenceTableSet(), CONVERTER));
        // The same check is repeated for Amf0Reader on a plain ByteArrayInputStream.
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        Amf0Reader.readAnyValue(stream, new ReferenceTableSet(), CONVERTER);
        assertEquals("b", Amf0Reader.readAnyValue(stream, new ReferenceTableSet(), CONVERTER));
    }

    private static void checkAmf3(Map<?, ?> read) {
        Map<Object, Object> plain = new LinkedHashMap<>(read);
        ByteBuffer2 bytes = (ByteBuffer2) plain.remove("bytes");
        MixedArray mixed = (MixedArray) plain.remove("mixed");
        ArrayCollection collection = (ArrayCollection) plain.remove("collection");
        assertEquals(sample(), plain);
        // Only the window from offset to offset plus length is compared, because the backing array
        // need not start at 0 or end at the data's end.
        assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOfRange(bytes.data, bytes.offset, bytes.offset + bytes.length));
        assertEquals(Collections.singletonMap("k", "v"), mixed.associative);
        assertEquals(Collections.singletonList("d"), mixed.dense);
        assertEquals(Collections.singletonList("c"), collection.source);
    }
}
