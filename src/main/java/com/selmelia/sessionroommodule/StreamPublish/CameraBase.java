/*
 * Adds close() to MediaSource, for releasing the camera apart from stream start and stop.
 */
package com.selmelia.sessionroommodule.StreamPublish;

import com.stream.client.core.net.MediaSource;

/**
 * A camera shown in the user's own video view and attached to the published stream.
 */
public abstract class CameraBase implements MediaSource {
    public abstract void close();
}
