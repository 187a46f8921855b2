/*
 * Tracks RTMP chunk streams for both directions of a connection. On the read side, getChunkLength
 * tells the caller how many body bytes the next chunk holds, and assemble joins chunks on the same
 * channel into whole messages. On the write side, add picks the smallest header format by
 * comparing each outgoing header with the last one written on its channel. Per-channel state lives
 * in ChannelState objects that are created on demand and never removed.
 */
package rtmp;

import java.util.HashMap;
import java.util.Map;

public final class ChunkStreamManager implements PacketQueue {

    private int readChunkSize = 128;

    private int writeChunkSize = 128;

    /**
     * Channels 0 to 5 are created up front and kept in this array.
     */
    private ChannelState[] streams;

    /**
     * Higher channel ids are kept here. The map is only created when such an id is first used.
     */
    private Map<Integer, ChannelState> streamMap;

    private int packetsRead;

    private int packetsWritten;

    public ChunkStreamManager() {
        packetsRead = 0;
        packetsWritten = 0;
        streams = new ChannelState[6];
        streamMap = null;
        // Initialize base streams
        for (int i = 0; i < streams.length; i++) {
            streams[i] = new ChannelState(i);
        }
    }

    /**
     * Channel ids from 6 up get a new ChannelState the first time they are asked for. After that
     * the same instance is returned, so state persists across calls.
     */
    private ChannelState getChannel(int channelId) {
        ChannelState result;
        if (channelId < streams.length) {
            result = this.streams[channelId];
        } else {
            if (this.streamMap == null) {
                this.streamMap = new HashMap<Integer, ChannelState>(32);
            }
            result = this.streamMap.get(channelId);
            if (result == null) {
                result = new ChannelState(channelId);
                this.streamMap.put(channelId, result);
            }
        }
        return result;
    }

    @Override
    public int getPacketsRead() {
        return this.packetsRead;
    }

    @Override
    public int getChunkLength(RtmpHeader header) {
        int limit;
        ChannelState channel = getChannel(header.channelId);
        // Starting a new message, the limit comes from RecordCodec.limitCount.
        if (channel.partialMessage == null) {
            limit = RecordCodec.limitCount(header, this.readChunkSize);
        } else {
            // Continuing a message, the limit is the bytes still missing, capped by the chunk
            // size. A 300-byte message with 256 bytes buffered and chunk size 128 gives min(44,
            // 128) = 44.
            limit = Math.min(header.length - channel.partialMessage.getSize(), this.readChunkSize);
        }

        return limit;
    }

    /**
     * Returns null while a message is incomplete. It returns the chunk itself when it already
     * holds the whole message, or the finished CompositeSegment when the last piece arrives.
     */
    @Override
    public Chunk assemble(Chunk data) {
        Chunk result = null;
        this.packetsRead++;
        ChannelState channel = getChannel(data.header.channelId);
        channel.lastReadHeader = data.header;
        if (data.getSize() != data.header.length) {
            if (channel.partialMessage == null) {
                // Capacity is the expected number of pieces: length 300 with chunk size 128 gives
                // 300 / 128 + 1 = 3.
                channel.partialMessage = new CompositeSegment(data.header,
                        data.header.length / this.readChunkSize + 1);
            }
            channel.partialMessage.add(data);
            // Clearing partialMessage after completion lets the next chunk on this channel start a
            // new message.
            if (channel.partialMessage.getSize() == channel.partialMessage.header.length) {
                result = channel.partialMessage;
                channel.partialMessage = null;
            }
        } else {
            result = data;
        }

        return result;
    }

    @Override
    public void setReadChunkSize(int size) {
        this.readChunkSize = size;
    }

    @Override
    public int getPacketsWritten() {
        return this.packetsWritten;
    }

    @Override
    public void setLastMediaHeader(RtmpHeader item) {
        ChannelState channel = getChannel(item.channelId);
        channel.lastMediaHeader = item;
    }

    @Override
    public void setWriteChunkSize(int writeChunkSize) {
        this.writeChunkSize = writeChunkSize;
    }

    @Override
    public int getWriteChunkSize() {
        return this.writeChunkSize;
    }

    /**
     * Mutates item.format in place, so callers must pass the header before it is encoded.
     */
    @Override
    public void add(RtmpHeader item) {
        ChannelState channel = getChannel(item.channelId);
        synchronized (channel) {
            RtmpHeader lastWrittenHeader = channel.lastWrittenHeader;
            // With no earlier header, or a different stream id, the format the caller set is kept.
            if ((lastWrittenHeader != null) && (lastWrittenHeader.streamId == item.streamId)) {
                // A change in length or type id gives format 1.
                if ((lastWrittenHeader.length == item.length) && (lastWrittenHeader.typeId == item.typeId)) {
                    // Same length and type: an equal timestamp gives format 3, a different one
                    // gives format 2.
                    if (lastWrittenHeader.timestamp == item.timestamp) {
                        item.format = 3;
                    } else {
                        item.format = 2;
                    }
                } else {
                    item.format = 1;
                }
            }
            // The item becomes the reference for the next header on this channel, even if its
            // format was left unchanged.
            channel.lastWrittenHeader = item;
            this.packetsWritten += 1;
        }
    }

    @Override
    public RtmpHeader getLastMediaHeader(int channel) {
        return getChannel(channel).lastMediaHeader;
    }

    @Override
    public RtmpHeader getLastReadHeader(int channel) {
        return getChannel(channel).lastReadHeader;
    }

    @Override
    public RtmpHeader getLastWrittenHeader(int channel) {
        return getChannel(channel).lastWrittenHeader;
    }
}
