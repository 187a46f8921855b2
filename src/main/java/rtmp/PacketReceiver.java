package rtmp;

import java.io.InputStream;

/**
 * Reads inbound bytes; a media buffer turns on copying media data into it for later reads.
 */
interface PacketReceiver
{
    void receiveFrom(InputStream input, int len);
    void setMediaBuffer(byte[] buffer);
}
