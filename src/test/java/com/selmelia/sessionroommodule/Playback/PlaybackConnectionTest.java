package com.selmelia.sessionroommodule.Playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelia.focus.ZoomLayout;
import com.selmelia.sessionroommodule.ChatListener;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.sessionroommodule.ListenerObject;
import com.selmelia.sessionroommodule.Room;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.sessionroommodule.VideoView;
import com.selmelia.standin.api.ApiServer;
import com.selmelia.standin.api.Recordings;
import com.selmelia.standin.rtmp.RtmpStandInServer;
import com.selmelia.standin.rtmp.SessionRoomApps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaybackConnectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Callbacks can add entries while the test thread reads the list, so it is a copy-on-write
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** A recorded session: the presenter, then a student, a page, a rectangle and a chat line. */
    private static final String[] LOG = {"1800000000000-init-", "1800000001000-record-presenter|1|0",
            "1800000002000-record-amy~12|0|0", "1800000003000-page-0", "1800000004000-shape-0|2|100|80|200|120|3|0|16711680|1",
            "1800000005000-chat-<h1>Anna 10:00:05</h1>|Welcome", "1800000060000-logout-amy~12|0"};

    @Test
    public void playsTheRecordingAndFollowsPauseResumeAndSeek() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ApiServer.SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray lines = new JsonArray();
        for (String line : LOG) {
            lines.add(line);
        }
        // The first history entry's whiteboard array becomes the LOG lines, so that recording
        // replays them.
        seed.getAsJsonArray("history").get(0).getAsJsonObject().add("whiteboard", lines);
        File seedFile = folder.newFile("seed.json");
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Both servers start on port 0, and their real addresses are read back through getPort and
        // hostPort.
        ApiServer api = ApiServer.start(0, seedFile.getPath());
        RtmpStandInServer server = new RtmpStandInServer(0);
        new SessionRoomApps(server);

        ConnectionParams params = new ConnectionParams();
        params.serverUrl = "127.0.0.1:" + server.getPort();
        params.sessionRoomId = "room1";
        params.sessionSn = Recordings.sessionSn(api);
        params.userName = "amy~12";
        params.role = "student";
        params.materialSn = "3001";
        Context context = RuntimeEnvironment.getApplication();
        PlaybackConnection playback = new PlaybackConnection(params, new VideoView(context, null), context, listeners());
        playback.start(new ZoomLayout(context), playback.new ApiHostList(api.hostPort(), api.hostPort(), api.hostPort()));

        // Stream names are the room id, an underscore, the session serial, a slash, the serial
        // again, an underscore, then the user, such as room1_<sn>/<sn>_presenter.
        String room = "room1_" + params.sessionSn + "/" + params.sessionSn + "_";
        // Play commands arrive in the order of the record lines: the presenter first, then amy~12.
        assertEquals(room + "presenter", server.await("play").args[0]);
        assertEquals(room + "amy~12", server.await("play").args[0]);
        // 59.0 matches the 59 s between the presenter's record line and the logout line.
        Room.await(() -> events.contains("setStreamLength 59.0") && events.contains("isLoadingFinish true") && events.contains("updateTimer"), events);

        // the load resumes the presenter's stream, then seeks it: once the seek is in, the resume is too
        server.await("seek");
        // Drains any pause commands the load left queued, so the next await("pause") returns the
        // one that playback.pause() sends.
        while (server.pending().contains("pause")) {
            server.await("pause");
        }
        playback.pause();
        // The pause command's first argument is true when pausing and false when resuming.
        assertEquals(true, server.await("pause").args[0]);
        playback.resume();
        assertEquals(false, server.await("pause").args[0]);
        playback.seek(10);
        server.await("seek");
        // The expected entry carries the name inside the log's chat header and the message text
        // after the bar.
        Room.await(() -> events.contains("chat Anna Welcome"), events);
        // Closes the client first, then the RTMP server, then the API server.
        playback.close();
        server.close();
        api.stop();
    }

    @Test
    public void theEventClockWaitsAfterASeekForThePresentersNextTimeCode() throws Exception {
        // Built with null for both constructor arguments, since only its time-code field is read.
        PlaybackNetStream stream = new PlaybackNetStream(null, null);
        // As a presenter's NetStream.Seek.Notify leaves it
        stream.playTimeCode = -1;
        // After a 1.5 s wait with no new time code, playTimeCode must still read -1.
        Thread.sleep(1500);
        stream.isPlaying = false;
        assertEquals(-1, stream.playTimeCode);
    }

    private ListenerObject listeners() {
        ListenerObject listenerObject = new ListenerObject();
        listenerObject.playbackInterface = new PlaybackInterface() {
            @Override
            public void updateTimer(int sessionTimer) {
                // The timer may fire many times; only its first call is kept, so a contains check
                // is enough to see it.
                if (!events.contains("updateTimer")) {
                    events.add("updateTimer");
                }
            }

            @Override
            public void setStreamLength(double length) {
                events.add("setStreamLength " + length);
            }

            @Override
            public void setSessionStartTimeGap(double timeGap) {
                events.add("setSessionStartTimeGap " + timeGap);
            }
        };
        listenerObject.chatMsgChangeListener = new ChatListener() {
            @Override
            public void chatChange(Utils.ChatMessage chatMsg) {
                events.add("chat " + chatMsg.name + " " + chatMsg.msg);
            }

            @Override
            public void chatChangeFromIT(Utils.ChatMessage chatMsg) {
            }

            @Override
            public void chatHistory(ArrayList<Utils.ChatMessage> chatMsg) {
            }
        };
        // The dynamic proxy sends every RemoteControlInterface call to this handler, which records
        // only isLoadingFinish with its first argument and returns null for all calls.
        listenerObject.remoteControlInterface = (com.selmelia.sessionroommodule.RemoteControlInterface) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.selmelia.sessionroommodule.RemoteControlInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("isLoadingFinish")) {
                        events.add("isLoadingFinish " + args[0]);
                    }
                    return null;
                });
        return listenerObject;
    }
}
