/*
 * Adapts a single chunk to MediaData so it can join outbound media. Size, writes and input streams
 * delegate to the chunk. getFirstByte reads the first payload byte once and caches it.
 */
package rtmp;

import com.stream.client.media.MediaData;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps low level RTMP packet (chunks) and allows these to be included in the
 * outbound stream.
 */
public final class PacketStream extends MediaData
{
    private int lastByte = -1;
    private final Chunk packet;

    public PacketStream(Chunk value)
    {
        super(value.header.timestamp);

        // When the chunk's format is 0, the header timestamp is also assigned to the timestamp
        // field after the super call.
        if (value.format == 0)
            this.timestamp = value.header.timestamp;

        this.packet = value;
    }

    @Override
    public int getSize()
    {
        return packet.getSize();
    }

    @Override
    public int writeTo(OutputStream stream, int offset, int length)
            throws IOException
    {
        int count = packet.write(stream, offset, length);
        return count;
    }

    @Override
    public int getFirstByte()
    {
        // lastByte stays -1 until a read returns a non-negative byte, so a failed or empty read is
        // retried on the next call.
        if (lastByte >= 0)
            return lastByte;

        int result;
        try
        {
            result = this.packet.getInputStream().read();
            lastByte = result;
            return lastByte;
        }
        catch (Exception e)
        {
        }

        return lastByte;
    }

    @Override
    public InputStream openStream()
    {
        return packet.getInputStream();
    }
}
