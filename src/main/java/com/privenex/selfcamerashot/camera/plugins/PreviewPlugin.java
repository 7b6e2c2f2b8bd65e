/*
 * Drives the live preview. After setup it builds a preview request aimed at the view plugin's
 * surface and opens a capture session with that surface alone; once the session is configured,
 * updatePreview starts the repeating request. Each settings change calls updatePreview again,
 * which recomputes a centred crop from the preview zoom and the active array, rebuilds the request
 * and replaces the repeating one. Closing the camera closes the session.
 */
package com.privenex.selfcamerashot.camera.plugins;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import com.privenex.selfcamerashot.camera.Camera2Controller;
import com.privenex.taflib.helpers.LogHelper;

import java.util.Arrays;

public class PreviewPlugin implements IPreviewPlugin {
    private Camera2Controller mController;
    private ICameraViewPlugin mViewPlugin;
    /**
     * Null until the session is configured and again after close; updatePreview needs it.
     */
    private CameraCaptureSession mSession;
    /**
     * Set in onPostSetupCamera and reused for every rebuild, so the target surface stays added.
     */
    private CaptureRequest.Builder mRequestBuilder;
    /**
     * The request most recently sent as repeating.
     */
    private CaptureRequest mPreviewRequest;

    public PreviewPlugin(Camera2Controller controller, ICameraViewPlugin viewPlugin) {
        mController = controller;
        mViewPlugin = viewPlugin;
    }

    @Override
    public void onCameraOpened() {
    }

    @Override
    public void onPostSetupCamera() {
        try {
            // Needs the device, which the controller stores before setup runs.
            CameraDevice device = mController.getDevice();
            Surface surface = mViewPlugin.getSurface();
            mRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mRequestBuilder.addTarget(surface);
            // Camera2 requires a request's targets to be among the session's outputs, so both use
            // this one surface; the callbacks run on the controller's background handler.
            device.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mSession = session;
                    // The first repeating request goes out only once the session exists.
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // Only logged: mSession stays null, so later updatePreview calls end in their
                    // catch.
                    LogHelper.log("Preview session not configured");
                }
            }, mController.getBackgroundHandler());
        } catch (Exception e) {
            // A failed request or session creation is logged, and nothing is retried.
            LogHelper.logx(e);
        }
    }

    @Override
    public void updatePreview() {
        try {
            Rect active = mController.getCameraCapabilities().getActiveArraySize();
            float zoom = mController.getPreviewSettings().getZoomRatio();
            // Keeps 1/zoom of each side, centred: on a 4000 by 3000 array at zoom 2, dx = 4000 ×
            // 0.5 / 2 = 1000 and dy = 750; zoom 1 gives 0, the full array.
            int dx = (int) (active.width() * (1 - 1 / zoom) / 2);
            int dy = (int) (active.height() * (1 - 1 / zoom) / 2);
            // The crop region is given in active-array coordinates, here Rect(1000, 750, 3000,
            // 2250) for that example.
            mRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(dx, dy, active.width() - dx, active.height() - dy));
            mPreviewRequest = mRequestBuilder.build();
            // Replaces any previous repeating request; no capture callback is used.
            mSession.setRepeatingRequest(mPreviewRequest, null, mController.getBackgroundHandler());
        } catch (Exception e) {
            // Reached before the session is configured or when the active array size is missing;
            // nothing is sent.
            LogHelper.logx(e);
        }
    }

    @Override
    public void onCloseCamera() {
        // The null check lets close run more than once.
        if (null != mSession) {
            mSession.close();
            mSession = null;
        }
    }

    @Override
    public void onSettingsChanged() {
        updatePreview();
    }

    @Override
    public void onViewSizeChanged(int width, int height) {
    }
}
