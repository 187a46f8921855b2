/*
 * Serializable RTMP message header. Each public constructor fixes the format from the fields it
 * receives: format 0 carries every field, 1 has no stream id, 2 only a timestamp, and 3 neither
 * timestamp nor length. The copy constructors take whichever fields are missing from another
 * header.
 */
package rtmp;

import java.io.Serializable;

public final class RtmpHeader implements Serializable{

    /** Header format */
    public int format;

    /** Chunk stream id */
    public int channelId;

    /** Message timestamp */
    public int timestamp;

    /** Message length */
    public int length;

    /** Message type id */
    public int typeId;

    /** Message stream id */
    public int streamId;

    public RtmpHeader() {
    }

    /**
     * Every public constructor funnels through here, with zero for each field it does not take.
     */
    private RtmpHeader(int format, int channelId, int timestamp, int length, int typeId, int streamId) {
        this.format = format;
        this.channelId = channelId;
        this.timestamp = timestamp;
        this.length = length;
        this.typeId = typeId;
        this.streamId = streamId;
    }

    /** Constructs a header with given id  */
    public RtmpHeader(int channelId) {
        this(3, channelId, 0, 0, 0, 0);
    }


    /** Constructs a type two header */
    public RtmpHeader(int channelId, int timestamp) {
        this(2, channelId, timestamp, 0, 0, 0);
    }

    /** Constructs a type one header with given channel id, timestamp, body size */
    public RtmpHeader(int channelId, int timestamp, int length, byte typeId) {
        // The parameter is a byte, so a call with four int arguments matches no constructor unless
        // the last one is cast.
        this(1, channelId, timestamp, length, typeId, 0);
    }

    /** Constructs a type zero header */
    public RtmpHeader(int channelId, int timestamp, int length, int typeId, int streamId) {
        this(0, channelId, timestamp, length, typeId, streamId);
    }

    /**
     * Format 1, taking only the stream id from the given header.
     */
    public RtmpHeader(int channelId, int timestamp, int length, int type, RtmpHeader header) {
        this(1, channelId, timestamp, length, type, header.streamId);
    }

    /**
     * Format 2, taking length, type id and stream id from the given header.
     */
    public RtmpHeader(int channelId, int timestamp, RtmpHeader header) {
        this(2, channelId, timestamp, header.length, header.typeId, header.streamId);
    }

    /**
     * Format 3 with timestamp 0, taking the rest from the given header.
     */
    public RtmpHeader(int channelId, RtmpHeader header) {
        this(3, channelId, 0, header.length, header.typeId, header.streamId);
    }

    /**
     * All six fields take part, so two headers that differ only in format are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null) {
            if (obj == this) {
                ret = true;
            } else if (obj instanceof RtmpHeader) {
                RtmpHeader other = (RtmpHeader) obj;
                ret = (format == other.format
                    && channelId == other.channelId
                    && timestamp == other.timestamp
                    && length == other.length
                    && typeId == other.typeId
                    && streamId == other.streamId);
            }
        }
        return ret;
    }

    /**
     * Uses only fields that equals also compares, so equal headers always share a hash.
     * ChunkStreamManager.add can still change format after creation.
     */
    @Override
    public int hashCode() {
        return format + typeId + length;
    }

    @Override
    public String toString() {
        return "Header [" + format + "," + channelId + "," + timestamp + "," + length + "," + typeId + "," + streamId + "]";
    }
}
