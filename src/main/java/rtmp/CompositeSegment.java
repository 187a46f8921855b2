/*
 * Groups a fixed number of chunks under one header, summing their sizes as they are added, and
 * writes them in order as one body.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CompositeSegment extends Chunk
  {
  public CompositeSegment(RtmpHeader header, int size)
    {
    super(header);
    // Capacity is fixed here. Adding more parts than size throws ArrayIndexOutOfBoundsException.
    segments = new Chunk[size];
    totalSize = 0;
    }

  Chunk[] segments = null;
  private int count = 0;
  private int totalSize = 0;

  @Override
  public int getSize()
    {
    return totalSize;
    }

  @Override
  public int write(OutputStream out, int offset, int bufferSize )
      throws IOException
    {
    int wanted = 0;

    // Each part is written from its own start. The loop stops at the first empty slot or when
    // bufferSize is used up: parts of 100 and 80 bytes with a bufferSize of 150 write 100 bytes,
    // then up to 50.
    for(Chunk sendable : segments)
      {
      if (sendable == null)
      	break;

      int len = Math.min(sendable.getSize(), bufferSize - wanted);
      if (len <= 0)
      	break;

      wanted += sendable.write(out, 0, len);
      }

    return wanted;
    }

  public void add(Chunk part)
    {
    this.segments[count++] = part;
    this.totalSize += part.getSize();
    }

  @Override
  public InputStream getInputStream()
    {
    return new CompositeInputStream(this, this.getSize());
    }
  }
