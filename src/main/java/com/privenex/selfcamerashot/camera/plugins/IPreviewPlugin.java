/*
 * Plugin that keeps the repeating preview request and rebuilds it on demand.
 */
package com.privenex.selfcamerashot.camera.plugins;

public interface IPreviewPlugin extends IPlugin {
    void updatePreview();
}
