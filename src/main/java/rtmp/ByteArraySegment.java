/*
 * Wraps a slice of an existing byte array as a chunk body. It reports the slice length as its
 * size, writes pieces of the slice to a stream, and reads it back through a stream over the same
 * slice.
 */
package rtmp;

import com.stream.io.BufferInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArraySegment extends Chunk
  {
  public final byte[] data;
  public final int offset;
  public final int length;

  public ByteArraySegment(RtmpHeader header, byte[] data, int offset, int bodySize)
    {
    super(header);
    this.data = data;
    this.offset = offset;
    this.length = bodySize;
    }

  @Override
  public int getSize()
    {
    return this.length;
    }

  @Override
  public int write(OutputStream out, int offset, int bufferSize ) throws IOException
    {
    // adjust for the base offset (into the byte array)
    offset += this.offset;

    int segmentSize = Math.min(data.length - offset, bufferSize);
    out.write(data, offset, segmentSize);

    // should only be 0 when all data was written
    return segmentSize;
    }

  @Override
  public InputStream getInputStream()
    {
    return new BufferInputStream(data, this.offset, this.length);
    }
  }
