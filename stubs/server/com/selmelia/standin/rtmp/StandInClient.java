/*
 * Stand-in for the RTMP media server: one client connection of RtmpStandInServer (handshake,
 * chunk stream, commands, shared-object messages).
 */
package com.selmelia.standin.rtmp;

import com.selmelia.standin.rtmp.RtmpStandInServer.Command;
import com.selmelia.standin.rtmp.RtmpStandInServer.Handler;
import com.selmelia.standin.rtmp.RtmpStandInServer.Refused;
import com.stream.client.amf.AmfConverter;
import com.stream.client.amf.impl.DefaultAmfConverter;
import com.stream.io.BlockOutputBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rtmp.CommandMessage;
import rtmp.RecordCodec;
import rtmp.ReferenceTableSet;
import rtmp.SharedObjectEvent;
import rtmp.SharedObjectMessage;

public final class StandInClient implements Runnable {
    private static final int CHUNK_SIZE = 4096;
    private static final AmfConverter CONVERTER = new DefaultAmfConverter();

    private final RtmpStandInServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final Map<Integer, int[]> headers = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> bodies = new HashMap<>();
    private int inChunkSize = 128;
    private int outChunkSize = 128;
    private int nextStreamId = 1;

    /** The application path of the connect command, e.g. "app/room". */
    public volatile String app;
    /** The arguments of the connect command. */
    public volatile Object[] connectArgs;
    /** Whether the connect asked for AMF3: later commands to the client go as message type 17. */
    private volatile boolean amf3;

    StandInClient(RtmpStandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try {
            handshake();
            while (true) {
                readChunk();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close();
            server.removed(this);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Plain handshake: S1 carries a zero version, so the client echoes it as C2. */
    private void handshake() throws IOException {
        in.readUnsignedByte();
        byte[] c1 = new byte[1536];
        in.readFully(c1);
        byte[] s1 = new byte[1536];
        new Random().nextBytes(s1);
        for (int i = 0; i < 8; i++) {
            s1[i] = 0;
        }
        synchronized (out) {
            out.write(3);
            out.write(s1);
            out.write(c1);
            out.flush();
        }
        // C2 is read and discarded; it is never compared with the S1 this stub sent.
        in.readFully(new byte[1536]);
    }

    /** Reads one chunk; a message is handled once its last chunk is in. */
    private void readChunk() throws IOException {
        int first = in.readUnsignedByte();
        int format = first >> 6;
        int csid = first & 63;
        if (csid == 0) {
            csid = 64 + in.readUnsignedByte();
        } else if (csid == 1) {
            csid = 64 + in.readUnsignedByte() + (in.readUnsignedByte() << 8);
        }
        // timestamp, length, type, stream id
        int[] header = headers.computeIfAbsent(csid, k -> new int[4]);
        if (format < 3) {
            header[0] = readMedium();
        }
        if (format < 2) {
            header[1] = readMedium();
            header[2] = in.readUnsignedByte();
        }
        if (format == 0) {
            header[3] = Integer.reverseBytes(in.readInt());
        }
        // Only the 24-bit field is kept. An extended timestamp after it is read and dropped, and
        // for header types 1 and 2 the value stays a delta. RTMP carries the full time in the
        // extended field and expects deltas to be added up.
        if (header[0] == 0xFFFFFF) {
            in.readInt();
        }
        ByteArrayOutputStream body = bodies.computeIfAbsent(csid, k -> new ByteArrayOutputStream());
        byte[] chunk = new byte[Math.min(inChunkSize, header[1] - body.size())];
        in.readFully(chunk);
        body.write(chunk);
        if (body.size() == header[1]) {
            byte[] message = body.toByteArray();
            body.reset();
            onMessage(header[2], header[3], message);
        }
    }

    private int readMedium() throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    private void onMessage(int type, int streamId, byte[] message) throws IOException {
        InputStream body = new ByteArrayInputStream(message);
        switch (type) {
            case 1:
                inChunkSize = new DataInputStream(body).readInt();
                break;
            case 8:
            case 9:
                // Published and received audio and video are only recorded here and never passed
                // on to players, whereas a media server relays a published stream to those playing
                // it.
                server.record(new Command(type == 8 ? "audio" : "video", streamId, new Object[]{message}));
                break;
            case 17:
                body.read();
                onCommand(streamId, RecordCodec.readTypedValue(body, new ReferenceTableSet(), CONVERTER));
                break;
            case 20:
                onCommand(streamId, RecordCodec.readTypedValue(body, new ReferenceTableSet(), CONVERTER));
                break;
            case 16:
                body.read();
                onSharedObject(RecordCodec.readMapRecord(body, new ReferenceTableSet(), CONVERTER));
                break;
            case 19:
                onSharedObject(RecordCodec.readMapRecord(body, new ReferenceTableSet(), CONVERTER));
                break;
            default:
                // acknowledgements, window size, user control and data messages need no answer
        }
    }

    private static Object[] args(Object arguments) {
        return arguments instanceof Object[] ? (Object[]) arguments : arguments == null ? new Object[0] : new Object[]{arguments};
    }

    private void onCommand(int streamId, CommandMessage command) throws IOException {
        Object[] args = args(command.arguments);
        if ("connect".equals(command.name)) {
            // known before the command is seen, so that a test awaiting it reads it
            app = (String) ((Map<?, ?>) command.commandObject).get("app");
        }
        server.record(new Command(command.name, streamId, args));
        switch (command.name) {
            case "connect":
                connect(command, args);
                break;
            case "createStream":
                reply(command.invokeId, "_result", nextStreamId++);
                break;
            case "play":
                play(streamId, (String) args[0]);
                break;
            case "pause":
                onStatus(streamId, Boolean.TRUE.equals(args[0]) ? "NetStream.Pause.Notify" : "NetStream.Unpause.Notify");
                break;
            case "seek":
                onStatus(streamId, "NetStream.Seek.Notify");
                // the stream goes on from the new position
                sendMedia(streamId, ((Number) args[0]).intValue());
                break;
            case "publish":
                onStatus(streamId, "NetStream.Publish.Start");
                break;
            case "receiveAudio":
            case "receiveVideo":
            // These get no status reply, and the stream id is not freed, whereas a media server
            // tears the stream down on closeStream and deleteStream.
            case "closeStream":
            case "deleteStream":
                break;
            default:
                Handler handler = server.handler(command.name);
                try {
                    if (handler == null) {
                        throw new Refused("No method " + command.name);
                    }
                    Object result = handler.call(this, args);
                    if (command.invokeId != 0) {
                        reply(command.invokeId, "_result", result);
                    }
                } catch (Refused e) {
                    if (command.invokeId != 0) {
                        reply(command.invokeId, "_error", status("error", "NetConnection.Call.Failed", e.getMessage()));
                    }
                }
        }
    }

    private void connect(CommandMessage command, Object[] args) throws IOException {
        Map<?, ?> properties = (Map<?, ?>) command.commandObject;
        connectArgs = args;
        Handler handler = server.handler("connect");
        try {
            if (handler != null) {
                handler.call(this, args);
            }
        } catch (Refused e) {
            reply(command.invokeId, "_error", status("error", "NetConnection.Connect.Rejected", e.getMessage()));
            return;
        }
        send(2, 5, 0, 0, intBody(2500000));
        send(2, 6, 0, 0, new byte[]{0, 0x26, 0x25, (byte) 0xA0, 2});
        send(2, 1, 0, 0, intBody(CHUNK_SIZE));
        outChunkSize = CHUNK_SIZE;
        Map<String, Object> info = status("status", "NetConnection.Connect.Success", "Connection succeeded.");
        info.put("objectEncoding", properties.get("objectEncoding"));
        Map<String, Object> serverInfo = new LinkedHashMap<>();
        serverInfo.put("fmsVer", "FMS/3,5,7,7009");
        serverInfo.put("capabilities", 31);
        send(3, 20, 0, 0, command(new CommandMessage(command.invokeId, "_result", serverInfo, info)));
        amf3 = properties.get("objectEncoding") instanceof Number && ((Number) properties.get("objectEncoding")).intValue() == 3;
    }

    /**
     * The name is ignored: every play gets the same built-in sample, whereas a media server looks
     * up the named stream or answers with a not-found status.
     */
    private void play(int streamId, String name) throws IOException {
        send(2, 4, 0, 0, new byte[]{0, 0, 0, 0, 0, (byte) streamId});
        onStatus(streamId, "NetStream.Play.Start");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        RecordCodec.writeValuePair(new DataOutputStream(data), new CommandMessage("|RtmpSampleAccess", false, false), null, CONVERTER);
        send(5, 18, streamId, 0, data.toByteArray());
        sendMedia(streamId, 0);
    }

    // the sample's tags, their times counted from the given position (ms)
    private void sendMedia(int streamId, int from) throws IOException {
        byte[] flv = SampleFlv.bytes();
        // FLV tags: 11-byte header (type, size, time, extended time, stream id), body, tag size
        for (int at = 13; at < flv.length; ) {
            int size = ((flv[at + 1] & 0xff) << 16) | ((flv[at + 2] & 0xff) << 8) | (flv[at + 3] & 0xff);
            int time = ((flv[at + 7] & 0xff) << 24) | ((flv[at + 4] & 0xff) << 16) | ((flv[at + 5] & 0xff) << 8) | (flv[at + 6] & 0xff);
            byte[] tag = new byte[size];
            System.arraycopy(flv, at + 11, tag, 0, size);
            send(flv[at] == 8 ? 6 : 7, flv[at], streamId, from + time, tag);
            at += 11 + size + 4;
        }
    }

    private void onSharedObject(SharedObjectMessage message) throws IOException {
        StandInSharedObject sharedObject = server.sharedObject(message.name);
        // Only use and release events are acted on. Slot changes, removals and messages sent by
        // the client are skipped, whereas a media server applies them and passes them to the other
        // users.
        for (SharedObjectEvent event : message.events) {
            if (event.eventType == 1) {
                server.record(new Command("so.use", 0, new Object[]{message.name}));
                sharedObject.use(this, message.persistent);
            } else if (event.eventType == 2) {
                server.record(new Command("so.release", 0, new Object[]{message.name}));
                sharedObject.release(this);
            }
        }
    }

    /** Calls a method on the client object of the connection; no result is asked for. */
    public void invoke(String method, Object... args) throws IOException {
        sendCommand(3, 0, new CommandMessage(0, method, null, args));
    }

    void sendSharedObject(String name, int version, boolean persistent, List<SharedObjectEvent> events) throws IOException {
        SharedObjectMessage message = new SharedObjectMessage(name, version, persistent, events);
        for (int size = 4096; ; size *= 4) {
            BlockOutputBuffer body = new BlockOutputBuffer(new byte[size]);
            try {
                RecordCodec.writeMapBody(body, message, null, CONVERTER);
            } catch (IndexOutOfBoundsException e) {
                continue;
            }
            send(3, 19, 0, 0, Arrays.copyOf(body.toBuffer().data, body.size()));
            return;
        }
    }

    private void onStatus(int streamId, String code) throws IOException {
        sendCommand(streamId == 0 ? 3 : 5, streamId, new CommandMessage(0, "onStatus", null, status("status", code, code)));
    }

    private void reply(int invokeId, String name, Object value) throws IOException {
        sendCommand(3, 0, new CommandMessage(invokeId, name, null, value));
    }

    /** A command in the connection's encoding: type 20, or for AMF3 type 17 (a zero byte, then the same body). */
    private void sendCommand(int channel, int streamId, CommandMessage message) throws IOException {
        byte[] body = command(message);
        if (amf3) {
            byte[] wrapped = new byte[body.length + 1];
            System.arraycopy(body, 0, wrapped, 1, body.length);
            send(channel, 17, streamId, 0, wrapped);
        } else {
            send(channel, 20, streamId, 0, body);
        }
    }

    private static Map<String, Object> status(String level, String code, String description) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("level", level);
        info.put("code", code);
        info.put("description", description);
        return info;
    }

    private static byte[] command(CommandMessage message) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        RecordCodec.writeNamedValue(new DataOutputStream(body), message, null, CONVERTER);
        return body.toByteArray();
    }

    private static byte[] intBody(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Writes a message in chunks: a full header first, then one-byte continuation headers. */
    private void send(int csid, int type, int streamId, int time, byte[] body) throws IOException {
        synchronized (out) {
            DataOutputStream data = new DataOutputStream(out);
            for (int at = 0; at == 0 || at < body.length; at += outChunkSize) {
                if (at == 0) {
                    data.write(csid);
                    data.write(time >> 16);
                    data.write(time >> 8);
                    data.write(time);
                    data.write(body.length >> 16);
                    data.write(body.length >> 8);
                    data.write(body.length);
                    data.write(type);
                    data.writeInt(Integer.reverseBytes(streamId));
                } else {
                    data.write(0xC0 | csid);
                }
                data.write(body, at, Math.min(outChunkSize, body.length - at));
            }
            data.flush();
        }
    }
}
