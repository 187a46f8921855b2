/*
 * Builds outbound protocol messages and hands them to an OutputPump for sending. It also holds the
 * shared state that MethodCallPacket and PacketParser read: the packet queue, reference table, AMF
 * converter, logger, send buffer and maxPacketSize. Each send method creates a header with a type
 * id and channel, wraps the payload in a chunk and enqueues it. appendPackets and writePackets
 * serialize chunk lists into bytes. connect must precede handshake, and a closed session cannot be
 * reused.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.io.ByteBuffer2;
import com.stream.client.AmfVersion;
import com.stream.client.ProtocolLayerInfo;
import com.stream.client.amf.AmfConverter;
import com.stream.client.media.MediaData;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * RTMP implementation.
 */
public final class ProtocolSession implements ProtocolHandler
{
    /**
     * Channel ids used when kind is 0. Index 0 takes chunk-size, ack, window and user-control
     * messages. Index 1 takes shared objects and kind-0 commands. Indexes 2 and 3 take kind-0
     * type-9 and type-8 media.
     */
    private static final int[] defaultChannels =
    { 2, 3, 4, 5 };

    private int timeoutSeconds;
    private boolean usePrimaryClock;
    private boolean cachingEnabled;

    int pendingLimit;
    private DataBlock handshake;

    private static final RtmpListener defaultLogger = NoOpListener.DEFAULT_LISTENER;
    static final PacketReceiver noopReceiver = new NullReceiver();
    static final PacketSender noopSender = new NullSender();

    /**
     * Upper bound on an incoming message length, checked by PacketParser before growing its
     * buffer; 2097152 by default.
     */
    int maxPacketSize;
    private boolean connected;
    /**
     * Wall-clock milliseconds of the last timed command send, reset after the handshake;
     * elapsedMillis measures deltas from it.
     */
    private long lastTimestamp;

    private OutputPump packetIO;

    PacketQueue queue;

    private final int[] channelIds;

    Connection2 transport;

    RtmpListener logger;

    private FlowListener handler;

    public ProtocolSession()
    {
        this(0, 0);
    }

    public ProtocolSession(int recvSize, int sendSize)
    {
        this(AmfVersion.VERSION_3, defaultChannels, recvSize, sendSize);
    }

    /**
     * Sizes below 2048 are replaced by 16384. For example, the no-argument constructor passes 0
     * and gets two 16384-byte arrays.
     */
    public ProtocolSession(AmfVersion amfVersion, int[] channelIds, int recvSize, int sendSize)
    {
        this(amfVersion, channelIds, new byte[recvSize < 2048 ? 16384 : recvSize],
                new byte[sendSize < 2048 ? 16384 : sendSize]);
    }

    public ProtocolSession(AmfVersion amfVersion, int[] channelIds, byte[] rcvBuff, byte[] sndBuff)
    {
        this.timeoutSeconds = 30;
        this.pendingLimit = -1;
        this.maxPacketSize = 2097152;
        this.cachingEnabled = false;
        this.usePrimaryClock = true;
        this.connected = false;
        this.lastTimestamp = 0;

        // First encoding buffer that MethodCallPacket tries before allocating bigger ones.
        this.sendBuffer = new ByteBuffer2(16384);
        this.channelIds = channelIds;

        queue = new ChunkStreamManager();
        packetIO = new OutputPump(this, rcvBuff, sndBuff);
        logger = defaultLogger;
        // The reference table is created in AMF3 mode only for VERSION_3; any other version passes
        // false.
        serializer = new ReferenceTableSet(amfVersion == AmfVersion.VERSION_3);
    }

    /**
     * Maps a kind and slot to a channel. Kind 0 reads channelIds[setIndex]; any other kind
     * computes kind*3 + 6 + setIndex - 1. Example: kind 1 gives 9 for slot 1 and 11 for slot 3,
     * while kind 0 with the default ids gives 3 for slot 1.
     */
    private int channelFor(int kind, int setIndex)
    {
        switch (kind)
        {
        case 0:
            return this.channelIds[setIndex];
        default:
            return ((kind * 3) + 6) + (setIndex - 1);
        }
    }

    /**
     * Returns the milliseconds since the previous timed send and moves lastTimestamp forward, e.g.
     * 1000 then 1250 gives 250. This happens only when attributes is zero or negative and the name
     * is neither "_result" nor "_error"; otherwise it returns 0. Callers pass the stream id as
     * attributes.
     */
    private long elapsedMillis(int attributes, CommandMessage o)
    {
        long timestamp = 0;

        if (attributes <= 0 && o.name != "_result" && o.name != "_error")
        {
            long newTimestamp = System.currentTimeMillis();
            timestamp = newTimestamp - this.lastTimestamp;
            this.lastTimestamp = newTimestamp;
        }

        return timestamp;
    }

    /**
     * Picks the media timestamp for channel idx, starting from o.type. Once connected, the first
     * media on a channel gets 0 with the primary clock, or now minus handshake.endOffset without
     * it. Later media uses o.timestamp when caching is on and the value is non-negative, and sets
     * the last written header's streamId to -1.
     */
    private long effectiveTimestamp(int idx, MediaData o)
    {
        long defaultTimestamp = o.type;

        if (queue.getLastMediaHeader(idx) == null)
        {
            if (this.connected)
            {
                if (this.usePrimaryClock)
                {
                    defaultTimestamp = 0L;
                }
                else
                {
                    defaultTimestamp = System.currentTimeMillis()
                            - this.handshake.endOffset;
                }
            }
        }
        else if (this.cachingEnabled && o.timestamp >= 0L)
        {
            defaultTimestamp = o.timestamp;
            RtmpHeader packet = queue.getLastWrittenHeader(idx);
            if (packet != null)
                packet.streamId = -1;
        }

        return defaultTimestamp;
    }

    /**
     * The argument named streamId fills the first RtmpHeader slot, which newMessageWithTime fills
     * with the channel; every caller passes a channelIds entry.
     */
    private final RtmpHeader newMessage(byte type, int streamId)
    {
        return new RtmpHeader(streamId, 0, 0, type, 0);
    }

    /**
     * The time is truncated to int before it goes into the header.
     */
    private RtmpHeader newMessageWithTime(byte type, int channel, int streamId,
            long timeMs)
    {
        return new RtmpHeader(channel, (int) timeMs, 0, type, streamId);
    }

    /**
     * Serializes each chunk into buff, registering its header with the queue first. It returns the
     * buffer actually used, which is a new, larger one whenever a chunk might not fit, so callers
     * must continue with the returned buffer.
     */
    BlockOutputBuffer appendPackets(BlockOutputBuffer buff,
            Iterable<Chunk> list, int chunkSize) throws IOException
    {
        if (list != null)
        {
            byte[] data = buff.getByteBuffer().data;
            int usedLength, itemLength, expectedLength;

            for (Chunk packet : list)
            {
                usedLength = buff.size();
                itemLength = packet.getSize();
                // 12 bytes of header overhead per chunk
                expectedLength = itemLength
                        + (itemLength / chunkSize + 1) * 12;
                queue.add(packet.header);

                // Example: 300 bytes with chunkSize 128 is estimated at 300 + 3*12 = 336 bytes.
                // With 16100 used of 16384, 16436 >= 16384, so a 32820-byte array is made and the
                // 16100 used bytes are copied into it.
                if ((usedLength + expectedLength) >= data.length)
                {
                    byte[] newdata = new byte[usedLength + expectedLength
                            + data.length];
                    buff = new BlockOutputBuffer(newdata);
                    buff.write(data, 0, usedLength);
                    logger.onLogFormat("'sndBufSize' is temporarily increased (from,to)",
                            data.length, newdata.length);
                    data = newdata;
                }

                RecordCodec.writeChunkedAll(buff, packet, chunkSize);
            }
        }

        return buff;
    }

    /**
     * Hands the packet over to the output pump for sending.
     * 
     * @param packet
     */
    private void sendPacket(Chunk packet)
    {
        packetIO.enqueue(packet);
    }

    /**
     * Writes the buffered bytes to the stream and flushes it.
     * 
     * @param stream
     * @param bb
     */
    void flushBuffer(OutputStream stream, BlockOutputBuffer bb)
            throws IOException
    {
        int len = bb.size();
        if (len != 0)
        {
            stream.write(bb.getByteBuffer().data, 0, len);
            stream.flush();
        }
    }

    /**
     * Writes chunks to the stream through the caller's array. A chunk that won't fit flushes the
     * buffered bytes first. A chunk too big even for an empty array is streamed by
     * RecordCodec.writeBuffered using the same array. Remaining bytes are flushed at the end.
     */
    void writePackets(OutputStream stream, Iterable<Chunk> list,
            int chunkSize, byte[] buff) throws IOException
    {
        if (list != null)
        {
            BlockOutputBuffer bb = new BlockOutputBuffer(buff);
            int used, hdrOverhead, all;

            for (Chunk packet : list)
            {
                used = bb.size();
                all = packet.getSize();
                hdrOverhead = (all / chunkSize + 1) * 12;
                queue.add(packet.header);

                if ((used + all + hdrOverhead) >= buff.length)
                {
                    if (used > 0)
                    {
                        flushBuffer(stream, bb);
                        bb = new BlockOutputBuffer(buff);
                    }

                    // After the flush the array is empty, so this tests whether the chunk alone,
                    // with its estimated header bytes, exceeds the array.
                    if ((all + hdrOverhead) >= buff.length)
                    {
                        // chunk is larger than the buffer;
                        RecordCodec.writeBuffered(
                                stream,
                                packet,
                                chunkSize,
                                buff);

                        continue;
                    }
                }

                RecordCodec.writeChunkedAll(bb, packet, chunkSize);
            }

            flushBuffer(stream, bb);
        }
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#getSession()
     */
    @Override
    public FlowControl getSession()
    {
        return transport.getSession();
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#sendChunkSize(int)
     */
    @Override
    public void sendChunkSize(int packetSize)
    {
        RtmpHeader msg = newMessage(
                (byte) 1,
                this.channelIds[0]);

        sendPacket(new IntSegment(msg, packetSize));
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#sendNotify(int, int, CommandMessage,
     * com.stream.client.AmfVersion)
     */
    @Override
    public void sendNotify(int attributes, int streamId, CommandMessage o,
            AmfVersion amfVersion)
    {
        // Type id: AMF0 uses 20 for stream 0 and 18 otherwise; other versions use 17 for stream 0
        // and 15 otherwise. The time delta is taken only for stream ids of zero or below.
        RtmpHeader hdr = newMessageWithTime(
                amfVersion == AmfVersion.VERSION_0 ? streamId == 0 ? (byte) 20
                        : (byte) 18
                        : streamId == 0 ? (byte) 17
                                : (byte) 15,
                channelFor(attributes, 1),
                streamId, elapsedMillis(streamId, o));

        sendPacket(new MethodCallPacket(this, hdr, o, amfVersion));
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#sendPayload(int, int,
     * com.stream.client.media.MediaData)
     */
    @Override
    public void sendPayload(int attributes, int streamId, MediaData o)
    {
        int id = channelFor(attributes, 3);
        RtmpHeader hdr;

        // The lock makes the first-media check in effectiveTimestamp and the following
        // setLastMediaHeader act as one step with respect to other sends on this session.
        synchronized (this)
        {
            hdr = newMessageWithTime(
                    (byte) 8,
                    id,
                    streamId,
                    effectiveTimestamp(id, o));

            this.queue.setLastMediaHeader(hdr);
        }

        sendPacket(new StreamSegment(hdr, o));
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#sendAck(long)
     */
    @Override
    public void sendAck(long receivedBytesEnd)
    {
        RtmpHeader hdr = newMessage(
                (byte) 3,
                this.channelIds[0]);

        // The long byte count is truncated to int.
        sendPacket(new IntSegment(hdr, (int) receivedBytesEnd));
    }

    /**
     * Sets the <i>FlowListener</i> implementation.
     * 
     * @param listener implementation
     */
    public void setHandler(FlowListener listener)
    {
        this.handler = listener;
    }
    
    /* (non-Javadoc)
     * @see ProtocolHandler#addListener(RtmpListener)
     */
    @Override
    public void addListener(RtmpListener listener)
    {
        // A null listener restores the no-op default, so logger is never left null.
        logger = listener == null ? defaultLogger : listener;
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#connect(Connection2)
     */
    @Override
    public void connect(Connection2 transportLayer) throws IOException
    {
        if (transportLayer == null)
        {
            throw new IllegalArgumentException(
                    "Parameter 'transportLayer' is null");
        }

        // Tunneling, bandwidth and I/O timeout parameters are read from the transport. The handler
        // is attached here, so setHandler must be called before connect to take effect.
        packetIO.configure(transportLayer.getParams().get("useTunneling"),
                transportLayer.getParams().get("maxUploadBandwidth"),
                transportLayer.getParams().get("IOTimeout"));

        this.transport = transportLayer;
        this.transport.getSession().setListener(handler);
        this.transport.open(packetIO);
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#sendSharedObject(SharedObjectMessage,
     * com.stream.client.AmfVersion)
     */
    @Override
    public void sendSharedObject(SharedObjectMessage shared, AmfVersion amfVersion)
    {
        RtmpHeader hdr = newMessage(
                amfVersion == AmfVersion.VERSION_0 ? (byte) 19
                        : (byte) 16,
                this.channelIds[1]);

        sendPacket(new SerializedPayload(this, hdr, shared, amfVersion));
    }
    
    /* (non-Javadoc)
     * @see ProtocolHandler#sendUserControl(UserControlMessage)
     */
    @Override
    public void sendUserControl(UserControlMessage message)
    {
        RtmpHeader hdr = newMessage(
                (byte) 4,
                this.channelIds[0]);

        sendPacket(new PacketWriter(hdr, message));
    }

    /**
     * Null until setEncoder; passed to MethodCallPacket encoding and PacketParser decoding.
     */
    AmfConverter encoder = null;

    /**
     * Sets the AMF serializer.
     * 
     * @param serializer
     */
    public void setEncoder(AmfConverter serializer)
    {
        this.encoder = serializer;
    }

    /**
     * The constructor's assignment replaces this initializer, because field initializers run
     * before the constructor body.
     */
    ReferenceTable serializer = null;

    /**
     * Set to <i>true</i> to use the media's own timestamp when a header for the
     * same channel is already queued.
     *
     * @param newValue
     *            true if enabled
     */
    public void setCachingEnabled(boolean newValue)
    {
        this.cachingEnabled = newValue;
    }
    
    /**
     * @see ProtocolHandler#handshake(boolean, Map)
     */
    @Override
    public void handshake(boolean forConnect, Map<String, Object> clientArgs) throws IOException
    {
        // Requires connect first, since the transport supplies the streams and params. The timeout
        // is timeoutSeconds converted to milliseconds, and encryption is requested when the
        // "__use_encryption__" param is present.
        DataBlock hsd = HandshakeDispatcher.dispatchHandshake(
            forConnect,
            transport.getParams().get("__use_encryption__") != null,
            transport.getInputStream(),
            transport.getOutputStream(),
            timeoutSeconds * 1000,
            clientArgs);
        
        this.connected = forConnect;
        this.handshake = hsd;

        // Any read or write state from the handshake is stored in the transport params, and the
        // encryption flag is set there.
        if (handshake.readState != null
            || handshake.writeState != null)
        {
            transport.getParams().put("__use_encryption__", true);
            transport.getParams().put("__encryption_in__", handshake.readState);
            transport.getParams().put("__encryption_out__", handshake.writeState);
        }
        
        // The transport is started after the handshake, and the clock used by elapsedMillis starts
        // from this moment.
        transport.start();
        lastTimestamp = System.currentTimeMillis();
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#setMediaBuffer(byte[])
     */
    @Override
    public void setMediaBuffer(byte[] buffer)
    {
        this.packetIO.setMediaBuffer(buffer);
    }

    /*
     * (non-Javadoc)
     * @see ProtocolHandler#getStatus()
     */
    @Override
    public ProtocolLayerInfo getStatus()
    {
        FlowControl info = getSession();

        // A zero transport byte count selects the shorter constructor, without the transport byte
        // totals.
        if (info.getTransportBytesRead() == 0)
        {
            return new ProtocolLayerInfo(
                    info.getReceived(), info.getSent(),
                    queue.getPacketsRead(), queue.getPacketsWritten());
        }
        else
        {
            return new ProtocolLayerInfo(
                    info.getReceived(), info.getSent(),
                    queue.getPacketsRead(), queue.getPacketsWritten(),
                    info.getTransportBytesRead(), info.getTransportBytesWritten());
        }
    }
    
    @Override
    public void sendWindowAckSize(int size)
    {
        RtmpHeader hdr = newMessage(
            (byte) 5, 
            this.channelIds[0]);
        
        sendPacket(new IntSegment(hdr, size));
    }
    
    @Override
    public void sendInvoke(int attributes, int streamId, CommandMessage o, AmfVersion amfVersion)
    {
        // Unlike sendNotify, the type id does not depend on the stream id: 20 for AMF0, 17
        // otherwise.
        RtmpHeader hdr = newMessageWithTime(
                amfVersion == AmfVersion.VERSION_0 ? (byte) 20
                        : (byte) 17,
                channelFor(attributes, 1),
                streamId, elapsedMillis(streamId, o));

        sendPacket(new MethodCallPacket(this, hdr, o, amfVersion));
    }
    
    /*
     * (non-Javadoc)
     * @see ProtocolHandler#sendMediaPayload(int, int,
     * com.stream.client.media.MediaData)
     */
   @Override
   public void sendMediaPayload(int kind, int streamId, MediaData data)
    {
        // Type-9 media uses slot 2, while sendPayload's type-8 media uses slot 3.
        int id = channelFor(kind, 2);
        RtmpHeader hdr;

        synchronized (this)
        {
            hdr = newMessageWithTime(
                    (byte) 9,
                    id,
                    streamId,
                    effectiveTimestamp(id, data));

            this.queue.setLastMediaHeader(hdr);
        }

        sendPacket(new StreamSegment(hdr, data));
    }
   
   /**
    * Sets <i>true</i> if the primary clock should be used.<br/>
    * When this parameter is set to <i>true</i>, packet.timestamp of
    * Audio/Video, packets are set to zero (for first packets) and handshake
    * <i>Timer</i> is not used. 
    * 
    * @param value true if enabled
    */
   public void setUsePrimaryClock(boolean value)
   {
        this.usePrimaryClock = value;
   }
    
    @Override
    public int getReceivedBytes()
    {
        return packetIO.getPendingBytes();
    }

    @Override
    public void setReadChunkSize(int newValue)
    {
        this.queue.setReadChunkSize(newValue);
    }

    @Override
    public void close()
    {
        if (this.packetIO != null) {
            // Resets the pump, closes the transport, then drops the references. Afterwards any
            // call that reaches packetIO throws NullPointerException, so a closed session is not
            // reused.
            this.packetIO.reset();
        }

        if (this.transport != null) {
            this.transport.close();
        }

        this.packetIO = null;
        this.encoder = null;
        this.serializer = null;
    }

    @Override
    public void setWriteChunkSize(int size)
    {
        this.queue.setWriteChunkSize(size);
    }

    ByteBuffer2 sendBuffer;

    public DataBlock getHandshake()
    {
        return this.handshake;
    }

    public void setTimeoutSeconds(int newValue)
    {
        // Zero or negative values are ignored, keeping the previous timeout (30 seconds by
        // default).
        this.timeoutSeconds = newValue <= 0
            ? this.timeoutSeconds
            : newValue;
    }

    /**
     * Sets the pending bytes limit.
     * 
     * @param value limit (in bytes)
     */
    public void setPendingLimit(int value)
    {
        this.pendingLimit = value;
    }
    
    /**
     * Sets the expected total packet size limit (in bytes).
     * 
     * @param value limit in bytes
     */
    public void setMaxPacketSize(int value)
    {
        // Values below 16384 fall back to the default 2097152; e.g. 8000 gives 2097152, while
        // 65536 is kept.
        this.maxPacketSize = value < 16384 
            ? 2097152
            : value;
    }
}
