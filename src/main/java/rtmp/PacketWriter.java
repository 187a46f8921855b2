/*
 * Sizes and writes a chunk whose body is a user control message. The constructor stores the
 * computed size in the header, and write hands the encoding to RecordCodec.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Chunk carrying a user control message.
 */
public final class PacketWriter extends Chunk {

  private final UserControlMessage message;

  /**
   * Creates the chunk and sets the header length from the message size.
   */
  public PacketWriter(RtmpHeader header, UserControlMessage message) {
    super(header);
    this.message = message;
    // Must follow the message assignment, since getSize reads the message.
    this.header.length = getSize();
  }

  @Override
  public int getSize() {
    int size;
    switch(message.eventType) {
      case 26:
        size = 3;
        break;
      case 27:
        Object obj = message.data;
        size = 2 + (obj == null ? 0 : ((byte[]) obj).length);
        break;
      default:
        // Other event types take 6, 10 or 14 bytes depending on whether param2 and param3 are set
        // (not -1). param3 is checked first, so param3 set gives 14 even when param2 is -1.
        size = message.param3 != -1
          ? 14
          : message.param2 != -1
          ? 10
          : 6;
        break;
    }
    return size;
  }

  @Override
  public int write(final OutputStream output, int headerSize, int chunkSize) throws IOException {
    RecordCodec.writeTagValue(output, message);
    // The reported count is the body size, whatever headerSize and chunkSize are.
    return getSize();
  }
}
