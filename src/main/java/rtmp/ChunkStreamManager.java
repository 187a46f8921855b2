package rtmp;

import java.util.HashMap;
import java.util.Map;

public final class ChunkStreamManager implements PacketQueue {

    private int chunkSize = 128;

    private int windowSize = 128;

    private ChannelState[] streams;

    private Map<Integer, ChannelState> streamMap;

    private int sentCount;

    private int receivedCount;

    public ChunkStreamManager() {
        sentCount = 0;
        receivedCount = 0;
        streams = new ChannelState[6];
        streamMap = null;
        // Initialize base streams
        for (int i = 0; i < streams.length; i++) {
            streams[i] = new ChannelState(i);
        }
    }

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
    public int size() {
        return this.sentCount;
    }

    @Override
    public int indexOf(RtmpHeader header) {
        int limit;
        ChannelState channel = getChannel(header.channelId);
        if (channel.pendingWriter == null) {
            limit = RecordCodec.limitCount(header, this.chunkSize);
        } else {
            limit = Math.min(header.length - channel.pendingWriter.getSize(), this.chunkSize);
        }

        return limit;
    }

    @Override
    public Chunk swap(Chunk data) {
        Chunk result = null;
        this.sentCount++;
        ChannelState channel = getChannel(data.header.channelId);
        channel.lastSentHeader = data.header;
        if (data.getSize() != data.header.length) {
            if (channel.pendingWriter == null) {
                channel.pendingWriter = new CompositeSegment(data.header,
                        data.header.length / this.chunkSize + 1);
            }
            channel.pendingWriter.add(data);
            if (channel.pendingWriter.getSize() == channel.pendingWriter.header.length) {
                result = channel.pendingWriter;
                channel.pendingWriter = null;
            }
        } else {
            result = data;
        }

        return result;
    }

    @Override
    public void trim(int size) {
        this.chunkSize = size;
    }

    @Override
    public int getMaxSize() {
        return this.receivedCount;
    }

    @Override
    public void remove(RtmpHeader item) {
        ChannelState channel = getChannel(item.channelId);
        channel.pendingHeader = item;
    }

    @Override
    public void setMaxSize(int windowSize) {
        this.windowSize = windowSize;
    }

    @Override
    public int getPending() {
        return this.windowSize;
    }

    @Override
    public void add(RtmpHeader item) {
        ChannelState channel = getChannel(item.channelId);
        synchronized (channel) {
            RtmpHeader lastReceivedHeader = channel.lastReceivedHeader;
            if ((lastReceivedHeader != null) && (lastReceivedHeader.streamId == item.streamId)) {
                if ((lastReceivedHeader.length == item.length) && (lastReceivedHeader.typeId == item.typeId)) {
                    if (lastReceivedHeader.timestamp == item.timestamp) {
                        item.format = 3;
                    } else {
                        item.format = 2;
                    }
                } else {
                    item.format = 1;
                }
            }
            channel.lastReceivedHeader = item;
            this.receivedCount += 1;
        }
    }

    @Override
    public RtmpHeader getAt(int channel) {
        return getChannel(channel).pendingHeader;
    }

    @Override
    public RtmpHeader peekAt(int channel) {
        return getChannel(channel).lastSentHeader;
    }

    @Override
    public RtmpHeader takeAt(int channel) {
        return getChannel(channel).lastReceivedHeader;
    }
}
