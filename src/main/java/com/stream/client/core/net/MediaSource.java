/*
 * RtmpStream.attachAudio and attachCamera call stop on the replaced source before calling start on
 * the new one.
 */
package com.stream.client.core.net;

/**
 * A camera or microphone that a stream publishes: once started it hands each encoded packet to
 * the stream (sendAudio / sendVideo) until stopped.
 */
public interface MediaSource {
    void start(RtmpStream stream);

    void stop();
}
