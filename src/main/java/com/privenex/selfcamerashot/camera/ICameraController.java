/*
 * Contract the activity uses to drive a camera: setup with the AppController, then listeners and
 * plugins, then openCamera. Switching, closing and settings changes go through the same object,
 * and release ends it. Preview, picture and record each have their own settings object, which
 * listeners fill before setup.
 */
package com.privenex.selfcamerashot.camera;

import com.privenex.selfcamerashot.AppController;
import com.privenex.selfcamerashot.camera.plugins.IPlugin;
import com.privenex.selfcamerashot.camera.plugins.IPreviewPlugin;

public interface ICameraController {
    /**
     * As the activity test expects, an open reaches plugins' onCameraOpened, then listeners'
     * onSetupCameraParams, then plugins' and lastly listeners' onPostSetupCamera.
     */
    interface Listener {
        void onCameraError(int error);
        void onSetupCameraParams(CameraSettings[] settings);
        void onPostSetupCamera();
    }

    void setup(AppController appController);
    void release();
    int getState();
    boolean isAvailable();
    void addListener(Listener listener);
    void removeListener(Listener listener);
    void registerPlugin(IPlugin plugin);
    IPreviewPlugin getPreviewPlugin();
    void openCamera(String camId);
    void closeCamera();
    void switchCamera();
    String getCamId();
    ICameraWrapper getCameraWrapper();
    CameraCapabilities getCameraCapabilities();
    CameraCapabilities getCamCapabilities();
    CameraSettings getPreviewSettings();
    CameraSettings getPictureSettings();
    CameraSettings getRecordSettings();
    CameraSettings getSettings();
    void setupCameraSettings();
    void onSettingsChanged();
    void setZoomRatio(float ratio);
    void onViewSizeChanged(int width, int height);
    void emitError(int error);
}
