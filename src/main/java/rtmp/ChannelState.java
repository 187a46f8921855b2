package rtmp;

public class ChannelState {

    public final int channelId;

    public CompositeSegment pendingWriter = null;

    public RtmpHeader pendingHeader = null;

    public RtmpHeader lastSentHeader = null;

    public RtmpHeader lastReceivedHeader = null;

    public ChannelState(int id) {
        this.channelId = id;
    }

    @Override
    public int hashCode() {
        return this.channelId;
    }
}
