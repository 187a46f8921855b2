/*
 * Wraps a command message as an outbound chunk that is encoded lazily. The first getSize call
 * encodes it with the session's reference table and AMF converter, caches the bytes and copies
 * their length into the header. write then copies slices of that cache to the stream. The header's
 * type id chooses the encoder, and getSize must run before write, because write reads the cache
 * without encoding.
 */
package rtmp;

import com.stream.io.ByteBuffer2;
import com.stream.client.AmfVersion;
import java.io.IOException;
import java.io.OutputStream;

final class MethodCallPacket extends Chunk
{
    final ProtocolSession session;
    
    public MethodCallPacket(ProtocolSession session, RtmpHeader header,   
        CommandMessage value, AmfVersion amfVersion)
    {
        super(header);
        this.session = session;
        this.packetType = header.typeId;
        this.method = value;
        this.mode = amfVersion;
    }
    
    private final int packetType;
    private final CommandMessage method;
    private final AmfVersion mode;
    /**
     * Null until getSize encodes; afterwards it is reused, so each packet is encoded at most once.
     */
    private ByteBuffer2 cachedBuffer = null;

    /* (non-Javadoc)
     * @see Chunk#getSize()
     */
    @Override
    public int getSize()
    {
        if (this.cachedBuffer == null)
        {
            this.cachedBuffer = encode();
            this.header.length = this.cachedBuffer.length;
        }

        return this.cachedBuffer.length;
    }

    /* (non-Javadoc)
     * @see Chunk#write(java.io.OutputStream, int, int)
     */
    @Override
    public int write(OutputStream stream, int offset, int length) throws IOException
    {
        // Copies at most length bytes, starting offset bytes into the encoded payload, and returns
        // the count, so a caller can emit the payload in successive slices.
        int len = Math.min(
            this.cachedBuffer.data.length - offset,
            length);

        stream.write(
            this.cachedBuffer.data,
            this.cachedBuffer.offset + offset,
            len);

        return len;
    }

    private ByteBuffer2 encode()
    {
        // Encoding starts in the session's shared send buffer. The larger buffers made on retry
        // stay local to this call, and session.sendBuffer is not replaced.
        ByteBuffer2 bb = session.sendBuffer;
        ByteBuffer2 result = null;

        // Loops until an encoder returns a buffer. An IndexOutOfBoundsException quadruples the
        // buffer and retries, e.g. 16384, then 65536, then 262144 bytes. Any other failure is
        // logged and yields an empty buffer, which ends the loop with a zero-length payload.
        while (result == null)
        {
            try
            {
                // Types 15 and 18 have their own encoders. Every other type, including 17 and 20
                // from sendInvoke and sendNotify, goes to writeSectionByKind, which also receives
                // the AMF version.
                switch (this.packetType)
                {
                case 15:
                    result = RecordCodec.writeSectionAlt(
                        bb,
                        this.method,
                        session.serializer,
                        session.encoder);

                    break;

                case 18:
                    result = RecordCodec.writeSection(
                        bb,
                        this.method,
                        session.serializer,
                        session.encoder);

                    break;

                default:
                    result = RecordCodec.writeSectionByKind(
                        bb,
                        this.method,
                        this.mode,
                        session.serializer,
                        session.encoder);

                    break;
                }
            }
            catch (IndexOutOfBoundsException exception)
            {
                // buffer too small; retry with a bigger one
                bb = new ByteBuffer2(bb.length * 4);
            }
            catch (Exception exception)
            {
                session.logger.onStreamError(
                        0,
                        "Method invocation (" + this.method.name + ") encoding failure",
                        exception);

                result = new ByteBuffer2(0);
            }
        }

        return result;
    }
}
