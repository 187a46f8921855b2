/*
 * Wraps media data as a chunk body and delegates size, writing and reading to the media object.
 */
package rtmp;

import com.stream.client.media.MediaData;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamSegment extends Chunk
  {
  public final MediaData payload;

  public StreamSegment(RtmpHeader header, MediaData messageBody)
    {
    super(header);
    this.payload = messageBody;
    // The header length is fixed from the media size here, while getSize asks the media again on
    // each call.
    header.length = messageBody.getSize();
    }

  @Override
  public int getSize()
    {
    return payload.getSize();
    }

  @Override
  public int write(OutputStream out, int offset, int bufferSize ) throws IOException
    {
    return payload.writeTo(out, offset, bufferSize);
    }

  @Override
  public InputStream getInputStream()
    {
    return payload.openStream();
    }

  }
