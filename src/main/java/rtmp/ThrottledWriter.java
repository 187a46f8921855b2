/*
 * Encodes the first batch into the shared buffer, then fills the rest of a per-call allowance from
 * a WriteQueue holding the second batch. It writes the whole buffer to the transport in one flush.
 * The allowance is a window times ratePercent in tenths of a percent.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.IOException;
import java.io.OutputStream;

final class ThrottledWriter extends NullSender
  {
  public ThrottledWriter(ProtocolSession rpc, byte[] buffer, int maxPendingBytes, int allocPercent)
    {
    this.transport = rpc;
    this.buffer = buffer;

    queue = new WriteQueue(rpc);

    // Must come before setWindow, which reads ratePercent to compute chunkLimit.
    this.ratePercent = allocPercent;
    this.setWindow(maxPendingBytes); // initialise the pending byte reserve and calculate the chunk limit
    }

  private int chunkLimit = 0;
  private int bufferSize = (1024*128);
  private int ratePercent = 50; // e.g. 125 = 12.5%, 25 = 2.5%

  private final byte[] buffer;
  private final WriteQueue queue;
  final ProtocolSession transport;

  @Override
  public int getPendingCount()
    {
    return this.queue.getPendingBytes();
    }

  @Override
  public void setWindow(int pendingByteReserve)
    {
    this.bufferSize = pendingByteReserve;
    // A window of 200000 at rate 50 gives a chunkLimit of 10000 bytes.
    this.chunkLimit = bufferSize * ratePercent / 1000;
    }

  /**
   * The queue may add the lesser of the buffer length less 1024 and chunkLimit, minus the bytes
   * already encoded; with chunkLimit 10000 and 3000 encoded, 7000 remain. The first batch is
   * counted by its encoded size rather than by transport bytes written.
   */
  @Override
  public void send(
      OutputStream transportOut,
      Iterable<Chunk> serviceChunks,
      Iterable<Chunk> serviceChunks2,
      int chunkSize) throws IOException, InterruptedException
    {
    // write to sendBuffer
    BlockOutputBuffer encodeBuffer = this.transport.appendPackets(new BlockOutputBuffer(this.buffer), serviceChunks, chunkSize);

    // fill the rest of the allowance from the queue
    this.queue.flush(
        encodeBuffer,
        serviceChunks2,
        Math.min(this.buffer.length - 1024, chunkLimit) - encodeBuffer.size(),
        chunkSize);

    // write to transport
    this.transport.flushBuffer(transportOut, encodeBuffer);
    }
  }
