/*
 * Robolectric tests that start MainActivity against two cameras, id "0" with a 4000 by 3000 active
 * array and max zoom 4, and id "1" with no zoom key. They check the camera call order, the zoom
 * crop, switching, errors, the plugin close order and both ad paths. Recording proxies act as
 * plugin and listener and append "name.method" to mCalls, so tests that check order clear it just
 * before the step they watch. Tests call idle() after steps whose work is posted to a looper, such
 * as opening or switching a camera.
 */
package com.privenex.selfcamerashot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privenex.selfcamerashot.ad.AdHelper;
import com.privenex.selfcamerashot.ad.AdHouse;
import com.privenex.selfcamerashot.ad.AdInfo;
import com.privenex.selfcamerashot.ad.StartappProvider;
import com.privenex.selfcamerashot.camera.Camera2Controller;
import com.privenex.selfcamerashot.camera.ICameraController;
import com.privenex.selfcamerashot.camera.plugins.ICameraViewPlugin;
import com.privenex.selfcamerashot.camera.plugins.IPlugin;
import com.privenex.selfcamerashot.camera.plugins.IPreviewPlugin;
import com.privenex.selfcamerashot.camera.plugins.TextureViewPlugin;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.providers.AdProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One list shared by every recorder, so calls from plugins and listeners interleave in the
     * order they happened.
     */
    private List<String> mCalls = new ArrayList<>();
    private ActivityController<MainActivity> mStart;
    private MainActivity mActivity;
    private AppController mAppController;
    private Camera2Controller mController;
    /**
     * The same recorder is registered twice in setup, yet the expected lists hold one entry per
     * event.
     */
    private IPlugin mPlugin = recorder("plugin", IPlugin.class);
    private ICameraController.Listener mListener = recorder("listener", ICameraController.Listener.class);
    private TextureView mTextureView;
    /**
     * Given to the TextureView in setup so that the view plugin finds a SurfaceTexture to wrap.
     */
    private SurfaceTexture mTexture = new SurfaceTexture(0);

    private <T> T recorder(String name, Class<T> type) {
        // Every call is logged by name, including Object methods such as toString, and null is
        // returned; that works for the void and object-returning methods of these interfaces but
        // would throw NullPointerException for a primitive return type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            mCalls.add(name + "." + method.getName());
            return null;
        }));
    }

    private void addCamera(String id, Float maxZoom) {
        // Each camera gets a 4000 by 3000 active array, the basis of the crop values checked
        // later.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        // A null maxZoom leaves the key unset, so CameraCapabilities keeps 1 and the zoom bar is
        // disabled for that camera.
        if (maxZoom != null) shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    private void idle() {
        // The background looper runs first, so that work it posts to the main looper is then run
        // by the second idle.
        shadowOf(mAppController.getBackgroundThread().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CaptureRequest previewRequest() {
        // Reads the request PreviewPlugin built last, the one it sent as repeating.
        return getField(getField(mActivity, "mPreviewPlugin"), "mPreviewRequest");
    }

    private Set<String> packages(List<AdInfo> ads) {
        Set<String> packages = new HashSet<>();
        for (AdInfo ad : ads) packages.add(ad.getPackageName());
        return packages;
    }

    /**
     * A freshly loaded AdHouse shows whether the click and visit filtering is stored beyond one
     * instance.
     */
    private AdHouse loadedAdHouse() {
        AdHouse adHouse = new AdHouse();
        adHouse.load();
        return adHouse;
    }

    @Before
    public void openFromStart() {
        // Granted up front so that openFirstCamera opens the camera instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addCamera("0", 4f);
        addCamera("1", null);
        // Makes the ads client list, for AdHelper's api key, the provider types named by
        // AdHelper's other keys, all read by reflection.
        AdsClient.serve(getStaticField(AdHelper.class, "API_KEY"), getStaticField(AdHelper.class, "STARTAPP_KEY"),
                getStaticField(AdHelper.class, "ADMOB_KEY"));
        // setup runs create, start and resume, so onCreate's views, controllers and ads are in
        // place.
        mStart = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mStart.get();
        mController = getField(mActivity, "mCameraController");
        mAppController = getField(mActivity, "mAppController");
        // Registered after onCreate but before the open below, so the recorder sees the whole
        // open.
        mController.registerPlugin(mPlugin);
        mController.registerPlugin(mPlugin);
        mController.addListener(mListener);
        mTextureView = mActivity.findViewById(R.id.texture);
        // The test supplies the texture and calls the available callback itself, which runs
        // openFirstCamera at 640 by 480.
        mTextureView.setSurfaceTexture(mTexture);
        mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(mTexture, 640, 480);
        idle();
    }

    @Test
    public void startSetsEverythingGoingAndReleasesIt() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(mActivity.findViewById(R.id.texture).isShown());
        assertTrue(mAppController.getBackgroundThread().isAlive());
        // Destroy reaches AppController.release; the join waits up to five seconds for quitSafely
        // to end the thread.
        mStart.destroy();
        mAppController.getBackgroundThread().join(5000);
        assertFalse(mAppController.getBackgroundThread().isAlive());
    }

    @Test
    public void lifecycleSetsUpAndReleaseClosesAndDropsListeners() {
        // A controller that opens no camera is unavailable both before and after setup, unlike the
        // activity's controller, which has camera 0 open.
        Camera2Controller controller = new Camera2Controller(mActivity);
        assertEquals(1, controller.getState());
        assertFalse(controller.isAvailable());
        controller.setup(new AppController());
        assertEquals(0, controller.getState());
        assertFalse(controller.isAvailable());

        assertTrue(mController.isAvailable());
        // Destroying closes the device and the preview session, and release drops listeners, so
        // the error below reaches no recorder.
        mStart.destroy();
        assertFalse(mController.getCameraWrapper().isOpen());
        assertNull(getField(getField(mActivity, "mPreviewPlugin"), "mSession"));
        mCalls.clear();
        mController.emitError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        assertEquals(Arrays.asList(), mCalls);
    }

    @Test
    public void openedCameraRunsThePreviewInOrder() {
        // "0" comes first in the id list.
        assertEquals("0", mController.getCamId());
        // Each event appears once, though the plugin recorder is registered twice.
        assertEquals(Arrays.asList("plugin.onCameraOpened", "listener.onSetupCameraParams",
                "plugin.onPostSetupCamera", "listener.onPostSetupCamera"), mCalls);
        TextureViewPlugin viewPlugin = getField(mActivity, "mViewPlugin");
        // The view plugin hands back its cached Surface, the same one the preview request targets.
        assertTrue(previewRequest().containsTarget(viewPlugin.getSurface()));
    }

    @Test
    public void zoomBarCropsThePreview() {
        SeekBar zoomBar = mActivity.findViewById(R.id.zoom);
        // Enabled because camera 0 reports max zoom 4, which also sets the bar's max to 30.
        assertTrue(zoomBar.isEnabled());
        // Progress 10 gives ratio 2, which reaches every settings object; on the 4000 by 3000
        // array dx = 4000 × 0.5 / 2 = 1000 and dy = 750, so the crop keeps the centre 2000 by
        // 1500.
        zoomBar.setProgress(10);
        assertEquals(2f, mController.getPictureSettings().getZoomRatio(), 0);
        assertEquals(new Rect(1000, 750, 3000, 2250), previewRequest().get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void switchOpensTheNextCameraAndWrapsRound() {
        // After the click and idle, camera "1" is open and, having no zoom key, disables the bar;
        // a second click wraps round, since (1 + 1) % 2 picks index 0.
        mActivity.findViewById(R.id.switch_camera).performClick();
        idle();
        assertEquals(3, mController.getState());
        assertEquals("1", mController.getCamId());
        assertFalse(mActivity.findViewById(R.id.zoom).isEnabled());
        mActivity.findViewById(R.id.switch_camera).performClick();
        idle();
        assertEquals("0", mController.getCamId());
    }

    @Test
    public void viewSizeReachesThePlugins() {
        mCalls.clear();
        // Size changes reach plugins only, not listeners, and the doubly registered recorder hears
        // each one once.
        mTextureView.getSurfaceTextureListener().onSurfaceTextureSizeChanged(mTexture, 320, 240);
        assertEquals(Arrays.asList("plugin.onViewSizeChanged"), mCalls);
    }

    @Test
    public void settingsChangedReachListenersThenPlugins() {
        mCalls.clear();
        CaptureRequest before = previewRequest();
        // Listeners refill the settings before plugins react, and the preview plugin builds a new
        // request object.
        mController.onSettingsChanged();
        assertEquals(Arrays.asList("listener.onSetupCameraParams", "plugin.onSettingsChanged"), mCalls);
        assertNotSame(before, previewRequest());
    }

    @Test
    public void errorsReachListenersAndDisconnectCloses() {
        mCalls.clear();
        // ERROR_CAMERA_DEVICE is 4, which the activity's listener shows in its toast.
        mController.emitError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        idle();
        assertEquals(Arrays.asList("listener.onCameraError"), mCalls);
        assertEquals("Camera error 4", ShadowToast.getTextOfLatestToast());
        // The disconnect goes through onDisconnected to closeCamera, leaving the wrapper without a
        // device.
        shadowOf(mActivity.getSystemService(CameraManager.class)).triggerDisconnect();
        idle();
        assertFalse(mController.getCameraWrapper().isOpen());
    }

    @Test
    public void closeCameraClosesOtherPluginsFirstAndTrackedOnesLast() {
        // A controller with no camera open still calls onCloseCamera on every plugin.
        Camera2Controller controller = new Camera2Controller(mActivity);
        // Of the two preview recorders, the later one is the one getPreviewPlugin returns, and the
        // earlier one is closed like any other plugin.
        IPlugin[] plugins = {recorder("view", ICameraViewPlugin.class), recorder("earlierPreview", IPreviewPlugin.class),
                recorder("preview", IPreviewPlugin.class), mPlugin};
        for (IPlugin plugin : plugins) controller.registerPlugin(plugin);
        mCalls.clear();
        controller.closeCamera();
        // Expected order: other plugins in registration order, then the returned preview plugin,
        // then the view plugin last although it was registered first.
        assertEquals(Arrays.asList("earlierPreview.onCloseCamera", "plugin.onCloseCamera",
                "preview.onCloseCamera", "view.onCloseCamera"), mCalls);
        assertSame(plugins[2], controller.getPreviewPlugin());
    }

    @Test
    public void adsClientGetsTheStartappProviderAndAsksForAds() {
        // The AdsClient that AdHelper built and loaded.
        AdsClient client = ((AdHelper) getField(mActivity, "mAdHelper")).client();
        assertEquals(1, client.getProviders().size());
        AdProvider provider = client.getProviders().get(0);
        assertTrue(provider instanceof StartappProvider);
        assertEquals(FlavorConstants.ADS_STARTAPP_APP_ID, provider.getParams().get(StartappProvider.PARAM_APP_ID));
        // Ten ads are requested; an empty rather than null placement map shows loadAds ran with no
        // placements, since getPlacements gives null until then.
        assertEquals(10, provider.getRequestedAdsCount());
        assertTrue(client.getPlacements().isEmpty());
        mStart.destroy();
        // The client's release empties its provider list, so this shows that destroy reaches it.
        assertTrue(client.getProviders().isEmpty());
    }

    @Test
    public void houseAdsShownAndClickedFromStart() {
        ViewGroup row = mActivity.findViewById(R.id.ads);
        Set<String> titles = new HashSet<>();
        // Index 1 of getCompoundDrawables is the top drawable, where the activity put the icon.
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView adView = (TextView) row.getChildAt(i);
            titles.add(adView.getText().toString());
            assertNotNull(adView.getCompoundDrawables()[1]);
        }
        // Three different titles, since getAds gives distinct ads.
        assertEquals(3, titles.size());

        // The click starts a store intent whose id query parameter is the ad's package, and the
        // row drops to two views.
        row.getChildAt(0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String pkg = intent.getData().getQueryParameter("id");
        assertEquals("market://details?id=" + pkg, intent.getDataString());
        assertEquals(2, row.getChildCount());
        // 18 asks for every ad; neither this AdHouse nor a freshly loaded one still offers the
        // clicked package.
        assertFalse(packages(((AdHouse) getField(mActivity, "mAdHouse")).getAds(18)).contains(pkg));
        assertFalse(packages(loadedAdHouse().getAds(18)).contains(pkg));
    }

    @Test
    public void installedAndVisitedAppsAreLeftOut() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.privenex.killall";
        // One ad's package is installed and another is marked visited through a separate AdHouse;
        // both are left out, so 16 of the 18 remain.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        new AdHouse().setAdVisited("com.privenex.hibernator", true);

        Set<String> offered = packages(loadedAdHouse().getAds(18));
        assertEquals(16, offered.size());
        assertFalse(offered.contains("com.privenex.killall"));
        assertFalse(offered.contains("com.privenex.hibernator"));
    }

    @Test
    public void getAdsGivesAtMostTheAvailableDistinctAds() {
        AdHouse adHouse = loadedAdHouse();
        assertTrue(adHouse.isLoaded());
        // Asking for 0 gives none, 3 gives three distinct packages, and 100 is capped at the 18
        // available.
        assertTrue(adHouse.getAds(0).isEmpty());
        assertEquals(3, packages(adHouse.getAds(3)).size());
        assertEquals(18, packages(adHouse.getAds(100)).size());
    }
}
