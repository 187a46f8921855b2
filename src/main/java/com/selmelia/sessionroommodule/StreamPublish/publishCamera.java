/*
 * The constructor opens the camera and starts its preview at once. start and stop are empty, so
 * the stream gets no frames from this class, and close ends the preview and frees the device.
 */
package com.selmelia.sessionroommodule.StreamPublish;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.stream.client.core.net.RtmpStream;

/**
 * The front camera through the Camera API, previewed in the given surface.
 */
public class publishCamera extends CameraBase {
    private Camera camera;

    public publishCamera(SurfaceHolder holder) {
        try {
            // Takes the last camera index; a failure here is only printed, and close skips a
            // camera left null.
            camera = Camera.open(Camera.getNumberOfCameras() - 1);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(RtmpStream stream) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
