/*
 * Sends two batches of chunks on each call. The first batch goes straight to the transport. The
 * second is handed to a WriteQueue, which may send only what remains of an allowance after the
 * direct write. The allowance is a share of a pending-byte window, so setWindow must run before
 * send to set chunkLimit.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.IOException;
import java.io.OutputStream;

final class ChunkedWriter extends NullSender
  {
  public ChunkedWriter(ProtocolSession rpc, byte[] buffer, int maxPendingBytes, int allocPercent)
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
    // ratePercent is in tenths of a percent, so a window of 100000 at rate 50 gives a chunkLimit
    // of 5000 bytes.
    this.chunkLimit = bufferSize * ratePercent / 1000;
    }

  @Override
  public void send(
      OutputStream transportOut,
      Iterable<Chunk> serviceChunks,
      Iterable<Chunk> serviceChunks2,
      int chunkSize) throws IOException, InterruptedException
    {
    // Transport byte count taken before the direct write. The growth in this count is later
    // charged against chunkLimit.
    long start = this.transport.transport.getSession().getTransportBytesWritten();

    // write the first batch straight to the transport
    this.transport.writePackets(transportOut, serviceChunks, chunkSize, this.buffer);

    BlockOutputBuffer encodeBuffer = new BlockOutputBuffer(this.buffer);

    // send queued chunks within the remaining allowance
    this.queue.flush(
        encodeBuffer,
        serviceChunks2,
        Math.min(
        	this.buffer.length - 1024,
            chunkLimit - (int)(this.transport.transport.getSession().getTransportBytesWritten() - start)),
        chunkSize);

    // write to transport
    this.transport.flushBuffer(transportOut, encodeBuffer);
    }

  }
