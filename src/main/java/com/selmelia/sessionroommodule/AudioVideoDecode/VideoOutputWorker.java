/*
 * Render loop for an H264Decoder: while isPlaying holds and a codec exists, it polls for a decoded
 * output buffer without waiting, releases it to the surface, then sleeps 10 ms. A buffer dequeued
 * just before a pause is held until resume. Buffer-change and format-change signals are
 * acknowledged without rendering anything.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class VideoOutputWorker implements Runnable {

    final H264Decoder decoder;

    VideoOutputWorker(H264Decoder decoder) {
        this.decoder = decoder;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void run() {

        int videoOutIndex = 0;
        MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();

        while (decoder.isPlaying) {

            if (decoder.videoCodec != null) {
                try {
                    // A timeout of 0 returns at once; a codec in the wrong state gives -1, which
                    // equals INFO_TRY_AGAIN_LATER, so nothing is released.
                    videoOutIndex = decoder.videoCodec.dequeueOutputBuffer(
                            videoBufferInfo, 0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    videoOutIndex = -1;
                }


                // The pause wait sits after dequeuing, so a buffer taken before pausing is
                // rendered only after resume.
                while (decoder.isPause && decoder.isPlaying) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                switch (videoOutIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        decoder.videoCodec.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        // true renders the buffer onto the surface the codec was configured with.
                        decoder.videoCodec.releaseOutputBuffer(videoOutIndex, true);
                        break;
                }

                try {
                    // Limits rendering to roughly 100 buffers per second.
                    Thread.sleep(10);//sleep 10ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


        }
    }
}
