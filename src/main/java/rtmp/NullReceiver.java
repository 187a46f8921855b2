/*
 * Receiver that does nothing: receiveFrom consumes no bytes from the stream, and setMediaBuffer
 * ignores its argument.
 */
package rtmp;

import java.io.InputStream;

class NullReceiver implements PacketReceiver
{
    /*
     * (non-Javadoc)
     * @see PacketReceiver#receiveFrom(InputStream, int)
     */
    @Override
    public void receiveFrom(InputStream input, int len)
    {
    }

    /*
     * (non-Javadoc)
     * @see PacketReceiver#setMediaBuffer(byte[])
     */
    @Override
    public void setMediaBuffer(byte[] buffer)
    {
    }
}
