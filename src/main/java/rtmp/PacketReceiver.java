package rtmp;

import java.io.InputStream;

/**
 * Reads inbound bytes; a key turns on decoding for later reads.
 */
interface PacketReceiver
{
    void receiveFrom(InputStream input, int len);
    void setKey(byte[] keyBytes);
}
