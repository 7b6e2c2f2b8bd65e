/*
 * Hooks the controller calls on each plugin at camera open, after setup, at close, on settings
 * changes and on view resizes.
 */
package com.privenex.selfcamerashot.camera.plugins;

public interface IPlugin {
    void onCameraOpened();
    void onPostSetupCamera();
    void onCloseCamera();
    void onSettingsChanged();
    void onViewSizeChanged(int width, int height);
}
