/*
 * Reads the bodies of a CompositeSegment's parts one after another as a single stream, capped at a
 * byte count given at creation. It moves to the next part's stream whenever the current one
 * reports nothing available. It lowers remaining by the bytes returned, so available() reports
 * what is left in the whole composite.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;

final class CompositeInputStream extends InputStream
  {
  final CompositeSegment owner;

  public CompositeInputStream(CompositeSegment owner, int size)
    {
    this.owner = owner;

    this.remaining = size;
    }

  private InputStream current = null;
  private int index = 0;
  /**
   * Bytes still readable across all parts; read returns -1 once this reaches zero.
   */
  private int remaining = 0;

  public int available()
    {
    return remaining;
    }

  public int read() throws IOException
    {
    if (remaining == 0)
      return -1;
    else if (current == null || current.available() == 0)
      {
      // Opens the next part and recurses, so an exhausted part is skipped before a byte is
      // returned.
      current = owner.segments[index++].getInputStream();
      return read();
      }
    else
      {
      remaining--;
      return current.read();
      }
    }

  public int read(byte b[], int off, int len) throws IOException
    {
    int bytesRead = 0;

    if (remaining != 0)
      {
      // Caps the request at the bytes left in the whole stream.
      len = Math.min(remaining, len);

      while (len > 0)
        {
        if (current == null || current.available() == 0)
          current = owner.segments[index++].getInputStream();

        int segmentRead = current.read(b, off, len);
        bytesRead += segmentRead;
        off += segmentRead;
        remaining -= segmentRead;
        len -= segmentRead;

        // Stops once the last part has been opened, even if len is not yet satisfied, so a caller
        // can get fewer bytes than asked.
        if (index >= owner.segments.length)
          break;
        }
      }

    return bytesRead;
    }

  public long skip(long n) throws IOException
    {
    long skipped = 0;

    if (n > 0 && remaining != 0)
      {
      while (skipped < n)
        {
        if (current == null || current.available() == 0)
          current = owner.segments[index++].getInputStream();

        skipped += current.skip(Math.min(remaining, n - skipped));

        if (index >= owner.segments.length)
          break;
        }
      }

    // remaining is adjusted once, after the loop, so the bound inside the loop uses its value at
    // entry.
    remaining -= skipped;

    return skipped;
    }
  }
