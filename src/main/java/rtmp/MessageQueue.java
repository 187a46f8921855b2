package rtmp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * FIFO of chunks for one channel; offset records how far the head chunk has been written across
 * drain calls.
 */
class MessageQueue
  {
  public MessageQueue(WriteQueue parent, int channelId)
    {
    this.owner = parent;

    offset = 0;
    items = null;

    draining = false;
    lastFlag = 0;

    pendingBytes = 0;
    queuedBytes = 0;

    this.priority = channelId;

    offset = 0;
    items = new LinkedList<Chunk>();
    }


  final WriteQueue owner;
  public final int priority;
  private int offset;
  private LinkedList<Chunk> items;
  private volatile boolean draining;
  private int lastFlag;
  private volatile int pendingBytes;
  private volatile int queuedBytes;

  /**
   * Writes a chunk stream to a stream
   * @param out the stream to write to
   * @param maxBytesToWrite the number of chunks that may be written
   * @param chunkSize the maximum size of a chunk
   */
  public int drain(OutputStream out, int maxBytesToWrite, int chunkSize) throws IOException, InterruptedException
    {
    // Waits for any other drain of this queue to finish before touching the head chunk.
    while (this.draining)
      Thread.sleep(1);

    // write out each chunk of the payload
    int written = 0;
    while (this.hasItems())
      {
      Chunk chunk = items.getFirst();

      // The header goes through the session's chunk queue before each write, which may adjust it
      // for this channel.
      owner.transport.queue.add(chunk.header);

      if (offset == 0)
        {
        pendingBytes -= chunk.header.timestamp;
        }

      // A positive result is the partial offset reached when the allowance ran out; zero or less
      // means the whole chunk was written.
      int limit = RecordCodec.writeChunks(out, chunk, offset, maxBytesToWrite, chunkSize);
      if (limit > 0)
        {
        written += limit - offset;

        // offset is updated before queuedBytes is reduced, so that subtraction always uses zero.
        offset = limit;
        queuedBytes -= limit - offset;

        // stop because all bandwidth was allocated
        break;
        }
      else
        {
        written += chunk.header.length - offset;
        maxBytesToWrite -= (chunk.header.length - offset) / chunkSize;

        // offset is reset before queuedBytes is reduced, so the full remaining length is used in
        // the subtraction.
        offset = 0;
        queuedBytes -= chunk.header.length - offset;
        items.removeFirst();

        // go round again for another chunk and see if everything fits
        }
      }

    return written;
    }

  /**
   * Enqueues a chunk for transport.
   */
  public synchronized void enqueue(Chunk sendable)
    {
    // queue the chunk
    this.lastFlag = sendable.header.streamId;
    this.pendingBytes += sendable.header.timestamp;
    this.queuedBytes += sendable.getSize();

    items.add(sendable);
    }

  public boolean hasItems()
    {
    return this.items.size() > 0;
    }
  }
