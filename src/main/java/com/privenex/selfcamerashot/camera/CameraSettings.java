/*
 * Mutable zoom ratio for one use of the camera, starting at 1; nothing here checks its range.
 */
package com.privenex.selfcamerashot.camera;

public class CameraSettings {
    private float mZoomRatio = 1;

    public void setZoomRatio(float ratio) {
        mZoomRatio = ratio;
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }
}
