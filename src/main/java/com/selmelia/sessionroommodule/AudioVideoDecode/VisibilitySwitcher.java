/*
 * Runs on the main thread to hide videoView1 and show videoView2; H264Decoder.initial waits until
 * videoView2 becomes visible.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.view.View;

class VisibilitySwitcher implements Runnable {

    final H264Decoder decoder;

    VisibilitySwitcher(H264Decoder decoder) {
        this.decoder = decoder;
    }

    public void run() {
        decoder.videoView1.setVisibility(View.INVISIBLE);
        decoder.videoView2.setVisibility(View.VISIBLE);
    }
}
