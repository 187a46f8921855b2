/*
 * Outbound contract: a pending count, and a send of whole and partial chunk lists at a given chunk
 * size.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

interface PacketSender
{
    int getPendingCount();

    void send(OutputStream stream, Iterable<Chunk> messages,
        Iterable<Chunk> partialMessages, int chunkSize)
      throws IOException, InterruptedException;
}
