/*
 * Sender that does nothing. It always reports zero pending packets, send writes nothing to the
 * stream, and setWindow ignores the limit it is given.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

class NullSender implements PacketSender
{

    /**
     * @see PacketSender#getPendingCount()
     */
    @Override
    public int getPendingCount()
    {
        return 0;
    }

    /**
     * @see PacketSender#send(OutputStream, Iterable, Iterable, int)
     */
    @Override
    public void send(OutputStream stream, Iterable<Chunk> messages,
            Iterable<Chunk> partialMessages, int chunkSize)
            throws IOException, InterruptedException
    {
    }

    public void setWindow(int pendingLimit)
    {
    }
}
