/*
 * Feeds H.264 packets into an Android MediaCodec decoder that renders straight onto videoView2's
 * surface. The first packet passed to decode must carry the parameter sets. They are rebuilt into
 * start-code form and kept as codecPrivateData, and the next packet triggers codec creation using
 * dimensions from FFmpegNDK.h264parser. A VideoOutputWorker thread, started in the constructor,
 * drains and renders output buffers while isPlaying holds, and release waits for it before tearing
 * the codec down. isPause is shared with that worker to hold rendering.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;

import java.io.IOException;
import java.nio.ByteBuffer;

public class H264Decoder extends VideoDecoder {
    /**
     * SPS and PPS bytes, each group preceded by a 00 00 01 start code; handed to the codec as
     * csd-0.
     */
    private byte codecPrivateData[];
    MediaCodec videoCodec;
    private ByteBuffer[] videoInputBuffers;
    private Thread outputThread;
    private MediaFormat format;
    private StreamPlayer streamPlayer;

    private long videoTimeStamp;
    /**
     * False until a configuration packet parses; decides whether decode treats its data as
     * parameter sets or as a frame.
     */
    private boolean hasCodecPrivateData = false;

    public H264Decoder(SurfaceView videoView1, SurfaceView videoView2, StreamPlayer streamPlayer) {
        super(videoView1, videoView2);
        this.streamPlayer = streamPlayer;
        // The worker starts before any codec exists and only dequeues once videoCodec is set.
        this.outputThread = new Thread(new VideoOutputWorker(this), "Video Output");
        this.outputThread.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void clearBuffer() {
        // Requires the codec to have been created by an earlier frame; before that videoCodec is
        // null.
        videoCodec.flush();
    }

    @Override
    protected void initial() {
        // The visibility change must run on the main thread, so this method has to be called from
        // another thread: on the main thread the posted runnable could never run and the loop
        // below would not end.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new VisibilitySwitcher(this));
        while (videoView2.getVisibility() != View.VISIBLE) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        isPause = true;
    }


    public void resume() {

        isPause = false;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void decode(byte[] data, int duration, long videoTimeStamp) {
        byte[] encodeData;
        int inputBufIndex = -1;
        if (hasCodecPrivateData) {
            if (data.length > 9) {
                // Drops the first 9 bytes and prepends a 3-byte start code, e.g. a 20-byte packet
                // yields 3 + 11 = 14 bytes; a packet of 9 bytes or fewer becomes the start code
                // alone.
                encodeData = new byte[data.length - 9 + 3];

                encodeData[0] = 0x0;
                encodeData[1] = 0x0;
                encodeData[2] = 0x1;

                System.arraycopy(data, 9, encodeData, 3, data.length - 9);
            } else {
                encodeData = new byte[]{0x0, 0x0, 0x1};
            }

            // The parameter sets and this frame are joined so FFmpegNDK.h264parser sees both; its
            // first two results are used as width and height.
            if (this.videoCodec == null) {
                byte[] videoData = new byte[encodeData.length + codecPrivateData.length];
                System.arraycopy(codecPrivateData, 0, videoData, 0, codecPrivateData.length);
                System.arraycopy(encodeData, 0, videoData, codecPrivateData.length, encodeData.length);

                int[] videoSize = FFmpegNDK.h264parser(videoData);

                setVideoCodec(videoSize[0], videoSize[1]);
            }

            // A timeout of -1 waits indefinitely; the loop only retries while playback continues,
            // and the frame is dropped once isPlaying turns false.
            while ((inputBufIndex = videoCodec.dequeueInputBuffer(-1)) < 0) {
                if (!isPlaying) {
                    return;
                }
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (inputBufIndex >= 0) {
                ByteBuffer buffer = videoInputBuffers[inputBufIndex];
                buffer.clear();
                buffer.put(encodeData);
                try {
                    // An explicit timestamp resets the shared video clock, while -1 advances it by
                    // duration, e.g. 1000 then a -1 frame of 40 gives 1040, which becomes the
                    // presentation time.
                    if (videoTimeStamp != -1)
                        streamPlayer.videoTimestamp = videoTimeStamp;
                    else
                        streamPlayer.videoTimestamp += (long) duration;
                    videoCodec.queueInputBuffer(inputBufIndex, 0, encodeData.length, streamPlayer.videoTimestamp, 0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Pacing pause between input frames.
                Thread.sleep(10);//sleep 10ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            if (data.length < 13) {
                return;
            }
            // Byte 10's low five bits give the SPS count and bytes 11–12 the big-endian SPS
            // length; masking after the shift keeps sign extension out, e.g. 0x00, 0x19 gives 25.
            int numOfSequenceParameterSets = data[10] & 0x1F;
            int sequenceParameterSetLength = ((data[11] << 8) & 0xFF00) | (data[12] & 0xFF);
            if (Connection.DEBUG) {
                Log.d("sessionroommodule", "numOfSequenceParameterSets: " + numOfSequenceParameterSets + " sequenceParameterSetLength: " + sequenceParameterSetLength);
            }
            // Ensures the PPS count byte and its two length bytes lie inside the packet; otherwise
            // the packet is ignored and hasCodecPrivateData stays false.
            if (13 + sequenceParameterSetLength * numOfSequenceParameterSets + 3 > data.length) {
                return;
            }
            // Read without masking, so a count byte of 0x80 or above becomes negative and is
            // rejected below.
            int numOfPictureParameterSets = data[13 + sequenceParameterSetLength * numOfSequenceParameterSets];
            int pictureParameterSetLength = ((data[13 + sequenceParameterSetLength * numOfSequenceParameterSets + 1] << 8) & 0xFF00) | (data[13 + sequenceParameterSetLength * numOfSequenceParameterSets + 2] & 0xFF);
            if (numOfPictureParameterSets < 0
                    || (numOfPictureParameterSets > 0 && pictureParameterSetLength > 0
                    && 13 + sequenceParameterSetLength * numOfSequenceParameterSets + 3 + pictureParameterSetLength
                    + (numOfPictureParameterSets - 1) * sequenceParameterSetLength > data.length)) {
                return;
            }
            hasCodecPrivateData = true;


            // The six extra bytes hold two start codes: one before all SPS and one before all PPS.
            byte[] videoCodecData = new byte[sequenceParameterSetLength * numOfSequenceParameterSets + numOfPictureParameterSets * pictureParameterSetLength + 6];
            videoCodecData[0] = 0;
            videoCodecData[1] = 0;
            videoCodecData[2] = 1;
            int offset = 3;
            //SPS
            for (int i = 0; i < numOfSequenceParameterSets; i++) {
                for (int j = 0; j < sequenceParameterSetLength; j++)
                    videoCodecData[offset++] = data[13 + j + i * sequenceParameterSetLength];
            }
            //PPS
            videoCodecData[offset++] = 0;
            videoCodecData[offset++] = 0;
            videoCodecData[offset++] = 1;
            for (int i = 0; i < numOfPictureParameterSets; i++) {
                for (int j = 0; j < pictureParameterSetLength; j++) {
                    videoCodecData[offset++] = data[13 + (sequenceParameterSetLength * numOfSequenceParameterSets) + 3 + j + i * sequenceParameterSetLength];
                }
            }
            codecPrivateData = videoCodecData;
        }
    }


    @Override
    protected void release() {
        if (videoCodec != null) {
            try {
                // Waits up to 5 s for the output worker, which only exits after isPlaying turns
                // false, so it stops dequeuing before the codec is stopped.
                outputThread.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // reset exists only from Lollipop; stop and release follow, and an
            // IllegalStateException from the codec is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                videoCodec.reset();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    videoCodec.stop();
                    videoCodec.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so a later frame would build a new codec.
            videoCodec = null;
        }
    }


    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private boolean setVideoCodec(int width, int height) {
        try {
            videoCodec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The color format key differs by SDK level; with a surface attached, decoded output goes
        // directly to that surface.
        format = MediaFormat.createVideoFormat("video/avc", width, height);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888);
        } else {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888);
        }

        // Both parameter sets travel in this single csd-0 buffer.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(codecPrivateData));

        videoCodec.configure(format, videoView2.getHolder().getSurface(),
                null, 0);

        videoCodec.start();

        // Input buffers are cached once for decode to index; the method returns true whenever it
        // gets this far.
        videoInputBuffers = videoCodec.getInputBuffers();
        videoCodec.getOutputBuffers();

        return true;
    }


}
