/*
 * A chunk whose body is one int, written as four bytes with the most significant byte first.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

public final class IntSegment extends Chunk
  {
  public final int value;

  public IntSegment(RtmpHeader header, int value)
    {
    super(header);
    this.value = value;
    // Sets the header's body length to match the fixed four-byte size.
    header.length = 4;
    }

  @Override
  public int getSize()
    {
    return 4;
    }

  @Override
  public int write(OutputStream out, int offset, int bufferSize )
    throws IOException
    {
    // offset and bufferSize are ignored, so all four bytes are written in one call.
    out.write((value >>> 24) & 0x000000ff);
    out.write((value >>> 16) & 0x000000ff);
    out.write((value >>> 8) & 0x000000ff);
    out.write((value >>> 0) & 0x000000ff);

    return this.getSize();
    }
  }
