/*
 * Stand-in for the RTMP media server of the live session room: a plain RTMP server on loopback.
 * It does the plain handshake, answers connect with the four-value _result (or _error when a
 * "connect" handler refuses), createStream, play (StreamBegin, NetStream.Play.Start and the tags
 * of a small generated FLV), pause, seek and publish statuses; it keeps shared objects (use,
 * slots, changes, send messages), makes calls on the client, and answers client calls through
 * handlers registered by name. It encodes with the project's own AMF code (rtmp.*).
 *
 * Command line: java -cp target/classes:target/test-classes
 *     com.selmelia.standin.rtmp.RtmpStandInServer [port]    (port 1935 when not given; with the
 *     session room's calls, SessionRoomApps)
 */
package com.selmelia.standin.rtmp;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RtmpStandInServer implements Closeable {

    /** Answers a client call; the returned value is the call's result. */
    public interface Handler {
        Object call(StandInClient client, Object[] args) throws Refused;
    }

    /** Thrown by a handler to answer with _error (for connect: the connection is rejected). */
    public static final class Refused extends Exception {
        public Refused(String description) {
            super(description);
        }
    }

    /** A command, shared-object use ("so.use") or release ("so.release") received from a client. */
    public static final class Command {
        public final String name;
        public final int streamId;
        public final Object[] args;

        Command(String name, int streamId, Object[] args) {
            this.name = name;
            this.streamId = streamId;
            this.args = args;
        }
    }

    private final ServerSocket socket;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, StandInSharedObject> sharedObjects = new ConcurrentHashMap<>();
    private final List<StandInClient> clients = new CopyOnWriteArrayList<>();
    private final LinkedList<Command> received = new LinkedList<>();

    /** Listens on 127.0.0.1 at the port (0 = any free port). */
    public RtmpStandInServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "rtmp-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Registers the handler of a client call (or of "connect", to accept or refuse). */
    public void handle(String method, Handler handler) {
        handlers.put(method, handler);
    }

    Handler handler(String method) {
        return handlers.get(method);
    }

    /** The shared object of that name, made empty on first use. */
    public StandInSharedObject sharedObject(String name) {
        return sharedObjects.computeIfAbsent(name, StandInSharedObject::new);
    }

    public List<StandInClient> clients() {
        return clients;
    }

    void record(Command command) {
        synchronized (received) {
            received.add(command);
            received.notifyAll();
        }
    }

    /** Takes the first command of that name received and not yet taken; waits up to 10 s. */
    public Command await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                for (Command command : received) {
                    if (command.name.equals(name)) {
                        received.remove(command);
                        return command;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("No '" + name + "' received");
                }
                received.wait(left);
            }
        }
    }

    /** Names of the commands received and not yet taken. */
    public List<String> pending() {
        List<String> names = new ArrayList<>();
        synchronized (received) {
            for (Command command : received) {
                names.add(command.name);
            }
        }
        return names;
    }

    void removed(StandInClient client) {
        clients.remove(client);
        for (StandInSharedObject sharedObject : sharedObjects.values()) {
            sharedObject.release(client);
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                StandInClient client = new StandInClient(this, connection);
                clients.add(client);
                Thread thread = new Thread(client, "rtmp-standin-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
        for (StandInClient client : clients) {
            client.close();
        }
    }

    public static void main(String[] args) throws Exception {
        RtmpStandInServer server = new RtmpStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 1935);
        new SessionRoomApps(server);
        System.out.println("RTMP stand-in server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
