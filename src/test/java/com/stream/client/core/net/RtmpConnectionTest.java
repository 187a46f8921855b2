/*
 * Tests RtmpConnection, RtmpSharedObject and RtmpStream against an RtmpStandInServer on a local
 * port: connect outcomes, calls in both directions, chunked messages, shared object syncs, stream
 * commands and shutdown. Each test records connection statuses, I/O error messages, call results
 * and client-object calls in one queue, then reads them back in order through next() and
 * nextCode(). The connect helpers must run before any use of the connection field, because they
 * store the connection that @After closes. The @After step then closes the connection and the
 * server.
 */
package com.stream.client.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmelia.standin.rtmp.RtmpStandInServer;
import com.stream.client.AmfVersion;
import com.stream.client.ResultHandler;

import com.stream.client.core.flv.rtmp.FlvDataAdapter;
import com.stream.client.media.MediaData;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RtmpConnectionTest {
    private RtmpStandInServer server;
    /**
     * Events from every listener arrive here from other threads, so a blocking queue keeps them in
     * arrival order for the assertions.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private RtmpConnection connection;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and every URL is built from getPort(), so no fixed port is assumed.
        server = new RtmpStandInServer(0);
    }

    @After
    public void stop() throws Exception {
        // The field is set only inside connect(...), so this guard covers a test that fails before
        // connecting.
        if (connection != null) {
            connection.close();
        }
        server.close();
    }

    private Object next() throws InterruptedException {
        // The 10-second bound turns a missing event into a failure rather than a hung test.
        Object event = events.poll(10, TimeUnit.SECONDS);
        if (event == null) {
            throw new AssertionError("nothing came");
        }
        return event;
    }

    private String nextCode() throws InterruptedException {
        // This assumes the next event is a status map; an I/O error string or a plain call result
        // here would fail with ClassCastException.
        return (String) ((Map<?, ?>) next()).get("code");
    }

    private RtmpConnection connect(String url, Object... args) {
        return connect(new RtmpConnection(), url, args);
    }

    private RtmpConnection connect(RtmpConnection connection, String url, Object... args) {
        // The connection is stored first so that @After closes it even if a later step fails.
        this.connection = connection;
        // The listener is added before connect(...), so the first status cannot be missed.
        connection.addListener(new NetConnectionListener() {
            @Override
            public void onIOError(NetConnection source, String message) {
                events.add(message);
            }

            @Override
            public void onNetStatus(NetConnection source, Map<String, Object> info) {
                events.add(info);
            }
        });
        connection.connect(url, args);
        return connection;
    }

    @Test
    public void connectsWithArgumentsAndReportsSuccess() throws Exception {
        // The extra arguments "student" and 3 must reach the server as the connect command's
        // arguments, and the path after the host becomes the app "app/room".
        connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room", "student", 3);

        assertEquals("NetConnection.Connect.Success", nextCode());
        assertTrue(connection.isConnected());
        RtmpStandInServer.Command connect = server.await("connect");
        assertEquals("student", connect.args[0]);
        assertEquals(3, connect.args[1]);
        assertEquals("app/room", server.clients().get(0).app);
    }

    @Test
    public void refusedConnectReportsRejected() throws Exception {
        // A handler that throws Refused makes the server turn the connect down, which the client
        // must report as Rejected with isConnected() false.
        server.handle("connect", (client, args) -> {
            throw new RtmpStandInServer.Refused("Room is closed");
        });
        connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room");

        assertEquals("NetConnection.Connect.Rejected", nextCode());
        assertFalse(connection.isConnected());
    }

    @Test
    public void unreachablePortReportsFailed() throws Exception {
        // Binding and then closing a socket yields a port that no longer has a listener, so the
        // connect attempt must end in Failed.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        connect("rtmp://127.0.0.1:" + closed.getLocalPort() + "/app/room");

        assertEquals("NetConnection.Connect.Failed", nextCode());
    }

    /** Client object of the connection, a shared object or a stream. */
    public static class Client {
        /**
         * Each test passes its own queue: the shared events queue or a separate one, so
         * client-object calls can be told apart from statuses.
         */
        final BlockingQueue<Object> calls;

        Client(BlockingQueue<Object> calls) {
            this.calls = calls;
        }

        /**
         * The server invokes methods by name, so invoke("greet", "Ann", 2) lands here and records
         * "Ann x2".
         */
        public void greet(String name, Number times) {
            calls.add(name + " x" + times);
        }

        public void msgFromSrvr(Map<String, Object> message) {
            calls.add(message.get("msg"));
        }

        /**
         * A stream sends this call after play starts; the stream test expects both flags false.
         */
        public void _RtmpSampleAccess(boolean audio, boolean video) {
            calls.add("sample access " + audio + " " + video);
        }
    }

    /**
     * A call reports success through onResult and failure through onStatus, and both go into
     * events, so a failed call shows up as a status map with a code.
     */
    private ResultHandler results() {
        return new ResultHandler() {
            @Override
            public void onResult(Object result) {
                events.add(result);
            }

            @Override
            public void onStatus(Map<String, Object> info) {
                events.add(info);
            }
        };
    }

    @Test
    public void callGetsResultAndServerCallsReachTheClientObject() throws Exception {
        // The handler sums the int values and returns an Integer, and assertEquals(5, next())
        // checks that the client receives an Integer equal to 5.
        server.handle("add", (client, args) -> ((Number) args[0]).intValue() + ((Number) args[1]).intValue());
        connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room");
        connection.setOwner(new Client(events));
        assertEquals("NetConnection.Connect.Success", nextCode());

        connection.call("add", results(), 2, 3);
        assertEquals(5, next());
        // No handler is registered for "missing", so the call must come back as
        // NetConnection.Call.Failed rather than a result.
        connection.call("missing", results());
        assertEquals("NetConnection.Call.Failed", nextCode());

        server.clients().get(0).invoke("greet", "Ann", 2);
        assertEquals("Ann x2", next());
    }

    @Test
    public void anAmf3ConnectionGetsResultsAndCallsAsType17Commands() throws Exception {
        server.handle("add", (client, args) -> ((Number) args[0]).intValue() + ((Number) args[1]).intValue());
        RtmpConnection amf3 = new RtmpConnection();
        // Encoding and owner are set before connect, and the two-argument connect overload is used
        // so this prepared instance is the one under test.
        amf3.setEncoding(AmfVersion.VERSION_3);
        amf3.setOwner(new Client(events));
        connect(amf3, "rtmp://127.0.0.1:" + server.getPort() + "/app/room");
        assertEquals("NetConnection.Connect.Success", nextCode());

        amf3.call("add", results(), 2, 3);
        assertEquals(5, next());
        server.clients().get(0).invoke("greet", "Ann", 2);
        assertEquals("Ann x2", next());
    }

    @Test
    public void largeMessagesAreSplitIntoChunksAndRejoined() throws Exception {
        server.handle("echo", (client, args) -> args[0]);
        connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room");
        assertEquals("NetConnection.Connect.Success", nextCode());
        // 10000 characters make the message far larger than one chunk of the default size, so it
        // only comes back whole if splitting and rejoining both work.
        char[] text = new char[10000];
        Arrays.fill(text, 'x');

        connection.call("echo", results(), new String(text));

        assertEquals(new String(text), next());
    }

    /**
     * Each sync change becomes "kind id=value", which gives the assertions one string per change
     * in delivery order.
     */
    private RtmpSharedObject useUsers(BlockingQueue<Object> changes) {
        RtmpSharedObject users = new RtmpSharedObject("users_so");
        users.addListener(new SharedObjectListener() {
            @Override
            public void onSync(SharedObjectDescriptor sharedObject, List<SharedObjectChange> list) {
                for (SharedObjectChange change : list) {
                    changes.add(change.kind + " " + change.id + "=" + change.value);
                }
            }
        });
        users.connect(connection, "users_so");
        return users;
    }

    @Test
    public void sharedObjectGetsSlotsChangesAndMessagesAndIsReleasedOnClose() throws Exception {
        // The slot is stored before the client connects, so it has to arrive in the initial sync
        // and not as a later update.
        server.sharedObject("users_so").put("ann", "student");
        connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room");
        assertEquals("NetConnection.Connect.Success", nextCode());
        BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
        RtmpSharedObject users = useUsers(events);
        users.setOwner(new Client(calls));

        // The initial sync yields two changes of kinds 0 and 1 with no id or value before the
        // existing slot arrives as kind 2.
        assertEquals("0 null=null", next());
        assertEquals("1 null=null", next());
        assertEquals("2 ann=student", next());
        server.sharedObject("users_so").put("bob", "teacher");
        assertEquals("2 bob=teacher", next());
        server.sharedObject("users_so").remove("ann");
        // A removal is reported as a kind 2 change with a null value.
        assertEquals("2 ann=null", next());
        server.sharedObject("users_so").send("msgFromSrvr", Collections.singletonMap("msg", "Hello"));
        // The message reaches the shared object's owner, which writes into the separate calls
        // queue, so it is polled there and not from events.
        assertEquals("Hello", calls.poll(10, TimeUnit.SECONDS));

        users.close();
        // Closing the shared object must send so.release with its name as the first argument.
        assertEquals("users_so", server.await("so.release").args[0]);
    }

    /** Player that counts what it gets and plays at 480 ms. */
    static final class Player extends FlvDataAdapter {
        /**
         * The player writes each frame's size into this queue, so the test can count audio and
         * video frames by size.
         */
        final BlockingQueue<Object> media;

        Player(BlockingQueue<Object> media) {
            this.media = media;
        }

        @Override
        public void onAudioData(MediaData data) {
            media.add("audio " + data.getSize());
        }

        @Override
        public void onVideoData(MediaData data) {
            media.add("video " + data.getSize());
        }

        @Override
        public double time() {
            // A fixed time makes getTime() and the pause and resume arguments predictable at 480.
            return 480;
        }
    }

    private RtmpStream stream() {
        RtmpStream stream = new RtmpStream(connection);
        stream.addListener(new StreamStatusListener() {
            @Override
            public void onStatus(String code, String description) {
                // Only the status code string is queued, so stream events are compared as plain
                // strings.
                events.add(code);
            }
        });
        return stream;
    }

    @Test
    public void streamPlaysIntoThePlayerAndSendsPauseResumeSeekCloseAndPublish() throws Exception {
        connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room");
        assertEquals("NetConnection.Connect.Success", nextCode());
        BlockingQueue<Object> media = new LinkedBlockingQueue<>();
        BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
        RtmpStream stream = stream();
        stream.setOwner(new Client(calls));

        stream.play(new Player(media), "lesson", -1);
        // The start of -1 is sent as -1000; this is multiplied by 1000 here, while the later
        // seek(1500) is sent unchanged.
        assertArrayEquals(new Object[]{"lesson", -1000}, server.await("play").args);
        assertEquals("NetStream.Play.Start", next());
        assertEquals("sample access false false", calls.poll(10, TimeUnit.SECONDS));
        int audio = 0;
        int video = 0;
        // Only audio frames of 65 bytes and video frames of 33 bytes are counted, and 15 of them
        // are awaited; asserting 10 audio means the other 5 were video.
        while (audio + video < 15) {
            Object got = media.poll(10, TimeUnit.SECONDS);
            audio += "audio 65".equals(got) ? 1 : 0;
            video += "video 33".equals(got) ? 1 : 0;
        }
        assertEquals(10, audio);
        assertEquals(480.0, stream.getTime(), 0);

        stream.pause();
        // pause and resume both send the player's 480 along with a flag: true for pause, false for
        // resume.
        assertArrayEquals(new Object[]{true, 480}, server.await("pause").args);
        stream.resume();
        assertArrayEquals(new Object[]{false, 480}, server.await("pause").args);
        stream.seek(1500);
        assertArrayEquals(new Object[]{1500}, server.await("seek").args);
        stream.close();
        server.await("closeStream");

        RtmpStream publisher = stream();
        publisher.publish("mic", "append");
        assertArrayEquals(new Object[]{"mic", "append"}, server.await("publish").args);
    }

    @Test
    public void closingTheConnectionClosesItsStreamsAndSharedObjects() throws Exception {
        connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room");
        assertEquals("NetConnection.Connect.Success", nextCode());
        // The queue is discarded; awaiting so.use makes sure the shared object is registered with
        // the server before the connection closes.
        useUsers(new LinkedBlockingQueue<>());
        server.await("so.use");
        RtmpStream stream = stream();
        stream.setOwner(new Client(new LinkedBlockingQueue<>()));
        stream.play(new Player(new LinkedBlockingQueue<>()), "lesson", -1);
        assertEquals("NetStream.Play.Start", next());

        // Closing the connection has to release the shared object, close the stream, report
        // Play.Stop for the stream and then Connect.Closed for the connection.
        connection.close();

        server.await("so.release");
        server.await("closeStream");
        assertFalse(connection.isConnected());
        assertEquals("NetStream.Play.Stop", next());
        assertEquals("NetConnection.Connect.Closed", nextCode());
    }

    @Test
    public void closingEndsAPublishStillWaitingForItsStream() throws Exception {
        // The latch holds the server's connect handler, so the connection never completes while
        // the publish waits.
        CountDownLatch answer = new CountDownLatch(1);
        // the server answers neither connect nor, after it, createStream until the end
        server.handle("connect", (client, args) -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        });
        try {
            connect("rtmp://127.0.0.1:" + server.getPort() + "/app/room");
            server.await("connect");
            RtmpStream stream = new RtmpStream(connection);
            // publish blocks while it waits for a stream, so it runs on its own thread; close()
            // must end that wait within the 2-second join.
            Thread publish = new Thread(() -> stream.publish("mic", "live"));
            publish.start();

            connection.close();

            publish.join(2000);
            assertFalse(publish.isAlive());
        } finally {
            // Counting down in finally frees the blocked server handler, whatever the assertions
            // did.
            answer.countDown();
        }
    }
}
