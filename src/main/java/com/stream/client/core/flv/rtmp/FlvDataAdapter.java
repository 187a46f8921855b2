/*
 * No-op base for FlvListener: every callback does nothing and time() reports 0, so a subclass
 * overrides only the events it needs.
 */
package com.stream.client.core.flv.rtmp;

import com.stream.client.core.net.FlvListener;
import com.stream.client.media.MediaData;

/**
 * FlvDataAdapter: FlvListener 的空实现
 *
 */
// 回调见 FlvListener
public abstract class FlvDataAdapter implements FlvListener {

@Override
public void onVideoData(MediaData videoData) {

     }

@Override
public void onAudioData(MediaData audioData) {

    }

/**
 * Zero is the default for any subclass that does not track time.
 */
@Override
public double time() {
        return 0;
    }

@Override
public void onFlvData(MediaData flvData) {

    }

@Override
public void clear() {

     }

@Override
public void reset() {

    }

@Override
public void onSetDataFrame(String key, Object data) {

    }

@Override
public void onMetaData(Object data) {
    }

@Override
public void onCuePoint(Object data) {

    }

@Override
public void clearPlayBuffer() {

}

}
