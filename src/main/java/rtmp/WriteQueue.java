package rtmp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds one MessageQueue per channel id and shares a byte allowance between the channels that have
 * data on each flush.
 */
class WriteQueue
  {
  public WriteQueue(ProtocolSession transport)
    {
    this.transport = transport;

    this.queues = new MessageQueue[0];
    pendingBytes = 0;
    }


  private MessageQueue[] queues;
  private volatile int pendingBytes;
  final ProtocolSession transport;

  /**
   * Linear lookup; an unknown channel id grows the array by one, so the queues stay in first-use
   * order.
   */
  private MessageQueue queueFor(int channelId)
    {
    for(int nQueue = 0; nQueue < queues.length; nQueue++)
      if (channelId == queues[nQueue].priority)
        return queues[nQueue];

    // need a new channel
    MessageQueue[] queues2 = new MessageQueue[queues.length + 1];
    System.arraycopy(queues, 0, queues2, 0, queues.length);
    queues2[queues.length] = new MessageQueue(this, channelId);
    queues = queues2;
    return queues[queues.length - 1];
    }

  private int countActiveQueues()
    {
    int activeQueues = 0;
    for(int nQueue = 0; nQueue < queues.length; nQueue++)
      if (queues[nQueue].hasItems())
        activeQueues++;

    return activeQueues;
    }

  public int getPendingBytes()
    {
    return pendingBytes;
    }

  /**
   * Enqueues the new service chunks, then drains queues until nothing is pending or the remaining
   * allowance is no larger than one chunk.
   */
  public void flush(
      OutputStream out,
      Iterable<Chunk> servicePayloads,
      int maxTotalBytes,
      int chunkSize)
      throws IOException,
        InterruptedException
    {
    // enqueue new service messages
    if (servicePayloads != null)
      {
      int serviceBytes = 0;
      for(Chunk snd : servicePayloads)
        {
        queueFor(snd.header.channelId).enqueue(snd);
        // getSize is called here, so lazily encoded payloads are encoded at enqueue time and their
        // header lengths are set.
        serviceBytes += snd.getSize();
        }
      this.pendingBytes += serviceBytes;
      }

    // send queue items until the stipulated number of bytes is written
    while(this.pendingBytes > 0 && maxTotalBytes > chunkSize)
      {
      // allocate as many chunks as possible per active queue
      int maxBytesPerQueue = (maxTotalBytes / chunkSize / this.countActiveQueues()) + 1;

      // send packets (foreach will not mind about new queues being added)
      int bytesSent = 0;
      // Iterates over a snapshot of the array reference, so queues added during draining are
      // picked up on the next pass.
      for(MessageQueue mq : this.queues)
        bytesSent += mq.drain(out, maxBytesPerQueue, chunkSize);

      // compute new limit
      this.pendingBytes -= bytesSent;
      maxTotalBytes -= bytesSent;
      }
    }
  }
