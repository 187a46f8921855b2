package rtmp;

/**
 * Adds nothing to BaseStream.
 */
public class PlainNetConnection extends BaseStream {
}
