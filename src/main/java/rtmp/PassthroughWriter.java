/*
 * Writes service chunks and then stream chunks straight to the transport, with one writePackets
 * call per batch and one shared scratch buffer.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

final class PassthroughWriter extends NullSender
  {
  public PassthroughWriter(ProtocolSession rpc, byte[] buffer)
    {
    this.transport = rpc;
    this.buffer = buffer;
    }

  private final byte[] buffer;
  final ProtocolSession transport;

  /**
   * Each batch goes straight to the output, so unlike the encoding writers nothing is gathered
   * into a single flush.
   */
  @Override
  public void send(OutputStream transportOut, Iterable<Chunk> serviceChunks, Iterable<Chunk> streamChunks, int chunkSize) throws IOException
    {
    // write to sendBuffer
    this.transport.writePackets(transportOut, serviceChunks, chunkSize, buffer);
    // write to sendBuffer
    this.transport.writePackets(transportOut, streamChunks, chunkSize, buffer);
    }

  }
