/*
 * Encodes service chunks and then stream chunks into one shared buffer, and writes that buffer to
 * the transport in a single flush.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.IOException;
import java.io.OutputStream;

final class DualEncodeWriter extends NullSender
  {
  public DualEncodeWriter(ProtocolSession rpc, byte[] buffer)
    {
    this.transport = rpc;
    this.buffer = buffer;
    }

  private final byte[] buffer;
  final ProtocolSession transport;

  @Override
  public void send(OutputStream transportOut, Iterable<Chunk> serviceChunks, Iterable<Chunk> streamChunks, int chunkSize) throws IOException
    {
    // write to sendBuffer
    BlockOutputBuffer tempBuffer = new BlockOutputBuffer(buffer);

    // The returned buffer is carried into the next append and into the flush, so service chunks
    // always precede stream chunks in the output.
    tempBuffer = this.transport.appendPackets(tempBuffer, serviceChunks, chunkSize);

    tempBuffer = this.transport.appendPackets(tempBuffer, streamChunks, chunkSize);

    this.transport.flushBuffer(transportOut, tempBuffer);
    }
  }
