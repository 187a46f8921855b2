/*
 * Encodes and decodes RTMP chunk headers and message bodies. writeHeader and readRecord handle the
 * header bytes, and shiftForCode and encodedSize give their sizes. The chunking writers cut a
 * Chunk payload into pieces behind headers and change the header they are given: they set its
 * length and switch it to format 3 after the first piece. readValue picks a body reader by message
 * type id, reports the result to an RtmpListener and returns it. The section writers serialize
 * command and shared object messages into a ByteBuffer2, after clearing chosen ReferenceTable
 * slots.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.io.ByteBuffer2;
import com.stream.client.AmfVersion;
import com.stream.client.amf.AmfConverter;
import com.stream.client.media.MediaData;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods; streams, buffers, reference tables and converters all come from the
 * caller.
 */
public final class RecordCodec {

    /**
     * Returns the header byte count for formats 0 to 3: 12, 8, 4 and 1. That is a one-byte basic
     * header plus 11, 7, 3 or 0 bytes of message header, as writeHeader emits them. Any other
     * value gives 0.
     */
    public static final int shiftForCode(int profile) {
        switch (profile) {
            case 0:
                return 12;
            case 1:
                return 8;
            case 2:
                return 4;
            case 3:
                return 1;
        }
        return 0;
    }

    /**
     * Adds extra basic-header bytes to shiftForCode's count. It takes either the six-bit id from a
     * marker byte, where 0 and 1 are escapes, or a full channel id. Examples: format 0 with
     * channel 3 gives 12, with channel 100 gives 13, and with channel 400 gives 14; format 3 with
     * marker id 1 gives 3.
     */
    public static final int encodedSize(int profile, int trackId) {
        int cost = shiftForCode(profile);
        if (trackId < 64) {
            // Ids 0 and 1 mark the two- and three-byte channel id forms
            switch (trackId) {
                case 0:
                    return cost + 1;
                case 1:
                    return cost + 2;
            }
        }
        else if (trackId < 320) {
            return cost + 1;
        }
        else {
            return cost + 2;
        }
        // Ids 2 to 63 live inside the marker byte itself, so no bytes are added.
        return cost;
    }

    /**
     * Treats the timestamp as unsigned and uses >=, so an exact 0xFFFFFF also adds four bytes, as
     * writeHeader does. Example: format 1 on channel 5 with timestamp 0x01000000 gives 8 + 4 = 12.
     */
    public static final int recordSize(RtmpHeader header) {
        int size = encodedSize(header.format, header.channelId);
        if ((0xffffffffL & header.timestamp) >= 16777215L) {
            size += 4;
        }
        return size;
    }

    /**
     * Caps block at the message length: length 300 with block 128 gives 128, and length 40 gives
     * 40.
     */
    public final static int limitCount(RtmpHeader header, int block) {
        return Math.min(header.length, block);
    }




    /**
     * Writes at most maxChunks pieces, starting at offset bytesWritten, each behind a header.
     * Returns the offset to resume from, or -1 once the whole payload is out. The call that starts
     * at 0 writes the header's own format first, then sets it to 3, so later calls on the same
     * header write continuation headers. Example: size 300, chunkSize 128, maxChunks 2 writes 128
     * + 128 bytes and returns 256; a second call writes 44 bytes and returns -1.
     */
    public final static int writeChunks(OutputStream out, Chunk chunk, int bytesWritten, int maxChunks, int chunkSize) throws IOException {
        int totalSize = chunk.getSize();
        RtmpHeader header = chunk.header;
        // Every piece belongs to one message, so the length field carries the full payload size,
        // not the piece size.
        chunk.header.length = totalSize;
        int chunksDone = 0;
        while ((bytesWritten < totalSize) && (chunksDone < maxChunks)) {
            RecordCodec.writeHeader(out, header);
            chunk.write(out, bytesWritten, Math.min(totalSize - bytesWritten, chunkSize));
            if (bytesWritten == 0) {
                header.format = 3;
            }
            // Advances by a full chunkSize even after a short last piece, so it can pass
            // totalSize; the >= test below allows for that.
            bytesWritten += chunkSize;
            chunksDone++;
        }
        out.flush();
        return (bytesWritten >= totalSize) ? -1 : bytesWritten;
    }
    /**
     * Writes the basic header first: one, two or three bytes, depending on the channel range. Then
     * it writes the message-header fields the format keeps: the timestamp for formats 0 to 2,
     * length and type id for 0 and 1, and the stream id for 0 only. Returns the number of bytes
     * written; channel 3, format 0, timestamp 1000 gives 12.
     */
    public static int writeHeader(OutputStream out, RtmpHeader header) throws IOException {
        int format = header.format;
        int trackId = header.channelId;
        // Timestamps above 0xFFFFFF, compared as unsigned so negative ints count as large, are
        // replaced by the 0xFFFFFF marker in the three-byte field.
        int timestamp = ((0xffffffffL & header.timestamp) > 16777215L) ?
                16777215 : header.timestamp;
        if (trackId < 64) {
            out.write((format << 6) + trackId);
        }
        else if (trackId < 320) {
            // Channels 64 to 319 put id 0 in the marker, then channel minus 64 in one byte;
            // channel 100 writes 0 and then 36.
            out.write(0 + (format << 6));
            out.write(trackId - 64);
        }
        else {
            // Channels from 320 up put id 1 in the marker, then channel minus 64 in two bytes.
            // readRecord rebuilds the channel as 64 plus the first byte plus the second byte times
            // 256.
            out.write((format << 6) + 1);
            ModifiedUtf8Codec.writeShortLittle(out, trackId - 64);
        }

        if (format < 3) {
            ModifiedUtf8Codec.writeMedium(out, timestamp);
        }
        if (format < 2) {
            ModifiedUtf8Codec.writeMedium(out, header.length);
            out.write(header.typeId);
        }
        if (format < 1) {
            ModifiedUtf8Codec.writeIntLittle(out, header.streamId);
        }

        // The check below runs for every format, including 3, so a format 3 header still gets the
        // four extended bytes when the timestamp is at or above the marker.
        int headerSize = encodedSize(format, trackId);
        // Timestamps that do not fit in three bytes are written in full after the header
        if (timestamp == 16777215) {
            ModifiedUtf8Codec.writeInt(out, header.timestamp);
            headerSize += 4;
        }
        return headerSize;
    }
    /**
     * A missing value maps to 0. Any other value must be a Number; intValue truncates fractions,
     * so 2.9 becomes 2.
     */
    private static int intValueOrZero(Object value) {
        return (value == null) ? 0 : ((Number) value).intValue();
    }

    /**
     * Parses one chunk header at raw[pos]. Returns null when fewer bytes are available than the
     * header needs, so the caller can retry once more data arrives. Formats 1 to 3 take their
     * missing fields from the last header read on the same channel, which comes from queue.
     * Throughout, pos points at the last byte consumed, which is why each field is read starting
     * at pos + 1.
     */
    public final static RtmpHeader readRecord(byte[] raw, int pos, int available, PacketQueue queue) {
        int marker = 0xff & raw[pos];
        // The top two bits are the format and the low six bits are the channel id or an escape;
        // marker 0x43 gives format 1, id 3.
        int format = 0xff & marker >> 6;
        int trackId = marker & 63;
        // Sized from the six-bit id, so escapes 0 and 1 count their extra bytes; the extended
        // timestamp is checked separately below.
        int headerSize = encodedSize(format, trackId);
        if (available < headerSize) {
            return null;
        }
        switch (trackId) {
            case 0:
                // Two-byte form: the channel is 64 plus the next byte, so 64 to 319.
                pos++;
                trackId = 64 + (0xff & raw[pos]);
                break;
            case 1:
                // Three-byte form: 64 plus a low byte plus a high byte times 256, which reaches
                // 65599 at most.
                int pos2 = pos + 1;
                trackId = 64 + (0xff & raw[pos2]);
                pos = pos2 + 1;
                trackId += (0xff & raw[pos]) << 8;
                break;
        }
        // The previous header on this channel, or null for its first chunk.
        RtmpHeader header = queue.getLastReadHeader(trackId);
        if (format == 3) {
            if (header == null) {
                // A format 3 chunk with no history yields a header that carries only the channel
                // id.
                header = new RtmpHeader(trackId);
            }
            else if ((0xffffffffL & header.timestamp) >= 16777215L) {
                if (available < headerSize + 4) {
                    return null;
                }
                // Reads four bytes after the basic header, most significant first. If they equal
                // the previous timestamp, the previous header object is reused as format 3;
                // otherwise a new header is built from the previous one.
                int degenerate = ((0xff & raw[pos + 1]) << 24) + ((0xff & raw[pos + 2]) << 16) + ((0xff & raw[pos + 3]) << 8) + ((0xff & raw[pos + 4]) << 0);
                if (header.timestamp == degenerate) {
                    header.format = format;
                }
                else {
                    header = new RtmpHeader(trackId, header);
                }
            }
            else {
                header.format = format;
            }
        }
        else {
            // Formats 0 to 2 start with a three-byte timestamp, most significant first; bytes 00
            // 03 E8 give 1000.
            int pos3 = pos + 1;
            int timestamp = (0xff & raw[pos3]) << 16;
            int pos32 = pos3 + 1;
            timestamp += (0xff & raw[pos32]) << 8;
            pos = pos32 + 1;
            timestamp += (0xff & raw[pos]) << 0;
            // Format 2 carries only a timestamp; the other fields come from the previous header
            // when there is one.
            if (format == 2) {
                if (header == null) {
                    header = new RtmpHeader(trackId, timestamp);
                }
                else {
                    header = new RtmpHeader(trackId, timestamp, header);
                }
            }
            else {
                // Formats 0 and 1 add a three-byte length, most significant first, and one type
                // byte.
                int pos4 = pos + 1;
                int length = (0xff & raw[pos4]) << 16;
                int pos42 = pos4 + 1;
                length += (0xff & raw[pos42]) << 8;
                pos42++;
                length += (0xff & raw[pos42]) << 0;
                pos = pos42 + 1;
                byte kind = (byte) (0xff & raw[pos]);
                // Format 1 takes the stream id from the previous header when one exists.
                if (format == 1) {
                    if (header == null) {
                        header = new RtmpHeader(trackId, timestamp, length, kind);
                    }
                    else {
                        header = new RtmpHeader(trackId, timestamp, length, kind, header);
                    }
                }
                else {
                    // Format 0 carries the stream id in four bytes, least significant first; 01 00
                    // 00 00 is stream 1.
                    int pos5 = pos + 1;
                    int streamId = (0xff & raw[pos5]) << 0;
                    int pos52 = pos5 + 1;
                    streamId += (0xff & raw[pos52]) << 8;
                    pos52++;
                    streamId += (0xff & raw[pos52]) << 16;
                    pos = pos52 + 1;
                    streamId += (0xff & raw[pos]) << 24;
                    header = new RtmpHeader(trackId, timestamp, length, kind, streamId);
                }
            }
            // Extended timestamp follows the header
            if (header.timestamp == 16777215) {
                // Needs four bytes beyond headerSize; without them null is returned and the whole
                // header is parsed again later.
                if (available < headerSize + 4) {
                    return null;
                }
                header.timestamp = ((0xff & raw[pos + 1]) << 24) + ((0xff & raw[pos + 2]) << 16) + ((0xff & raw[pos + 3]) << 8) + ((0xff & raw[pos + 4]) << 0);
            }
        }

        return header;
    }

    /**
     * Wraps in a DataInputStream unless in already is a DataInput, so both arguments read the same
     * bytes.
     */
    public final static CommandMessage readNamedValue(InputStream in, ReferenceTable refs, AmfConverter reg) throws IOException {
        return readNamedValue(in, (in instanceof DataInput) ? (DataInput) in : new DataInputStream(in), refs, reg);
    }

    /**
     * Reads values until in.available() reports none, so in must end exactly at the message end. A
     * leading string becomes the name, and the next value becomes the second field. A non-string
     * first value leaves the name empty and becomes the second field itself. The values after that
     * become the arguments: none gives null, one is stored directly and several become an
     * Object[]. writeValuePair writes this layout.
     */
    public final static CommandMessage readNamedValue(InputStream in, DataInput input, ReferenceTable refs, AmfConverter reg) throws IOException {
        Object commandName = Deserializer.readTypedValue(input, refs, reg);
        String name = "";
        if (commandName instanceof String) {
            name = (String) commandName;
            if(in.available() > 0) commandName = Deserializer.readTypedValue(input, refs, reg);
            else commandName = null;
        }
        if (in.available() == 0) {
            return new CommandMessage(name, commandName, null);
        }
        List<Object> arguments = new ArrayList<Object>(4);
        while (in.available() > 0) {
            arguments.add(Deserializer.readTypedValue(input, refs, reg));
        }
        return new CommandMessage(name, commandName, (arguments.size() == 1) ? arguments.get(0) : arguments.toArray());
    }
    /**
     * Reads a two-byte tag, then the tag and the payload size decide what follows. Tag 26 carries
     * one byte, and tag 27 carries the rest of the payload as raw data. Other tags carry one, two
     * or three four-byte ints, for payloads of 6, 10 or any other size; a 10-byte payload gives
     * the tag plus two ints. writeTagValue writes the same layouts.
     */
    public final static UserControlMessage readTagValue(InputStream in, int available) throws IOException {
        int tag = ModifiedUtf8Codec.readUnsignedShort(in);
        switch (tag) {
            case 26:
                int defaultValue = in.read();
                return new UserControlMessage(tag, defaultValue);
            case 27:
                // The two tag bytes are already consumed; max keeps the array size from going
                // negative for payloads shorter than 2.
                byte[] data = new byte[Math.max(available - 2, 0)];
                in.read(data);
                // -1 fills the unused int parameter.
                UserControlMessage ucm1 = new UserControlMessage(tag, -1);
                ucm1.data = data;
                return ucm1;
        }

        int ssid = ModifiedUtf8Codec.readInt(in);
        if (available == 6) {
            return new UserControlMessage(tag, ssid);
        }
        int buffer = ModifiedUtf8Codec.readInt(in);
        if (available == 10) {
            return new UserControlMessage(tag, ssid, buffer);
        }
        int temporaryId = ModifiedUtf8Codec.readInt(in);
        return new UserControlMessage(tag, ssid, buffer, temporaryId);
    }

    /**
     * Clears slots 0 to 3 and returns the same table, so it can be passed inline; null passes
     * through unchanged.
     */
    private final static ReferenceTable markTagsLow(ReferenceTable refs) {
        if (refs != null) {
            refs.clear(0);
            refs.clear(1);
            refs.clear(2);
            refs.clear(3);
        }
        return refs;
    }

    /**
     * Writes with writeValuePair after clearing slot 4. Returns a buffer over destination's array
     * and offset, with the length set to the number of bytes written.
     */
    public static ByteBuffer2 writeSection(ByteBuffer2 destination, CommandMessage value, ReferenceTable refs, AmfConverter reg) throws IOException {
        BlockOutputBuffer out = new BlockOutputBuffer(destination);
        writeValuePair(out, value, markTag4(refs), reg);
        return new ByteBuffer2(destination.data, destination.offset, out.size());
    }

    /**
     * AMF0 uses writeNamedValue with slot 4 cleared. Any other version uses writeTagged with slots
     * 5 to 7 cleared; writeTagged puts a 0 byte first. The result is sized as in writeSection.
     */
    public static ByteBuffer2 writeSectionByKind(ByteBuffer2 destination, CommandMessage value, AmfVersion amf, ReferenceTable refs, AmfConverter reg) throws IOException {
        BlockOutputBuffer out = new BlockOutputBuffer(destination);
        if (amf == AmfVersion.VERSION_0) {
            writeNamedValue(out, value, markTag4(refs), reg);
        }
        else {
            writeTagged(out, value, markTags5To7(refs), reg);
        }
        return new ByteBuffer2(destination.data, destination.offset, out.size());
    }

    /**
     * Same split for shared object messages: writeMapBody for AMF0, and writeMapBodyAlt, which
     * starts with a 0 byte, for other versions.
     */
    public static ByteBuffer2 writeMapSectionByKind(ByteBuffer2 destination, SharedObjectMessage value, AmfVersion amf, ReferenceTable refs, AmfConverter reg) throws IOException {
        BlockOutputBuffer out = new BlockOutputBuffer(destination);
        if (amf == AmfVersion.VERSION_0) {
            writeMapBody(out, value, markTag4(refs), reg);
        }
        else {
            writeMapBodyAlt(out, value, markTags5To7(refs), reg);
        }
        return new ByteBuffer2(destination.data, destination.offset, out.size());
    }

    /**
     * Exposes the chunk payload as MediaData. When a decoder is given, its readSlice result takes
     * the payload's place.
     */
    private static MediaData wrapStream(Chunk chunk, ByteSliceReader decoder) throws IOException {
        MediaData data = new PacketStream(chunk);
        if (decoder != null) {
            data = decoder.readSlice(data);
        }
        return data;
    }
    /**
     * Decodes a whole message by its type id, passes it to the matching listener callback with the
     * header timestamp, and returns it. Types 1, 2, 5 and 6 carry one four-byte int, and type 3
     * carries the same read as unsigned. Type 4 is a user control event, and 8, 9 and 22 are media
     * payloads. Types 15 to 20 are AMF-coded commands and shared object updates. Any other type id
     * returns null without calling the listener.
     */
    public final static Object readValue(Chunk chunk, RtmpListener listener, ReferenceTable refs, AmfConverter reg, ByteSliceReader decoder) throws IOException {
        // Runs before the switch, so slots 0 to 3 are cleared even for messages of an unknown
        // type.
        markTagsLow(refs);
        RtmpHeader header = chunk.header;
        int streamId = header.streamId;
        // readTagValue uses this payload size to tell how many int fields a user control event
        // has.
        int available = chunk.getSize();
        InputStream in = chunk.getInputStream();
        CommandMessage commandMessage = null;
        MediaData media = null;
        UserControlMessage userControlMessage = null;
        SharedObjectMessage sharedObjectMessage = null;
        switch (header.typeId) {
            case 1:
                int chunkSize = ModifiedUtf8Codec.readInt(in);
                listener.onSetChunkSize(header.timestamp, chunkSize);
                return Integer.valueOf(chunkSize);
            case 2:
                int chunkStreamId = ModifiedUtf8Codec.readInt(in);
                listener.onAbort(header.timestamp, chunkStreamId);
                return Integer.valueOf(chunkStreamId);
            case 3:
                // Masking keeps counts above 2^31 - 1 positive; 0xFFFFFFFF becomes 4294967295, not
                // -1.
                long bytesRead = 0xffffffffL & ModifiedUtf8Codec.readInt(in);
                listener.onAcknowledgement(header.timestamp, bytesRead);
                return Long.valueOf(bytesRead);
            case 4:
                userControlMessage = readTagValue(in, available);
                listener.onUserControl(header.timestamp, userControlMessage);
                return userControlMessage;
            case 5:
                int windowSize = ModifiedUtf8Codec.readInt(in);
                listener.onWindowAckSize(header.timestamp, windowSize);
                return Integer.valueOf(windowSize);
            case 6:
                int bandwidth = ModifiedUtf8Codec.readInt(in);
                listener.onSetPeerBandwidth(header.timestamp, bandwidth);
                return Integer.valueOf(bandwidth);
            case 8:
                media = wrapStream(chunk, decoder);
                listener.onAudio(header.timestamp, streamId, media);
                return media;
            case 9:
                media = wrapStream(chunk, decoder);
                listener.onVideo(header.timestamp, streamId, media);
                return media;
            case 15:
                // Type 15 bodies open with one byte, which readLabeled discards, then a name and
                // values.
                commandMessage = readLabeled(in, refs, reg);
                listener.onInvokeResult(header.timestamp, streamId, commandMessage);
                return commandMessage;
            case 16:
                // Type 16 skips one leading byte, then is read as a shared object record.
                sharedObjectMessage = readMapSkipTag(in, refs, reg);
                listener.onSharedObject(header.timestamp, sharedObjectMessage);
                return sharedObjectMessage;
            case 17:
                // Type 17 skips one leading byte, then holds a name, a numeric id, a command
                // object and arguments.
                commandMessage = readWrapped(in, refs, reg);
                listener.onCommand(header.timestamp, header.streamId, commandMessage);
                return commandMessage;
            case 18:
                // Type 18 has no leading byte; the name and the second value come from
                // readNamedValue.
                commandMessage = readNamedValue(in, refs, reg);
                listener.onInvoke(header.timestamp, streamId, commandMessage);
                return commandMessage;
            case 19:
                sharedObjectMessage = readMapRecord(in, refs, reg);
                listener.onSharedObjectChange(header.timestamp, sharedObjectMessage);
                return sharedObjectMessage;
            case 20:
                // Type 20 has the type 17 layout without the leading byte.
                commandMessage = readTypedValue(in, refs, reg);
                listener.onNotify(header.timestamp, streamId, commandMessage);
                return commandMessage;
            case 22:
                media = wrapStream(chunk, decoder);
                listener.onAggregate(header.timestamp, streamId, media);
                return media;
        }

        return null;
    }
    /**
     * Writes the shared object header: name, version, persistence flag 2 or 0, and four zero
     * bytes. Then it writes one record per event: a type byte, a four-byte length and a body.
     * readMapRecord reads the same header and record framing.
     */
    public final static void writeMapBody(BlockOutputBuffer out, SharedObjectMessage entry, ReferenceTable refs, AmfConverter reg) throws IOException {
        ValueSerializer.writeString(out, entry.name);
        out.writeInt(entry.version);
        out.writeInt(entry.persistent ? 2 : 0);
        out.writeInt(0);

        // An empty event list leaves only the header.
        if (!entry.events.isEmpty()) {
            for (SharedObjectEvent event : entry.events) {
                switch (event.eventType) {
                    case 6:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new ArrayElementWriter(out, event, refs, reg));
                        break;
                    case 7:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new StringFieldWriter(out, event));
                        break;
                    case 3:
                    case 4:
                        // A null key means the value is a map, and each entry becomes its own
                        // record with the same type byte; a map of 3 entries gives 3 records.
                        if (event.key == null) {
                            for (final Map.Entry<Object,Object> e:((Map<Object,Object>)event.value).entrySet()){
                                out.write(event.eventType);
                                writeLengthPrefixed(out, new MapEntryValueWriter(out, e, refs, reg));
                            }
                            break;
                        }
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new PairWriter(out, event, refs, reg));
                        break;
                    case 5:
                    case 9:
                    case 10:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new ValueWriter(out, event));
                        break;
                    case 1:
                    case 2:
                    case 8:
                    case 11:
                        // Types 1, 2, 8 and 11 always get a zero length and no body; readMapRecord
                        // turns length 0 into an event with only a type.
                        out.write(event.eventType);
                        out.writeInt(0);
                        break;
                    default:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new NamedValueWriter(out, event, refs, reg));
                        break;
                }
            }
        }
    }

    /**
     * Stores the body length only, not counting the four length bytes. If lengthPos is 20 and the
     * size afterwards is 37, then 37 - 20 - 4 = 13 is stored. lengthPos is counted from out's
     * start, so the patch adds the buffer's offset.
     */
    public final static void writeLengthPrefixed(BlockOutputBuffer out, StreamWritable stream) throws IOException {
        // Reserve four bytes for the length and fill them in once the body is written
        int lengthPos = out.size();
        out.writeInt(0);
        stream.writeTo(out);
        ByteBuffer2 built = out.toBuffer();
        ModifiedUtf8Codec.writeIntTo(built.data, built.offset + lengthPos, out.size() - lengthPos - 4);
    }

    /**
     * Writes the name, the invoke id as an Integer, the command object and then the arguments. An
     * Object[] is spread into separate values, and null arguments add nothing. readTypedValue
     * parses this name, number, object, arguments order.
     */
    public final static void writeNamedValue(DataOutput out, CommandMessage message, ReferenceTable refs, AmfConverter reg) throws IOException {
        ValueSerializer.writeValue(out, message.name, refs, reg);
        ValueSerializer.writeValue(out, Integer.valueOf(message.invokeId), refs, reg);
        ValueSerializer.writeValue(out, message.commandObject, refs, reg);
        if (message.arguments != null) {
            if (message.arguments instanceof Object[]) {
                Object[] arguments = (Object[]) message.arguments;
                for (Object argument : arguments) {
                    ValueSerializer.writeValue(out, argument, refs, reg);
                }
            }
            else {
                ValueSerializer.writeValue(out, message.arguments, refs, reg);
            }
        }
    }

    /**
     * Writes the whole payload in pieces of maxChunk, each behind a header. The first piece uses
     * the header's own format and later pieces use format 3. Example: 300 bytes with maxChunk 128
     * gives pieces of 128, 128 and 44. An empty payload writes no header at all, but out is still
     * flushed. Afterwards the header is left at format 3, with length set to the payload size.
     */
    public final static void writeChunkedAll(OutputStream out, Chunk chunk, int maxChunk) throws IOException {
        int total = chunk.getSize();
        RtmpHeader header = chunk.header;
        header.length = total;
        for (int offset = 0; offset < total; offset += maxChunk) {
            writeHeader(out, header);
            chunk.write(out, offset, Math.min(total - offset, maxChunk));
            if (offset == 0) {
                header.format = 3;
            }
        }
        out.flush();
    }

    /**
     * Same chunk layout as writeChunkedAll, but headers and pieces are gathered in buf and sent to
     * out in batches.
     */
    public final static void writeBuffered(OutputStream out, Chunk chunk, int maxChunk, byte[] buf) throws IOException {
        int total = chunk.getSize();
        RtmpHeader header = chunk.header;
        header.length = total;
        BlockOutputBuffer writer = new BlockOutputBuffer(buf);
        for (int offset = 0; offset < total; offset += maxChunk) {
            writeHeader(writer, header);
            chunk.write(writer, offset, Math.min(total - offset, maxChunk));
            if (offset == 0) {
                header.format = 3;
            }
            // Sends the batch once fewer than 2 * maxChunk bytes of buf are free. That leaves room
            // for the next piece and its header of at most 18 bytes when maxChunk is at least 18.
            // With a 1024-byte buf and maxChunk 128, a batch goes out once it passes 768 bytes.
            if (writer.size() + (maxChunk * 2) > buf.length) {
                out.write(buf, 0, writer.size());
                out.flush();
                // The new writer starts again at the front of the same array.
                writer = new BlockOutputBuffer(buf);
            }
        }
        // Sends whatever the last partial batch holds.
        if (writer.size() > 0) {
            out.write(buf, 0, writer.size());
        }
        out.flush();
    }
    /**
     * Writes the layouts readTagValue reads: a two-byte event type, then one byte for 26 and raw
     * data for 27. Other types get one to three ints, where -1 marks param2 or param3 as absent.
     * Example: param1 5 with param2 -1 gives 6 bytes; param2 set with param3 -1 gives 10.
     */
    public final static void writeTagValue(OutputStream out, UserControlMessage message) throws IOException {
        ModifiedUtf8Codec.writeShort(out, message.eventType);
        switch (message.eventType) {
            case 26:
                out.write(message.param1);
                return;
            case 27:
                if (message.data != null) {
                    out.write((byte[]) message.data);
                    return;
                }
                return;
            default:
                ModifiedUtf8Codec.writeInt(out, message.param1);
                // Once param2 is absent, param3 is never written, even if it is set.
                if (message.param2 == -1) {
                    return;
                }
                ModifiedUtf8Codec.writeInt(out, message.param2);
                if (message.param3 != -1) {
                    ModifiedUtf8Codec.writeInt(out, message.param3);
                    return;
                }
                return;
        }
    }

    public final static CommandMessage readTypedValue(InputStream in, ReferenceTable refs, AmfConverter reg) throws IOException {
        return readTypedValue(in, (in instanceof DataInput) ? (DataInput) in : new DataInputStream(in), refs, reg);
    }

    /**
     * The first value's toString becomes the name. The next value becomes the numeric id, with a
     * missing value giving 0, and the one after is the command object. Values left until in is
     * empty become the arguments: none gives null, one is stored directly and several become an
     * Object[].
     */
    public final static CommandMessage readTypedValue(InputStream in, DataInput input, ReferenceTable refs, AmfConverter reg) throws IOException {
        String commandName = Deserializer.readTypedValue(input, refs, reg).toString();
        int streamId = 0;
        streamId = intValueOrZero(Deserializer.readTypedValue(input, refs, reg));
        Object arguments = Deserializer.readTypedValue(input, refs, reg);
        if (in.available() == 0) {
            return new CommandMessage(streamId, commandName, arguments, null);
        }
        List<Object> params = new ArrayList<Object>();
        while (in.available() > 0) {
            params.add(Deserializer.readTypedValue(input, refs, reg));
        }
        return new CommandMessage(streamId, commandName, arguments, (params.size() == 1) ? params.get(0) : params.toArray());
    }

    /**
     * Clears only slot 4; null passes through.
     */
    private final static ReferenceTable markTag4(ReferenceTable refs) {
        if (refs != null) {
            refs.clear(4);
        }
        return refs;
    }

    /**
     * Writes with writeWrapped after clearing slots 5 to 7. The result shares buffer's array and
     * offset, with the length set to the number of bytes written.
     */
    public static ByteBuffer2 writeSectionAlt(ByteBuffer2 buffer, CommandMessage value, ReferenceTable refs, AmfConverter reg) throws IOException {
        BlockOutputBuffer out = new BlockOutputBuffer(buffer);
        writeWrapped(out, value, markTags5To7(refs), reg);
        return new ByteBuffer2(buffer.data, buffer.offset, out.size());
    }

    /**
     * Same records as writeMapBody, but it opens with a 0 byte and uses its own body writers;
     * readMapSkipTag drops that byte before parsing.
     */
    public final static void writeMapBodyAlt(BlockOutputBuffer out, SharedObjectMessage entry, ReferenceTable refs, AmfConverter reg) throws IOException {
        out.write(0);
        ValueSerializer.writeString(out, entry.name);
        out.writeInt(entry.version);
        out.writeInt(entry.persistent ? 2 : 0);
        out.writeInt(0);

        if (!entry.events.isEmpty()) {
            for (SharedObjectEvent event : entry.events) {
                switch (event.eventType) {
                    case 6:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new ArrayWriter(out, event, refs, reg));
                        break;
                    case 7:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new NamedStringWriter(out, event));
                        break;
                    case 3:
                    case 4:
                        // As in writeMapBody, a null key spreads a map value into one record per
                        // entry.
                        if (event.key == null) {
                            for (Map.Entry<Object,Object> e:((Map<Object,Object>)event.value).entrySet()){
                                out.write(event.eventType);
                                writeLengthPrefixed(out, new MapEntryWriter(out, e, refs, reg));
                            }
                            break;
                        }
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new FieldWriter(out, event, refs, reg));
                        break;
                    case 5:
                    case 9:
                    case 10:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new SimpleValueWriter(out, event));
                        break;
                    case 1:
                    case 2:
                    case 8:
                    case 11:
                        out.write(event.eventType);
                        out.writeInt(0);
                        break;
                    default:
                        out.write(event.eventType);
                        writeLengthPrefixed(out, new TypedFieldWriter(out, event, refs, reg));
                        break;
                }
            }
        }
    }

    /**
     * Writes the name and the command object with no invoke id, then the arguments, spreading an
     * Object[]. readNamedValue reads this back, with the command object as its second value.
     */
    public final static void writeValuePair(DataOutput out, CommandMessage message, ReferenceTable refs, AmfConverter reg) throws IOException {
        ValueSerializer.writeValue(out, message.name, refs, reg);
        ValueSerializer.writeValue(out, message.commandObject, refs, reg);
        if (message.arguments != null) {
            if (message.arguments instanceof Object[]) {
                Object[] arguments = (Object[]) message.arguments;
                for (Object argument : arguments) {
                    ValueSerializer.writeValue(out, argument, refs, reg);
                }
            }
            else {
                ValueSerializer.writeValue(out, message.arguments, refs, reg);
            }
        }
    }

    public final static SharedObjectMessage readMapRecord(InputStream in, ReferenceTable refs, AmfConverter reg) throws IOException {
        return readMapRecord(in, (in instanceof DataInput) ? (DataInput) in : new DataInputStream(in), refs, reg);
    }

    /**
     * Reads the header writeMapBody writes, then event records until in is empty. Each record is a
     * type byte, a four-byte length and a body of that length, read through a stream limited to
     * that length. A length of 0 gives an event with only a type.
     */
    public final static SharedObjectMessage readMapRecord(InputStream in, DataInput input, ReferenceTable refs, AmfConverter reg) throws IOException {
        String objectName = Deserializer.readShortString(input);
        int objectVersion = input.readInt();
        boolean isPersistent = input.readInt() == 2;
        input.skipBytes(4);
        SharedObjectMessage message = new SharedObjectMessage(objectName, objectVersion, isPersistent);
        while (in.available() > 0) {
            String key;
            Object value;
            int eventType = input.readByte() & 0xff;
            // A type outside 1 to 11 ends parsing: the remaining bytes are skipped, and the events
            // read so far are returned.
            if (eventType < 1 || eventType > 11) {
                input.skipBytes(in.available());
                return message;
            }
            int length = input.readInt();
            if (length == 0) {
                message.events.add(new SharedObjectEvent(eventType));
            }
            else {
                LimitedInputStream valueStream = new LimitedInputStream(in, length);
                switch (eventType) {
                    // Type 6: a key value, then argument values up to the record's end, stored as
                    // an Object[].
                    case 6:
                        key = (String) Amf0Reader.readAnyValue(valueStream, refs, reg);
                        List<Object> arguments = new ArrayList<Object>(8);
                        while (valueStream.available() > 0) {
                            arguments.add(Amf0Reader.readAnyValue(valueStream, refs, reg));
                        }
                        value = arguments.toArray();
                        break;
                    case 7:
                        // Type 7 reads both strings straight from input, not through the limited
                        // stream.
                        key = Deserializer.readShortString(input);
                        value = Deserializer.readShortString(input);
                        break;
                    case 3:
                    case 4:
                        key = Amf0Reader.readShortString(valueStream);
                        // A non-empty key carries one value. An empty or null key means the body
                        // is a map: each entry is one discarded byte, a short string key and a
                        // value, and the event's key becomes null.
                        if(key != null && key.length() != 0) {
                            value = Amf0Reader.readAnyValue(valueStream, refs, reg);
                            break;
                        } else {
                            HashMap<Object,Object> mp = new HashMap<>();
                            value = mp;
                            key = null;
                            while (valueStream.available() > 0) {
                                valueStream.read();
                                mp.put(Amf0Reader.readShortString(valueStream),Amf0Reader.readAnyValue(valueStream, refs, reg));
                            }
                            break;
                        }
                    case 5:
                    case 9:
                    case 10:
                        // Types 5, 9 and 10 carry only a key.
                        key = Amf0Reader.readShortString(valueStream);
                        value = null;
                        break;
                    default:
                        // The remaining types carry a key and, if bytes are left in the record,
                        // one value.
                        key = Amf0Reader.readShortString(valueStream);
                        if (valueStream.available() > 0) {
                            value = Amf0Reader.readAnyValue(valueStream, refs, reg);
                            break;
                        } else {
                            value = null;
                            break;
                        }
                }
                message.events.add(new SharedObjectEvent(eventType, key, value));
            }
        }

        return message;
    }

    /**
     * Clears slots 5, 6 and 7; null passes through.
     */
    private final static ReferenceTable markTags5To7(ReferenceTable refs) {
        if (refs != null) {
            refs.clear(5);
            refs.clear(6);
            refs.clear(7);
        }
        return refs;
    }
    /**
     * Same order as writeNamedValue, but after a leading 0 byte, and the arguments go through
     * AmfWriter.writeRootValue. readWrapped parses this layout and discards the leading byte.
     */
    public final static void writeTagged(DataOutput out, CommandMessage message, ReferenceTable refs, AmfConverter reg) throws IOException {
        out.write(0);
        ValueSerializer.writeValue(out, message.name, refs, reg);
        ValueSerializer.writeValue(out, Integer.valueOf(message.invokeId), refs, reg);
        ValueSerializer.writeValue(out, message.commandObject, refs,reg);
        if (message.arguments != null) {
            if (message.arguments instanceof Object[]) {
                Object[] arguments = (Object[]) message.arguments;
                for (Object arg : arguments) {
                    AmfWriter.writeRootValue(out, arg, refs, reg);
                }
            }
            else {
                AmfWriter.writeRootValue(out, message.arguments, refs, reg);
            }
        }
    }

    public final static CommandMessage readWrapped(InputStream in, ReferenceTable refs, AmfConverter reg) throws IOException {
        return readWrapped(in, (in instanceof DataInput) ? (DataInput) in : new DataInputStream(in), refs, reg);
    }

    /**
     * Discards the first byte, then reads the name, the numeric id (a missing value gives 0) and
     * the command object. Any values left become the arguments: one is stored directly and several
     * become an Object[].
     */
    public final static CommandMessage readWrapped(InputStream in, DataInput input, ReferenceTable refs, AmfConverter reg) throws IOException {
        int startTag = input.readByte() & 0xff;
        String name = Deserializer.readTypedValue(input, refs, reg).toString();
        int streamId = intValueOrZero(Deserializer.readTypedValue(input, refs, reg));
        Object commandObject = Deserializer.readTypedValue(input, refs, reg);
        if (in.available() == 0) {
            return new CommandMessage(streamId, name, commandObject, null);
        }
        List<Object> arguments = new ArrayList<Object>(8);
        while (in.available() > 0) {
            arguments.add(Deserializer.readTypedValue(input, refs, reg));
        }
        return new CommandMessage(streamId, name, commandObject,
                (arguments.size() == 1) ? arguments.get(0) : arguments.toArray());
    }

    /**
     * Writes a 0 byte and the name, then the command object only when it is non-null. The
     * arguments are always written as one root value, even when null or an array.
     */
    public final static void writeWrapped(DataOutput out, CommandMessage message, ReferenceTable refs, AmfConverter reg) throws IOException {
        out.write(0);
        ValueSerializer.writeValue(out, message.name, refs, reg);
        if (message.commandObject != null) {
            AmfWriter.writeRootValue(out, message.commandObject, refs, reg);
        }
        AmfWriter.writeRootValue(out, message.arguments, refs, reg);
    }

    public final static SharedObjectMessage readMapSkipTag(InputStream in, ReferenceTable refs, AmfConverter reg) throws IOException {
        return readMapSkipTag(in, (in instanceof DataInput) ? (DataInput) in : new DataInputStream(in), refs, reg);
    }

    /**
     * Drops one leading byte, such as the 0 that writeMapBodyAlt writes, then parses with
     * readMapRecord.
     */
    public final static SharedObjectMessage readMapSkipTag(InputStream in, DataInput input, ReferenceTable refs, AmfConverter reg) throws IOException {
        in.read();
        return readMapRecord(in, input, refs, reg);
    }

    public final static CommandMessage readLabeled(InputStream in, ReferenceTable refs, AmfConverter reg) throws IOException {
        return readLabeled(in, (in instanceof DataInput) ? (DataInput) in : new DataInputStream(in), refs, reg);
    }

    /**
     * Discards the first byte, then reads the name and one value. If nothing follows, that value
     * goes into the third field and the second is null. Otherwise it becomes the second field, and
     * the values after it fill the third: one directly, several as an Object[].
     */
    public final static CommandMessage readLabeled(InputStream in, DataInput input, ReferenceTable refs, AmfConverter reg) throws IOException {
        int startTag = input.readByte() & 0xff;
        String name = Deserializer.readTypedValue(input, refs, reg).toString();
        Object param1 = Deserializer.readTypedValue(input, refs, reg);
        if (in.available() == 0) {
            return new CommandMessage(name, null, param1);
        }
        List<Object> extras = new ArrayList<Object>(8);
        while (in.available() > 0) {
            extras.add(Deserializer.readTypedValue(input, refs, reg));
        }
        return new CommandMessage(name, param1, (extras.size() == 1) ? extras.get(0) : extras.toArray());
    }

}
