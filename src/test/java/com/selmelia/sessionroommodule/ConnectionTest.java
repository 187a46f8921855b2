package com.selmelia.sessionroommodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmelia.sessionroommodule.AudioVideoDecode.FLV1Decoder;
import com.selmelia.sessionroommodule.AudioVideoDecode.NellymoserDecoder;
import com.selmelia.sessionroommodule.StreamPublish.publishMicrophone_nellymoser;
import com.selmelia.standin.rtmp.RtmpStandInServer.Command;
import com.selmelia.standin.rtmp.StandInClient;
import com.selmelia.standin.rtmp.StandInSharedObject;
import com.stream.client.amf.ClassObject;
import com.stream.client.media.rtmp.ByteBufferMediaData;
import com.stream.io.ByteBuffer2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * Created and joined anew for every test in setUp, and closed in tearDown.
     */
    private Room room;

    @Before
    public void setUp() throws Exception {
        // a microphone hearing a tone, in real time (16 ms a frame)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes only the high byte of each 16-bit sample, alternating 40 and -40 every 16
                // bytes: i = 0..14 gives 40 and i = 16..30 gives -40. The result is a square wave
                // with a period of 16 samples, and the low bytes keep whatever the buffer already
                // held.
                for (int i = 0; i < size; i += 2) {
                    data[offset + i + 1] = (byte) (i % 32 < 16 ? 40 : -40);
                }
                try {
                    // Pacing each read keeps capture close to real time, so publishing sends a
                    // steady trickle of audio messages; an interrupt ends the read with 0 bytes.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // join returns only once loading has finished and the user count is 1, so every test
        // starts inside a joined room.
        room = new Room().join();
    }

    @After
    public void tearDown() throws Exception {
        // Also lets pending page drawing finish, so the next test's room can still load its pages.
        room.close();
    }

    @Test
    public void joinsTheRoomWithItsUsersAndPages() throws Exception {
        // The first argument of the connect call is a typed AMF object, and its properties carry
        // the user name.
        Command connect = room.server.await("connect");
        assertEquals(Room.USER, ((ClassObject) connect.args[0]).properties.get("userName"));
        assertEquals("tutormeet/" + Room.ROOM, room.server.clients().get(0).app);
        // Asserted without waiting because join already waited for loading; the later events
        // arrive asynchronously and need await.
        assertTrue(room.events.contains("NotifyMsg 0"));
        // The three pages come from apps.whiteboard(ROOM, 3) in Room's constructor, and the client
        // opens on page 0.
        room.await(() -> room.events.contains("updateTotalPageNumber 3") && room.events.contains("pageNumberChange 0"));
        assertEquals("users_so", room.server.await("so.use").args[0]);
        // The consultant is the teacher entry that Room put into users_so before joining, and the
        // test expects only the part before the tilde.
        assertTrue(room.events.contains("updateConsultantName anna"));
        // The first stream item plays the stream named after the teacher's user name.
        assertEquals(Room.TEACHER, room.connection.getNetStreamItems().get(0).publishName);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(Object value) {
        return value instanceof ClassObject ? ((ClassObject) value).properties : (Map<String, Object>) value;
    }

    private static Map<String, Object> message(String receiver, String sender, String msg) {
        // Map.of builds an immutable map and throws on null, so all three fields must be given.
        return Map.of("receiver", receiver, "sender", sender, "msg", msg);
    }

    @Test
    public void chatGoesToTheRoomAndComesFromTheTeacherAndIt() throws Exception {
        // The test expects the local echo at once, before it reads what the server received.
        room.connection.sendMessage("Hello");
        assertTrue(room.events.contains("chat amy Hello"));
        Map<String, Object> sent = properties(room.server.await("msgFromClient").args[0]);
        assertEquals("Hello", sent.get("msg"));
        assertEquals(TutorMeetConstants.EVERYONE, sent.get("receiver"));
        room.await(() -> room.api.requestCount("/tutormeetweb/log.do") > 0);

        StandInSharedObject users = room.server.sharedObject("users_so");
        // A broadcast from the teacher; the test expects the name from the first word of the h1
        // part and the text from the h3 part.
        users.send("msgFromSrvr", message(TutorMeetConstants.EVERYONE, Room.TEACHER, "<h1>anna 10:00:00</h1><h3>Hi</h3>"));
        room.await(() -> room.events.contains("chat anna Hi"));

        room.connection.sendTalkToIT("No sound");
        assertEquals(TutorMeetConstants.IT, properties(room.server.await("msgFromClient").args[0]).get("receiver"));
        // A reply from an IT sender addressed to this user goes to chatFromIT under the name IT.
        users.send("msgFromSrvr", message(Room.USER, "it~7", "<h1>IT 10:00:01</h1><h3>Check the volume</h3>"));
        room.await(() -> room.events.contains("chatFromIT IT Check the volume"));

        // Talking to the consultant sends two calls: one naming this user, then a message
        // addressed to the teacher.
        room.connection.sendTalkToConsultant("0", "Slower please");
        assertEquals(Room.USER, room.server.await("talkToConsultantFromClient").args[0]);
        assertEquals(Room.TEACHER, properties(room.server.await("msgFromClient").args[0]).get("receiver"));
    }

    @Test
    public void shapesOfThePageAppearAndPageChangesSwitchPages() throws Exception {
        room.await(() -> room.events.contains("pageNumberChange 0"));
        // Each whiteboard page is a shared object named wb.<room>.p<n>, whose slots hold the
        // page's shapes.
        StandInSharedObject page = room.server.sharedObject("wb." + Room.ROOM + ".p0");
        // Alternating slot names and values; slot "1" shows up as the child with id "1" in the
        // draw area.
        Object[] rectangle = {"1", "2", "1.0", 100, "1.1", 80, "1.3", 200, "1.4", 120, "1.5", 3, "1.6", 0, "1.7", 16711680};
        for (int i = 0; i < rectangle.length; i += 2) {
            page.put((String) rectangle[i], rectangle[i + 1]);
        }
        room.await(() -> room.whiteboard.drawArea.hasChildById("1"));

        // Setting slot c of the pages shared object to 1 moves the room to page 1.
        room.server.sharedObject("wb." + Room.ROOM + ".pages").put("c", 1);
        room.await(() -> room.events.contains("pageNumberChange 1"));
        room.server.sharedObject("wb." + Room.ROOM + ".p1").put("5", "2");
        // The new page's shape appears and page 0's shape is gone, so a page change clears the
        // previous drawing.
        room.await(() -> room.whiteboard.drawArea.hasChildById("5") && !room.whiteboard.drawArea.hasChildById("1"));
    }

    @Test
    public void theTeachersAudioAndVideoReachTheStreamPlayer() {
        AtomicInteger played = new AtomicInteger();
        // Counts the bytes handed to the emulated AudioTrack, which shows that decoded audio is
        // really played.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        // The player of the first stream item is the AVReceiver that parses the teacher's FLV
        // data.
        AVReceiver receiver = (AVReceiver) room.connection.getNetStreamItems().get(0).netStream.getPlayer();
        // Waits until both codec-specific decoders are in place and some audio has been played.
        room.await(() -> receiver.streamPlayer.audioDecoder instanceof NellymoserDecoder
                && receiver.streamPlayer.videoDecoder instanceof FLV1Decoder && played.get() > 0);
    }

    @Test
    public void flvDataGoesOnPastAnEmptyTag() {
        AVReceiver receiver = (AVReceiver) room.connection.getNetStreamItems().get(0).netStream.getPlayer();
        // an empty video tag, then an audio tag at 5000 ms (11-byte header, body, tag size)
        byte[] tags = {9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11,
                8, 0, 0, 1, 0, 0x13, (byte) 0x88, 0, 0, 0, 0, 0x42, 0, 0, 0, 12};
        // Fed straight to the receiver without going through the network; audioTimeStamp can only
        // reach 5000 if parsing carried on past the empty first tag.
        receiver.onFlvData(new ByteBufferMediaData(0, 0, new ByteBuffer2(tags)));
        room.await(() -> receiver.audioTimeStamp == 5000);
    }

    @Test
    public void microphoneIsPublishedMutedAndItsGainSetByTheServer() throws Exception {
        // Joining publishes the microphone under the user's own name.
        Command publish = room.server.await("publish");
        assertEquals(Room.USER, publish.args[0]);
        byte[] audio = (byte[]) room.server.await("audio").args[0];
        // Checks the first byte of the first audio message; it is the same byte that starts the
        // audio body in flvDataGoesOnPastAnEmptyTag.
        assertEquals(0x42, audio[0]);

        room.connection.mute();
        // Muting reports a volume of 0 to the server in the second argument of speakFromClient.
        assertEquals(0, room.server.await("speakFromClient").args[1]);
        // Waits for audio already in flight, drains it, then waits again; if nothing new arrives
        // within 200 ms, muting has stopped the publish.
        Thread.sleep(100);
        while (room.server.pending().contains("audio")) {
            room.server.await("audio");
        }
        Thread.sleep(200);
        assertTrue(!room.server.pending().contains("audio"));
        room.connection.unmute();
        // Unmuting reports 5, and audio messages resume.
        assertEquals(5, room.server.await("speakFromClient").args[1]);
        room.server.await("audio");

        // A server call made for the teacher's side sets the microphone gain; the test expects 70
        // to become a local gain of 4f and a reported vol of 7.
        room.server.clients().get(0).invoke("setMicGainFromSrvr", 70, Room.TEACHER);
        room.await(() -> room.connection.mic.gain == 4f);
        assertEquals(7, properties(room.server.await("micVolFromClient").args[1]).get("vol"));
    }

    /** A room left while its connect is still on the way closes the microphone before it is attached. */
    @Test
    public void closedMicrophoneAttachedLaterSendsNoAudio() throws Exception {
        // Waits for the first audio so the stream is already publishing when the closed microphone
        // is attached.
        room.server.await("audio");
        publishMicrophone_nellymoser closed = new publishMicrophone_nellymoser();
        closed.close();
        room.connection.stream.attachAudio(closed);
        // Uses the same drain-then-quiet check as the mute test: no audio may follow the closed
        // microphone.
        Thread.sleep(100);
        while (room.server.pending().contains("audio")) {
            room.server.await("audio");
        }
        Thread.sleep(200);
        assertTrue(!room.server.pending().contains("audio"));
    }

    @Test
    public void serverControlsReachTheScreen() throws Exception {
        // The first client is the room's own connection, so invocations on it reach this test's
        // Connection.
        StandInClient client = room.server.clients().get(0);
        client.invoke("playSessionStartNowMusic");
        // isVideoOn is a static field of Connection, so its value outlives this room.
        room.await(() -> Connection.isVideoOn);
        client.invoke("noSpeakFromSrvr", Room.TEACHER);
        room.await(() -> room.events.contains("muteSpeaker true") && room.connection.mic.isMute);
        client.invoke("setSpkrVolFromSrvr", 5, Room.TEACHER);
        Command volume = room.server.await("spkrVolFromClient");
        // Earlier volume reports may still be queued, so reports are read until one carries vol 5.
        while (!Integer.valueOf(5).equals(properties(volume.args[1]).get("vol"))) {
            volume = room.server.await("spkrVolFromClient");
        }
        // The test expects only the text after the last '|' to reach onAdminMessage.
        client.invoke("onAdminMessage", "3|" + Room.USER + "|Please check your microphone");
        client.invoke("reloginFromSrvr", Room.TEACHER);
        client.invoke("classExpired", 0);
        client.invoke("ejectStudentFromSrvr", Room.USER);
        room.await(() -> room.events.contains("onAdminMessage Please check your microphone") && room.events.contains("reLoginFromSvr")
                && room.events.contains("exitApp 2") && room.events.contains("exitApp 3"));
    }

    @Test
    public void helpMessageGoesToCustomerSupportAndIsConfirmed() throws Exception {
        room.connection.sendHelpMsgData(2, "I can't hear the teacher");
        // The help message travels over a separate customer support connection, whose status is
        // noted as custSupt.
        room.await(() -> room.events.contains("custSupt NetConnection.Connect.Success") && room.apps.helpMessages.size() == 1);
        assertEquals("I can't hear the teacher", room.apps.helpMessages.get(0)[0]);
        // The id the client gave the message is read from the static
        // ChatMessageHandler.helpMessages list.
        String id = ChatMessageHandler.helpMessages.get(0).newMsgId;
        // The first confirmation comes back with the waiting status.
        assertTrue(room.events.contains("helpMsgConfirmFromSrvr I can't hear the teacher " + id + " " + TutorMeetConstants.HELP_MSG_STATUS_WAITING));

        // the stand-in's support takes the message up and answers it on the room connection
        room.await(() -> room.events.contains("helpMsgConfirmFromSrvr I can't hear the teacher " + id + " " + TutorMeetConstants.HELP_MSG_STATUS_DONE));
        // The processing status must have been reported on the way from waiting to done.
        assertTrue(room.events.contains("helpMsgConfirmFromSrvr I can't hear the teacher " + id + " " + TutorMeetConstants.HELP_MSG_STATUS_PROCESSING));
    }
}
