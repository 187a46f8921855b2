/*
 * Drives one connection's input and output on each data callback. Incoming bytes are handed to a
 * receiver, and then queued outgoing chunks are passed to an encoder. enqueue sorts chunks into a
 * control batch (type ids 9 and 22) and a general batch, each drawn from a small pool of reusable
 * lists, and onData takes both under the lock to send them. configure installs the parser and
 * chooses the writer, and reset restores the session's noop pair. onStart must run before onData,
 * which reads flowControl.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

final class OutputPump extends DataListenerAdapter implements DataListener
  {
  final ProtocolSession transport;

  /**
   * Both start as the session's shared noop instances until configure replaces them.
   */
  private PacketReceiver receiver = ProtocolSession.noopReceiver;
  private PacketSender encoder = ProtocolSession.noopSender;

  private final Object lock = new Object();

  public OutputPump(
      ProtocolSession rpc,
      byte[] receiveBuffer,
      byte[] sendBuffer)
    {
    this.transport = rpc;
    this.receiveBuffer = receiveBuffer;
    this.sendBuffer = sendBuffer;

    // Four lists are reused in rotation. A slot's list is cleared when its turn comes round again,
    // so a batch must be sent before four more batches are started.
    int maxDequeued = 4;
    this.batchPool = new PacketList[maxDequeued];
    for (int nListIndex = 0; nListIndex < batchPool.length; nListIndex++)
      this.batchPool[nListIndex] = new PacketList();
    }

  private int batchCounter = 0;
  private PacketList[] batchPool = null;
  /**
   * Each field is null when nothing is queued. The next chunk after a take starts a fresh list
   * from the pool.
   */
  private volatile List<Chunk> pendingBatch = null;
  private volatile List<Chunk> pendingControl = null;
  private final byte[] receiveBuffer;
  private final byte[] sendBuffer;

  /**
   * Set only in onStart; onData reads it and throws a NullPointerException until then.
   */
  private FlowControl flowControl = null;

  /**
   * Transport byte totals at the previous report, used to compute the delta on each call.
   */
  private long lastTotal = 0;
  private long lastSentTotal = 0;

  /**
   * Times of the last read and of the last call that saw bytes written. The later of the two is
   * the reference for the idle check.
   */
  private long lastReadTime = 0;
  private long lastActiveTime = 0;

  private void sendBatches(Iterable<Chunk> batch, Iterable<Chunk> batch2)
      throws IOException, InterruptedException
    {
    // get the socket stream
    OutputStream out = transport.transport.getOutputStream();

    // Either batch can be null when nothing was queued, and the writer decides how to handle that.
    // The write chunk size is read fresh on each send.
    encoder.send(out, batch, batch2, this.transport.queue.getWriteChunkSize());

    out.flush();
    }

  private final void drainStream(InputStream in, int streamBytes)
    {
    // process everything (loop if needed)
    while (streamBytes > 0)
      {
      // The receiver is given the full count. After each pass, the stream's available count
      // decides whether to go round again.
      receiver.receiveFrom(in, streamBytes);

      // does this need to loop again?
      try
        {
        streamBytes = in.available();
        }
      catch (IOException ex)
        {
        // A failure from available() ends the loop rather than propagating.
        streamBytes = 0;
        break;
        }
      }
    }

  /**
   * The swap happens under the lock, so a chunk that enqueue adds lands either in the taken list
   * or in a fresh one, never between the read and the reset.
   */
  private Iterable<Chunk> takePendingBatch()
    {
    synchronized (lock)
      {
      List<Chunk> batch = null;

      if (this.pendingBatch != null)
        {
        batch =  pendingBatch;
        this.pendingBatch = null;
        }

      return batch;
      }
    }

  private Iterable<Chunk> takeControlBatch()
    {
    synchronized (lock)
      {
      List<Chunk> batch = null;

      if (this.pendingControl != null)
        {
        batch =  pendingControl;
        this.pendingControl = null;
        }

      return batch;
      }
    }

  @Override
  public void onStart()
    {
    this.flowControl = transport.transport.getSession();
    }

  public void enqueue(Chunk packet)
    {
    synchronized (lock)
      {
      switch (packet.header.typeId)
        {
        case 9:
        case 22:
          if (pendingControl == null)
            {
            // The counter picks the next pooled list; with four lists, a counter of 6 selects
            // index 2. The list is cleared because it can still hold chunks from an earlier batch.
            pendingControl = batchPool[batchCounter++ % batchPool.length];
            pendingControl.clear();
            }

          pendingControl.add(packet);
          break;

        default:
          if (pendingBatch == null)
            {
            pendingBatch = batchPool[batchCounter++ % batchPool.length];
            pendingBatch.clear();
            }

          pendingBatch.add(packet);
        }
      }
    }

  @Override
  public void onData(InputStream in, int streamBytes)
    {
    long time = RtmpUtils.now();
    // Zero bytes means an idle tick. Only the inactivity check runs, and it is skipped when
    // pendingLimit is zero or less.
    if (streamBytes == 0)
      {
      if (transport.pendingLimit > 0)
        {
        long lastActive = Math.max(lastReadTime, lastActiveTime);
        if (time < lastActive) // the system clock has been adjusted
          {
          // set again and continue a bit longer
          this.lastReadTime = 0;
          // With both times at zero, lastActive is 0, and the timeout check is skipped until new
          // activity sets them again.
          this.lastActiveTime = 0;
          }
        else if (lastActive > 0 && time - lastActive > transport.pendingLimit * 1000)
          {
          // pendingLimit is in seconds: with a limit of 30, a gap of more than 30000 ms is logged.
          // This only logs, and it logs again on each idle tick while the gap lasts.
          this.transport.logger.onLog(RtmpUtils.inactivityTimeoutMessage(transport.pendingLimit));
          }
        }
      }
    else
      {
      this.transport.logger.onWindowAck(time);

      this.drainStream(in, streamBytes);

      // report input bandwidth
      long total = flowControl.getTransportBytesRead();
      // Input progress is the growth in the transport's read total since the last report. This
      // needs the flowControl set in onStart.
      transport.logger.onProgress(time, total - lastTotal);

      lastTotal = total;
      this.lastReadTime = time;
      }

    // monitor write throughput
    this.transport.logger.onBytesSent(time);
    // Sending runs on every call, idle or not, so queued chunks go out even without incoming data.
    // Any failure is logged and not rethrown.
    try
      {
      // flush buffered bytes after update
      sendBatches(takePendingBatch(), takeControlBatch());
      }
    catch (Exception e)
      {
      this.transport.logger.onLogError("Failed to write bytes to the transport output stream", e);
      }
    finally
      {
      // report output bandwidth
      long total = flowControl.getTransportBytesWritten();
      // The finally block reports the write delta even after a failed send. A positive delta marks
      // the connection as active for the idle check.
      long observedDiff = total - lastSentTotal;
      transport.logger.onSent(time, observedDiff);
      lastSentTotal = total;

      if (observedDiff > 0)
        lastActiveTime = time;
      }
    }

  public void configure(Object isEncrypted, Object sendWindowBytes, Object reserveRatePercent)
    {
    receiver = new PacketParser(transport, this.receiveBuffer);

    // Missing options give a window of -1, which selects an unthrottled writer below. They also
    // give a rate of 50, which the throttled writers divide by 1000, so 5 percent of the window.
    int window = sendWindowBytes == null ? -1 : (Integer) sendWindowBytes;
    int allocRate = reserveRatePercent == null ? 50 : (Integer) reserveRatePercent;

    // The encryption flag and a positive window choose among four writers. When encrypted,
    // ThrottledWriter or DualEncodeWriter is used, and both gather output in the send buffer
    // before one flush. Otherwise ChunkedWriter or PassthroughWriter is used.
    if (Boolean.TRUE.equals(isEncrypted)) // remember its nullable
      {
      if (window > 0)
        this.encoder = new ThrottledWriter(transport, this.sendBuffer, window, allocRate);
      else
        this.encoder = new DualEncodeWriter(transport, this.sendBuffer);
      }
    else
      {
      if (window > 0)
        this.encoder = new ChunkedWriter(transport, this.sendBuffer, window, allocRate);
      else
        this.encoder = new PassthroughWriter(transport, this.sendBuffer);
      }
    }

  @Override
  public void onError(String message)
    {
    // A null message becomes a generic disconnect warning.
    this.transport.logger.onWarning(message == null ? "Disconnected from the transport layer" : message);
    }

  public void setMediaBuffer(byte[] buffer)
    {
    receiver.setMediaBuffer(buffer);
    }

  public int getPendingBytes()
    {
    // The pending count comes from whichever writer configure installed.
    return encoder.getPendingCount();
    }

  public void reset()
    {
    // Waits up to ten times 50 ms, about half a second, for the general batch to be taken before
    // dropping it.
    for (int wait = 0; pendingBatch != null && wait < 10; wait++)
      ThreadUtil.sleep(50L);

    this.receiver = ProtocolSession.noopReceiver;
    this.encoder = ProtocolSession.noopSender;
    this.pendingBatch = null;
    }
  }
