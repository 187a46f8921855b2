package rtmp;

/**
 * {@link PacketQueue} implements an RTMP packet queue.
 */
public interface PacketQueue
{
    void add(RtmpHeader packet);
    int size();

    int indexOf(RtmpHeader packet);
    void trim(int size);
    void remove(RtmpHeader packet);

    int getMaxSize();
    int getPending();
    
    void setMaxSize(int maxSize);

    RtmpHeader getAt(int index);
    /**
     * peekAt and takeAt are separate from getAt; ProtocolSession uses takeAt to take out a queued
     * header.
     */
    RtmpHeader peekAt(int index);
    RtmpHeader takeAt(int index);
    /**
     * Swaps partial frame and returns complete frame.  
     *
     * @param packet
     * @return the complete frame, or null if there is none yet
     */
    Chunk swap(Chunk packet);
}
