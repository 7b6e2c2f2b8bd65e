/*
 * The Surface is made on first request and reused for every caller until camera close releases it,
 * so the preview request and its session share one Surface. Creating it needs the SurfaceTexture
 * to exist already, which is why the activity opens the camera only once the texture is available.
 * Resizes set the texture's buffer size.
 */
package com.privenex.selfcamerashot.camera.plugins;

import android.view.Surface;
import android.view.TextureView;

// Hands the preview one Surface of the TextureView while the camera is open.
public class TextureViewPlugin implements ICameraViewPlugin {
    private TextureView mTextureView;
    private Surface mSurface;

    public TextureViewPlugin(TextureView textureView) {
        mTextureView = textureView;
    }

    @Override
    public Surface getSurface() {
        // Lazily created; the first call must come after the TextureView has a SurfaceTexture.
        if (null == mSurface) mSurface = new Surface(mTextureView.getSurfaceTexture());
        return mSurface;
    }

    @Override
    public void onViewSizeChanged(int width, int height) {
        // Sets the size of the frames the camera writes into the texture.
        mTextureView.getSurfaceTexture().setDefaultBufferSize(width, height);
    }

    @Override
    public void onCloseCamera() {
        // After release, the next getSurface builds a new Surface for the next camera.
        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    public void onCameraOpened() {
    }

    @Override
    public void onPostSetupCamera() {
    }

    @Override
    public void onSettingsChanged() {
    }
}
