/*
 * Runs the camera screen. onCreate builds the background thread owner, a Camera2Controller set up
 * with it, and a TextureViewPlugin plus a PreviewPlugin bound to both, then registers the plugins
 * and this activity's listener and waits for the texture surface before opening the first camera.
 * The zoom bar and the listener share mZoomRatio: the bar writes it and pushes it to the
 * controller, and the listener copies it into each settings object it is handed before setup, then
 * sizes the bar from the new camera's capabilities. onCreate also loads ads and fills a row of
 * house ads, and onDestroy releases ads, then the camera, then the thread.
 */
package com.privenex.selfcamerashot;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.selfcamerashot.ad.AdHelper;
import com.privenex.selfcamerashot.ad.AdHouse;
import com.privenex.selfcamerashot.ad.AdInfo;
import com.privenex.selfcamerashot.camera.Camera2Controller;
import com.privenex.selfcamerashot.camera.CameraCapabilities;
import com.privenex.selfcamerashot.camera.CameraSettings;
import com.privenex.selfcamerashot.camera.ICameraController;
import com.privenex.selfcamerashot.camera.plugins.PreviewPlugin;
import com.privenex.selfcamerashot.camera.plugins.TextureViewPlugin;

public class MainActivity extends Activity {
    private AppController mAppController;
    private Camera2Controller mCameraController;
    private TextureViewPlugin mViewPlugin;
    private PreviewPlugin mPreviewPlugin;
    private AdHelper mAdHelper;
    private AdHouse mAdHouse;

    private SeekBar mZoomBar;
    private Button mSwitchButton;
    /**
     * Zoom factor, where 1 means none; kept here so that a camera set up again gets the bar's
     * value through onSetupCameraParams.
     */
    private float mZoomRatio = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextureView textureView = findViewById(R.id.texture);
        mZoomBar = findViewById(R.id.zoom);
        mSwitchButton = findViewById(R.id.switch_camera);

        mAppController = new AppController();
        mCameraController = new Camera2Controller(this);
        mCameraController.setup(mAppController);
        mViewPlugin = new TextureViewPlugin(textureView);
        // The preview plugin reads the device from this controller and its surface from the view
        // plugin, so both must exist before it.
        mPreviewPlugin = new PreviewPlugin(mCameraController, mViewPlugin);
        mCameraController.registerPlugin(mPreviewPlugin);
        mCameraController.registerPlugin(mViewPlugin);
        // mCameraListener is set by a field initializer, so it already holds its listener when
        // onCreate runs.
        mCameraController.addListener(mCameraListener);

        // The camera opens only from onSurfaceTextureAvailable, because TextureViewPlugin wraps
        // getSurfaceTexture, which is null before this point.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openFirstCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The controller passes the new size on to its plugins, and the view plugin sets
                // the texture's buffer size from it.
                mCameraController.onViewSizeChanged(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // The bar counts tenths of zoom above 1.
        mZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives 1.0, 10 gives 2.0 and 30 gives 4.0; the bar's max, set in
                // onPostSetupCamera, keeps the ratio within the camera's zoom.
                mZoomRatio = 1 + progress / 10f;
                mCameraController.setZoomRatio(mZoomRatio);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the bar was not already at 0, resetting it first fires onProgressChanged, so
                // mZoomRatio returns to 1 before the switch and the next camera is set up
                // unzoomed.
                mZoomBar.setProgress(0);
                mCameraController.switchCamera();
            }
        });

        mAdHelper = new AdHelper(this);
        mAdHelper.load();

        mAdHouse = new AdHouse();
        mAdHouse.load();
        final LinearLayout adsRow = findViewById(R.id.ads);
        // House ads appear only if loading succeeded, and getAds(3) can give fewer than three;
        // each ad becomes a TextView with its icon drawn above the title.
        if (mAdHouse.isLoaded()) {
            for (final AdInfo ad : mAdHouse.getAds(3)) {
                final TextView adView = new TextView(this);
                adView.setText(ad.getTitle());
                adView.setCompoundDrawablesWithIntrinsicBounds(null, ad.getIcon(), null, null);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the click by package name, then removes the view, so each ad can
                        // be clicked only once.
                        mAdHouse.onAdClicked(ad.getPackageName());
                        adsRow.removeView(adView);
                    }
                });
                adsRow.addView(adView);
            }
        }
    }

    private void openFirstCamera() {
        // Opens at once when the camera permission is held; otherwise asks for it with request
        // code 0 and tries again in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            mCameraController.openCamera(mCameraController.getFirstCamId());
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; a denial, or an empty result such as a cancelled
        // request gives, leaves the camera closed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openFirstCamera();
    }

    private ICameraController.Listener mCameraListener = new ICameraController.Listener() {
        @Override
        public void onCameraError(final int error) {
            // Controller callbacks can come from the background handler, so the toast is posted to
            // the UI thread; the code is shown raw, for example 4 for ERROR_CAMERA_DEVICE.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "Camera error " + error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onSetupCameraParams(CameraSettings[] settings) {
            // Puts the bar's current zoom into every settings object the controller passes, so the
            // zoom survives reopening and settings changes.
            for (CameraSettings cameraSettings : settings) {
                cameraSettings.setZoomRatio(mZoomRatio);
            }
        }

        @Override
        public void onPostSetupCamera() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CameraCapabilities capabilities = mCameraController.getCameraCapabilities();
                    // Each tenth of zoom above 1 is one step: a max zoom of 4 gives 30 steps,
                    // while a camera without the key gives 0 and supports returns false, which
                    // disables the bar.
                    mZoomBar.setMax((int) ((capabilities.getMaxZoom() - 1) * 10));
                    mZoomBar.setEnabled(capabilities.supports(CameraCapabilities.Feature.ZOOM));
                    // Switching needs at least two camera ids.
                    mSwitchButton.setEnabled(mCameraController.getCameraCount() > 1);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // The background thread is quit last, after the camera that was set up with it has been
        // released.
        mAdHelper.release();
        mCameraController.release();
        mAppController.release();
        super.onDestroy();
    }
}
