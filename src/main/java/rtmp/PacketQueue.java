package rtmp;

/**
 * {@link PacketQueue} implements an RTMP packet queue.
 */
public interface PacketQueue
{
    void add(RtmpHeader packet);
    int getPacketsRead();

    int getChunkLength(RtmpHeader packet);
    void setReadChunkSize(int size);
    void setLastMediaHeader(RtmpHeader packet);

    int getPacketsWritten();
    int getWriteChunkSize();
    
    void setWriteChunkSize(int size);

    RtmpHeader getLastMediaHeader(int channelId);
    RtmpHeader getLastReadHeader(int channelId);
    RtmpHeader getLastWrittenHeader(int channelId);
    /**
     * Adds the chunk to its partial message and returns the complete message.
     *
     * @param packet
     * @return the complete frame, or null if there is none yet
     */
    Chunk assemble(Chunk packet);
}
