package rtmp;

/**
 * The stream of no channel: it has nothing to close.
 */
public class PlainNetConnection extends BaseStream {
    @Override
    public void close() {
    }
}
