/*
 * Runs AudioTest through a full record-then-play cycle on Robolectric's emulated audio. The
 * microphone yields a repeating byte ramp, and AudioTest records it to a temporary file while
 * reporting levels. Playback is captured from the emulated AudioTrack and compared with the ramp.
 * Latches let the test thread wait, up to 10 s each, for the level, record-finished and
 * play-finished callbacks.
 */
package com.selmelia.sessionroommodule.DeviceTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioTestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records the microphone to a file, reporting its level, and plays the recording back. */
    @Test
    public void recordsThenPlaysBackWhatTheMicrophoneHeard() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills each read with bytes 0..63 repeating from the start of the read, so
                // offset+64 holds 0 again; there is no sleep, so every read returns at once.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i % 64);
                }
                return size;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to any AudioTrack, in the order it was written.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        CountDownLatch heardLevel = new CountDownLatch(1);
        CountDownLatch recorded = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        // A one-element array so the anonymous callback can hand the level to the test thread.
        int[] level = new int[1];
        File file = folder.newFile("test.nel");

        AudioTest audioTest = new AudioTest(file.getPath(), new TestResultInterface() {
            @Override
            public void audioVolume(int value) {
                level[0] = value;
                heardLevel.countDown();
            }

            @Override
            public void recordFinish() {
                recorded.countDown();
            }

            @Override
            public void playFinish() {
                finished.countDown();
            }
        });
        audioTest.startRecord();
        // await returns false on timeout, which fails the test instead of letting it hang.
        assertTrue(heardLevel.await(10, TimeUnit.SECONDS));
        audioTest.stopRecord();
        assertTrue(recorded.await(10, TimeUnit.SECONDS));
        assertTrue(level[0] > 0);
        // The recording must hold at least 12288 bytes, so data had been written for some time
        // before stopRecord.
        assertTrue(file.length() >= 12288);

        audioTest.startPlay();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        byte[] heard = played.toByteArray();
        assertTrue(heard.length >= 1024);
        byte[] expected = new byte[64];
        for (int i = 0; i < 64; i++) {
            expected[i] = (byte) i;
        }
        // Playback starts with the first 64 recorded bytes unchanged, so the ramp has gone through
        // the file and back intact.
        assertArrayEquals(expected, Arrays.copyOf(heard, 64));
    }
}
