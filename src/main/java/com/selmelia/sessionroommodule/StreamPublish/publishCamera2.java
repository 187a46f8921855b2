/*
 * Opening is asynchronous: the constructor asks CameraManager for the last listed camera. onOpened
 * then keeps the device, builds a preview request for the holder's surface and starts it repeating
 * once the capture session is configured. start and stop are empty, so the stream gets no frames
 * from this class.
 */
package com.selmelia.sessionroommodule.StreamPublish;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.view.SurfaceHolder;

import com.stream.client.core.net.RtmpStream;

import java.util.Collections;

/**
 * The front camera through the Camera2 API, previewed in the given surface.
 */
@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class publishCamera2 extends CameraBase {
    private CameraDevice camera;
    /**
     * Written by close() and read in onOpened, which the camera service calls back later.
     */
    private volatile boolean closed;

    /**
     * True when the device has a camera that is more than a legacy Camera2 device.
     */
    public static boolean isHardwareSupportCamera2(Context context) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // Returns at the first camera that reports a level other than legacy; a null level
                // counts as unsupported, and any exception gives false.
                if (level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public publishCamera2(Context context, final SurfaceHolder holder) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            // An empty id list makes this index throw. With a null handler the callbacks use this
            // thread's looper, and without a looper openCamera throws. Either way the catch leaves
            // no device.
            manager.openCamera(ids[ids.length - 1], new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    // close() already ran, so the late device is closed at once instead of being
                    // kept.
                    if (closed) {
                        device.close();
                        return;
                    }
                    camera = device;
                    try {
                        final CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(holder.getSurface());
                        // The surface is both the request target and the session's only output,
                        // because a request may only target the session's outputs.
                        device.createCaptureSession(Collections.singletonList(holder.getSurface()), new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                try {
                                    // Repeats the preview request until the session ends, with no
                                    // capture callback.
                                    session.setRepeatingRequest(request.build(), null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                            }
                        }, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    // Disconnection and errors both just close the device, and the owner is not
                    // told.
                    device.close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                }
            }, null);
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
        // Set before closing, so an onOpened that is still pending closes the device it receives.
        closed = true;
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }
}
