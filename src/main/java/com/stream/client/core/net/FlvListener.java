/*
 * Callbacks that a playing RtmpStream feeds. Media arrives as MediaData for each message type, and
 * RtmpStream.getTime reads time() whenever this listener is the stream's player.
 */
package com.stream.client.core.net;

import com.stream.client.media.MediaData;

/**
 * The player of a stream: takes its audio, video and FLV data and the stream's buffer events.
 */
public interface FlvListener {
    void onVideoData(MediaData videoData);

    void onAudioData(MediaData audioData);

    /** Play time in milliseconds. */
    double time();

    /** Aggregate message: FLV tags. */
    void onFlvData(MediaData flvData);

    /** The stream began (again). */
    void clear();

    /** The stream was recorded. */
    void reset();

    void onSetDataFrame(String key, Object data);

    void onMetaData(Object data);

    void onCuePoint(Object data);

    /** The stream ended. */
    void clearPlayBuffer();
}
