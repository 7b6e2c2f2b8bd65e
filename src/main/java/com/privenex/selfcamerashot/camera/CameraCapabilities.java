/*
 * Reads the two camera properties the app uses, the maximum digital zoom and the active sensor
 * area, once for each opened camera; they serve the zoom bar and the preview crop.
 */
package com.privenex.selfcamerashot.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

public class CameraCapabilities {
    public enum Feature { ZOOM }

    /**
     * 1 means no zoom, and it is kept when the characteristic is missing.
     */
    private float mMaxZoom = 1;
    private Rect mActiveArraySize;

    public CameraCapabilities(CameraCharacteristics characteristics) {
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (null != maxZoom) mMaxZoom = maxZoom;
        // Null if the camera does not report it; updatePreview then fails inside its catch.
        mActiveArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }

    public boolean supports(Feature feature) {
        // Only ZOOM is known, and it counts as supported only above 1, so a max of exactly 1.0
        // disables the bar.
        return feature == Feature.ZOOM && mMaxZoom > 1;
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    public Rect getActiveArraySize() {
        return mActiveArraySize;
    }
}
