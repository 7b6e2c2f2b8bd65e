/*
 * Plugin that also supplies the Surface the preview session draws into.
 */
package com.privenex.selfcamerashot.camera.plugins;

import android.view.Surface;

public interface ICameraViewPlugin extends IPlugin {
    Surface getSurface();
}
