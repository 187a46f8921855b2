/*
 * Holds the read and write state of one chunk stream, keyed by channelId.
 */
package rtmp;

public class ChannelState {

    public final int channelId;

    /**
     * Non-null while a message split across several chunks is still being assembled.
     */
    public CompositeSegment partialMessage = null;

    public RtmpHeader lastMediaHeader = null;

    public RtmpHeader lastReadHeader = null;

    public RtmpHeader lastWrittenHeader = null;

    public ChannelState(int id) {
        this.channelId = id;
    }

    /**
     * Hashes by id, while equals stays identity-based.
     */
    @Override
    public int hashCode() {
        return this.channelId;
    }
}
