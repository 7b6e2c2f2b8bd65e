/*
 * Camera2 backend of the controller. It reads camera ids from CameraManager on every query rather
 * than caching them, and opens a camera by id on the background handler. The state callback stores
 * the opened device in the Camera2Wrapper, where getDevice and isOpen find it, and then hands
 * control to setupCamera; a disconnect or error closes the camera, and an error is also reported
 * through emitError. Each openCamera first replaces the capabilities and all three settings
 * objects, so nothing from the previous camera carries over.
 */
package com.privenex.selfcamerashot.camera;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import com.privenex.taflib.helpers.LogHelper;

import java.util.Arrays;
import java.util.List;

public class Camera2Controller extends BaseCameraController {
    private CameraManager mCameraManager;

    public Camera2Controller(Context context) {
        super(context);
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The state callback casts mCamera to Camera2Wrapper, so it must be set before any open.
        mCamera = new Camera2Wrapper();
    }

    private List<String> getCameraIds() {
        try {
            // If the manager throws, the failure is logged and the list is empty, so the count is
            // 0 and getFirstCamId gives null.
            return Arrays.asList(mCameraManager.getCameraIdList());
        } catch (Exception e) {
            LogHelper.logx(e);
            return Arrays.asList();
        }
    }

    @Override
    public int getCameraCount() {
        return getCameraIds().size();
    }

    @Override
    public String getFirstCamId() {
        List<String> ids = getCameraIds();
        return ids.isEmpty() ? null : ids.get(0);
    }

    @Override
    public String getNextCamId() {
        List<String> ids = getCameraIds();
        // With ids "0" and "1" and current "1": index 1, (1 + 1) % 2 = 0, so "0"; an id that is
        // not in the list gives index -1, so the first camera.
        return ids.get((ids.indexOf(mCamId) + 1) % ids.size());
    }

    @Override
    public synchronized void openCamera(String camId) {
        try {
            mCamId = camId;
            // Capabilities are read before the asynchronous open so that they are ready at setup;
            // a throw here is logged and skips the open, but mCamId already holds the new id.
            mCamCapabilities = new CameraCapabilities(mCameraManager.getCameraCharacteristics(camId));
            // Fresh settings start at zoom 1; the listener refills the zoom before setup.
            mPreviewSettings = new CameraSettings();
            mPictureSettings = new CameraSettings();
            mRecordSettings = new CameraSettings();
            // Returns at once; onOpened, onDisconnected or onError later arrives on
            // mBackgroundHandler through mStateCallback.
            mCameraManager.openCamera(camId, mStateCallback, mBackgroundHandler);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Null until onOpened and again after the wrapper closes.
     */
    public CameraDevice getDevice() {
        return ((Camera2Wrapper) mCamera).mDevice;
    }

    public Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            ((Camera2Wrapper) mCamera).mDevice = camera;
            // The device is stored before this call because setup leads to the plugins'
            // onPostSetupCamera, where PreviewPlugin reads it through getDevice.
            setupCamera();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The wrapper ends up without a device, as the activity test checks after a
            // disconnect.
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Closes first, so the camera is already shut down by the time listeners hear of the
            // error.
            closeCamera();
            emitError(error);
        }
    };

    // Open while it holds a device; close closes and drops it.
    private static class Camera2Wrapper implements ICameraWrapper {
        /**
         * Private, but read and written directly by the outer class.
         */
        private CameraDevice mDevice;

        @Override
        public boolean isOpen() {
            return null != mDevice;
        }

        @Override
        public void close() {
            // A second close finds null and does nothing.
            if (null != mDevice) {
                mDevice.close();
                mDevice = null;
            }
        }
    }
}
