/*
 * Reads inbound transport bytes into a receive buffer, splits them into chunk headers and bodies,
 * and passes each chunk to the session queue for reassembly. Each completed message is decoded and
 * dispatched through RecordCodec.readValue, and failures are logged with a raw dump. A header
 * whose body has not fully arrived stays in pendingHeader across calls. readBuffer and spareBuffer
 * swap during compaction, and a larger spare is allocated when a message outgrows them.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.InputStream;

/**
 * Use the <i>receiveFrom</i> method to read, decrypt and assemble RTMP packets
 * from the inbound transport stream.
 * 
 */
final class PacketParser implements PacketReceiver
{
    final ProtocolSession session;

    public PacketParser(ProtocolSession parent, byte[] rcvBuffer)
    {
        this.session = parent;
        this.readBuffer = null;
        this.spareBuffer = null;
        this.readOffset = 0;
        this.bytesAvailable = 0;
        this.pendingHeader = null;
        this.decoder = null;
        this.initialBuffer = rcvBuffer;
        this.readBuffer = this.initialBuffer;
        this.spareBuffer = this.initialBuffer;
    }

    private byte[] readBuffer;
    /**
     * Target of the next compaction. It equals initialBuffer unless a larger array was allocated
     * for a big message.
     */
    private byte[] spareBuffer;
    /**
     * Bytes from readOffset for bytesAvailable have been received but not yet parsed; everything
     * before readOffset is consumed.
     */
    private int readOffset;
    private int bytesAvailable;
    /**
     * A header already parsed whose chunk body is still incomplete; null when the next bytes start
     * a new header.
     */
    private RtmpHeader pendingHeader;
    private ByteSliceReader decoder;
    private final byte[] initialBuffer;

    @Override
    public void receiveFrom(InputStream stream, int length)
    {
        int readCount;

        while (length > 0)
        {
            try
            {
                // Compaction runs when the requested length could reach the end of readBuffer. The
                // unparsed bytes move to the start of spareBuffer, which becomes readBuffer, and
                // spareBuffer falls back to initialBuffer. When both are the same array,
                // System.arraycopy handles the overlapping move correctly.
                if (this.readOffset + this.bytesAvailable + length >= this.readBuffer.length)
                {
                    // time to move the bytes at the beginning of a new buffer
                    System.arraycopy(
                        this.readBuffer, this.readOffset, this.spareBuffer,
                        0, this.bytesAvailable);

                    this.readOffset = 0;
                    this.readBuffer = this.spareBuffer;
                    this.spareBuffer = this.initialBuffer;
                }

                // Reads no more than both the space left and the bytes still requested. Example:
                // readOffset 0, 10000 unparsed bytes, a 16384-byte buffer and length 8000 reads at
                // most 6384 bytes this pass.
                readCount = stream.read(
                    this.readBuffer, this.readOffset + this.bytesAvailable,
                    Math.min(this.readBuffer.length
                            - (this.readOffset + this.bytesAvailable), length));

                // A read of -1 at end of stream ends the receive loop.
                if (readCount < 0)
                {
                    return;
                }

                this.bytesAvailable += readCount;
                length -= readCount;
            }
            catch (Exception e)
            {
                // A failed read is logged and ends the receive loop.
                session.logger.onLogError(
                    "Failed to read bytes from the transport input stream",
                    e);
                return;
            }

            // parsing
            while (this.bytesAvailable > 0)
            {
                if (this.pendingHeader == null)
                {
                    // A null header means the header bytes are not complete yet, so parsing stops
                    // until more arrive. Otherwise the header's encoded size is consumed.
                    this.pendingHeader = RecordCodec.readRecord(
                        this.readBuffer,
                        this.readOffset,
                        this.bytesAvailable,
                        session.queue);

                    if (this.pendingHeader != null)
                    {
                        readCount = RecordCodec
                            .recordSize(this.pendingHeader);

                        this.readOffset += readCount;
                        this.bytesAvailable -= readCount;
                    }
                    else
                    {
                        break;
                    }
                }

                // The body length for this header is asked of the queue, not taken from the header
                // alone.
                readCount = session.queue.getChunkLength(this.pendingHeader);

                if (this.bytesAvailable < readCount)
                {
                    // When the body has not fully arrived, a message longer than maxPacketSize is
                    // reported with code 3 and parsing stops. Otherwise parsing also stops to wait
                    // for more bytes, possibly after preparing a larger buffer.
                    if (this.pendingHeader.length > session.maxPacketSize)
                    {
                        session.logger.onStreamError(
                            3, 
                            "Packet size exceeds 'maxPacketSize'. Please review.",
                            null);

                        break;
                    }
                    else
                    {
                        // time to increase the buffer size
                        int mustBe = this.pendingHeader.length * 3 / 2;
                        // Example: a 40000-byte message with 16384-byte buffers gives mustBe
                        // 60000, so spareBuffer becomes 76384 bytes. A later compaction moves the
                        // unparsed bytes into it.
                        if (mustBe > this.readBuffer.length
                                && mustBe > this.spareBuffer.length)
                        {
                            this.spareBuffer = new byte[mustBe + this.readBuffer.length];
                            session.logger.onLogFormat(
                                "'rcvBufSize' is temporarily increased (from,to)",
                                this.readBuffer.length,
                                this.spareBuffer.length);
                        }

                        break;
                    }
                }

                // The chunk is built over the current readBuffer region at readOffset.
                // pendingHeader is then cleared so the next pass parses a fresh header.
                final Chunk packet = new ByteArraySegment(
                    this.pendingHeader,
                    this.readBuffer,
                    this.readOffset,
                    readCount);

                // update parser's read offset and cursor
                this.pendingHeader = null;
                this.readOffset += readCount;
                this.bytesAvailable -= readCount;

                if (session.logger != null)
                {
                    session.logger.onHeader(packet.header);
                }
                
                // Only a completed message reaches decoding; partial ones stay inside the queue.
                Chunk result = session.queue.assemble(packet);
                
                if (result != null)
                {
                    try
                    {
                        // parse and dispatch the event
                        if (RecordCodec.readValue(
                                result,
                                session.logger, 
                                session.serializer,
                                session.encoder,
                                this.decoder) == null)
                        {
                            // A null from readValue becomes an exception, so unknown events share
                            // the dump-and-log path below.
                            throw new Exception("Unknown event");
                        }
                    }
                    catch (Exception e)
                    {
                        RtmpHeader hdr = result.header;
                        // The dump is one type-id byte followed by the message payload, written at
                        // offset 1 of a buffer sized getSize() + 1.
                        byte[] data = new byte[result.getSize() + 1];
                        data[0] = (byte) hdr.typeId;

                        try
                        {
                            // A failure while copying the payload is swallowed, so the error is
                            // still reported with whatever bytes were copied.
                            result.write(
                                new BlockOutputBuffer(data, 1),
                                0,
                                data.length - 1);
                        }
                        catch (Exception e2)
                        {
                        }

                        session.logger.onDataError(
                            hdr.timestamp,
                            hdr.typeId,
                            hdr.streamId,
                            data,
                            e);
                    }
                }
            }
        }
    }

    @Override
    public void setMediaBuffer(byte[] buffer)
    {
        // A null buffer turns off copying media data for later packets.
        this.decoder = (buffer == null)
            ? null
            : new ByteSliceReader(buffer);
    }
}
