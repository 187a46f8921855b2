/*
 * A chunk that encodes a shared-object message lazily. The first getSize call encodes it, caches
 * the bytes and sets the header length, and write copies from that cache. getSize must therefore
 * run before write.
 */
package rtmp;

import com.stream.io.ByteBuffer2;
import com.stream.client.AmfVersion;
import java.io.IOException;
import java.io.OutputStream;

final class SerializedPayload extends Chunk
  {
  public SerializedPayload(ProtocolSession rpc, RtmpHeader header, SharedObjectMessage request, AmfVersion encoder)
    {
    super(header);
    this.transport = rpc;
    this.request = request;
    this.encoder = encoder;
    }

  final ProtocolSession transport;

  private ByteBuffer2 encodeBuffer()
    {
    ByteBuffer2 buffer = this.transport.sendBuffer;

    ByteBuffer2 b = null;
    // Each overflow retries with a buffer four times larger, for example 1024, then 4096, then
    // 16384 bytes. Any other failure is logged and yields an empty buffer, so the message has size
    // zero.
    while (b == null)
      try
        {
        b = RecordCodec.writeMapSectionByKind(
            buffer,
            request,
            encoder,
            this.transport.serializer,
            this.transport.encoder);
        }
      catch (IndexOutOfBoundsException ex)
        {
        // go round again with a much larger buffer
        buffer = new ByteBuffer2(buffer.length * 4);
        }
      catch (Exception ex)
        {
        this.transport.logger.onStreamError(0, "SharedObject (" + request.name + ") message encoding failure", ex);
        b = new ByteBuffer2(0);
        }

    return b;
    }

  private ByteBuffer2 cachedBuffer = null;

  private final SharedObjectMessage request;
  private final AmfVersion encoder;

  @Override
  public int getSize()
    {
    if (this.cachedBuffer == null)
      {
      this.cachedBuffer = this.encodeBuffer();
      // Keeps the header length in step with the encoded size.
      this.header.length = cachedBuffer.length;
      }

    return cachedBuffer.length;
    }

  @Override
  public int write(OutputStream out, int offset, int bufferSize ) throws IOException
    {
    // offset counts from the start of the encoded bytes, and cachedBuffer.offset is added when
    // copying.
    int len = Math.min(cachedBuffer.data.length - offset, bufferSize);
    out.write(cachedBuffer.data, cachedBuffer.offset + offset, len);
    return len;
    }
  }
