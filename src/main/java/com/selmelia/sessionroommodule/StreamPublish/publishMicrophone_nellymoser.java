/*
 * start() stops any earlier recorder and, unless closed, starts a thread that owns an AudioRecord
 * and a native encoder context for its whole run. Each pass reads one frame, applies gain in place
 * and reports the level. When unmuted, it also sends the encoded frame behind a one-byte header,
 * with a timestamp that grows 16 ms per frame. stop() clears the flag and waits up to a second,
 * and close() also blocks every later start.
 */
package com.selmelia.sessionroommodule.StreamPublish;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.selmelia.sessionroommodule.FFmpegNDK;
import com.selmelia.sessionroommodule.Utils;
import com.stream.client.core.net.MediaSource;
import com.stream.client.core.net.RtmpStream;
import com.stream.client.media.rtmp.ByteBufferMediaData;
import com.stream.io.ByteBuffer2;

import java.nio.ByteBuffer;

/**
 * The microphone, published as Nellymoser 16 kHz mono: once started on a stream it records frames
 * of 256 samples, scales them by gain, reports their level and, unless muted, sends them encoded.
 */
public class publishMicrophone_nellymoser implements MediaSource {
    private static final int AV_CODEC_ID_NELLYMOSER = 86050;
    private static final int SAMPLE_RATE = 16000;
    /**
     * 256 samples of 16 bits each; at 16 kHz that is 16 ms, matching FRAME_MILLIS.
     */
    private static final int FRAME_BYTES = 512;
    private static final int FRAME_MILLIS = 16;
    /** FLV audio tag header: Nellymoser 16 kHz, 16-bit, mono. */
    private static final byte AUDIO_HEADER = 0x42;

    public interface MicEvent {
        void onMicAmplitudeChanged(double amplitude);
    }

    /**
     * The recorder thread reads isMute and gain once per frame.
     */
    public boolean isMute;
    public float gain = 1f;
    private MicEvent event;
    private Thread recorder;
    private volatile boolean isRecording;
    private boolean closed;
    private final Utils utils = new Utils();

    public void setEvent(MicEvent event) {
        this.event = event;
    }

    /** Does nothing once closed: the room may close while its connect is still on the way here. */
    @Override
    public synchronized void start(final RtmpStream stream) {
        stop();
        if (closed) {
            return;
        }
        isRecording = true;
        recorder = new Thread(new Runnable() {
            @Override
            public void run() {
                record(stream);
            }
        }, "Microphone");
        recorder.start();
    }

    private void record(RtmpStream stream) {
        // The buffer holds at least four frames, 2048 bytes, or the platform minimum when that is
        // larger.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(FRAME_BYTES * 4,
                        AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        ByteBuffer context = FFmpegNDK.encodeNdkContextInit(AV_CODEC_ID_NELLYMOSER);
        audioRecord.startRecording();
        byte[] pcm = new byte[FRAME_BYTES];
        // Timestamps restart at 0 with every start().
        long time = 0;
        while (isRecording) {
            int read = audioRecord.read(pcm, 0, FRAME_BYTES);
            // A short or negative read drops the frame without advancing time.
            if (read < FRAME_BYTES) {
                continue;
            }
            for (int i = 0; i < FRAME_BYTES; i += 2) {
                // Each sample is little-endian: the low byte is masked and the high byte keeps its
                // sign. For example, bytes 0x00 and 0x40 give 16384, and gain 2 makes that 32768,
                // which is clamped to 32767.
                int sample = Math.max(-32768, Math.min(32767, (int) (((pcm[i] & 0xFF) | pcm[i + 1] << 8) * gain)));
                pcm[i] = (byte) sample;
                pcm[i + 1] = (byte) (sample >> 8);
            }
            if (event != null) {
                event.onMicAmplitudeChanged(isMute ? 0 : utils.getVolume(read, pcm));
            }
            if (!isMute) {
                byte[] encoded = FFmpegNDK.audioencode(context, pcm, ByteBuffer.allocate(FRAME_BYTES * 2), SAMPLE_RATE);
                byte[] payload = new byte[encoded.length + 1];
                payload[0] = AUDIO_HEADER;
                System.arraycopy(encoded, 0, payload, 1, encoded.length);
                stream.sendAudio(new ByteBufferMediaData(FRAME_MILLIS, time, new ByteBuffer2(payload)));
            }
            // Time advances for muted frames too, so after unmuting the timestamps match the time
            // recorded.
            time += FRAME_MILLIS;
        }
        // Reached once the flag clears, so the recorder thread itself frees the device and the
        // encoder context.
        audioRecord.stop();
        audioRecord.release();
        FFmpegNDK.NdkContextRelease(context);
    }

    @Override
    public synchronized void stop() {
        isRecording = false;
        if (recorder != null) {
            try {
                // Waits at most one second, and the field is cleared even if the thread has not
                // finished.
                recorder.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }

    public synchronized void close() {
        closed = true;
        stop();
    }
}
