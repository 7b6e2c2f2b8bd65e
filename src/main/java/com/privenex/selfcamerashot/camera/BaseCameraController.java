/*
 * Base camera controller that holds listeners, plugins, three CameraSettings objects and an
 * integer state. openCamera is empty at this level and the camera-id methods return defaults.
 * setup() must run first: it stores the AppController weakly and creates a handler on its
 * background looper and one on the main looper. isAvailable() gates zoom, switching and view-size
 * changes on setup, an open camera and a live AppController. setupCamera() notifies plugins that
 * the camera opened, lets listeners fill the settings, then runs post-setup hooks on plugins and
 * then on listeners. closeCamera() and release() tear this down in reverse.
 */
package com.privenex.selfcamerashot.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privenex.selfcamerashot.AppController;
import com.privenex.selfcamerashot.camera.plugins.ICameraViewPlugin;
import com.privenex.selfcamerashot.camera.plugins.IPlugin;
import com.privenex.selfcamerashot.camera.plugins.IPreviewPlugin;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;

public class BaseCameraController implements ICameraController {
    protected String mCamId;
    private static final String TAG = BaseCameraController.class.getSimpleName();
    protected WeakReference<AppController> mAppControllerPtr;
    protected Handler mUiHandler;

    protected CameraCapabilities mCamCapabilities;

    /**
     * Filled through addUnique, so registering the same listener twice does not make it fire
     * twice.
     */
    protected WeakArrayList<Listener> mListeners;
    protected Context mContext;

    protected CameraSettings mPreviewSettings;
    protected CameraSettings mPictureSettings;
    protected CameraSettings mRecordSettings;

    /**
     * isAvailable() calls isOpen() on this once setup is done, so a null wrapper there throws.
     */
    protected ICameraWrapper mCamera;

    protected Handler mBackgroundHandler;

    protected boolean mIsSetup;

    protected boolean mIsCameraSetup;
    // true once the camera settings have been set up, reset when the camera is closed
    public boolean isCameraSetup() { return mIsCameraSetup;}

    /**
     * Defaults at this level: not front-facing, no next id, no cameras. switchCamera passes
     * getNextCamId() to openCamera, so with these defaults it passes null.
     */
    public boolean isFrontCamera() {return  false;}
    public String getNextCamId() {return null;}
    public int getCameraCount() {return 0;}
    public String getFirstCamId() {return null;}

    /**
     * The ratio goes to both picture and preview settings so capture matches what is previewed,
     * and then the preview is refreshed. When zoom is unsupported or the controller is
     * unavailable, the call does nothing. Any exception, including one from a missing preview
     * plugin, is only logged.
     */
    @Override
    public void setZoomRatio(float ratio){
        if(isAvailable()) {
            try {
                if(mCamCapabilities.supports(CameraCapabilities.Feature.ZOOM)) {
                    mPictureSettings.setZoomRatio(ratio);
                    mPreviewSettings.setZoomRatio(ratio);
                    mPreviewPlugin.updatePreview();
                }
            }catch (Exception e){
                LogHelper.logx(e);
            }
        }
    }

    protected WeakArrayList<IPlugin> mPlugins;

    // Plugins
    protected IPreviewPlugin mPreviewPlugin;
    protected ICameraViewPlugin mCameraViewPlugin;

    /**
     * Starts at 1. setup() sets it to 0 and switchCamera() to 3, always through the synchronized
     * updateState.
     */
    protected int mState = 1;


    public BaseCameraController(Context context){
        mContext = context;

        init();
    }

    private void init(){

        mIsSetup = false;
        mListeners = new WeakArrayList<Listener>();
        mPlugins = new WeakArrayList<IPlugin>();

    }

    /**
     * Guarded by mIsSetup, so repeated calls are ignored until release(). The AppController must
     * be stored before startBackgroundThread(), which reads it to get the background looper.
     */
    @Override
    public synchronized void setup(AppController appController){
        if(!mIsSetup) {
            updateState(0);
            mAppControllerPtr = new WeakReference(appController);

            startBackgroundThread();
            mUiHandler = new Handler(Looper.getMainLooper());

            mIsSetup = true;

        }

    }

    @Override
    public void addListener(Listener listener){
        mListeners.addUnique(listener);
    }

    @Override
    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }

    @Override
    public CameraCapabilities getCameraCapabilities() {
        return mCamCapabilities;
    }

    /**
     * The camera is closed while the background handler still exists, and only then are the
     * handlers cleared. Listeners are cleared too, so after a later setup() they must be added
     * again.
     */
    @Override
    public synchronized void release(){
        if(mIsSetup) {

            closeCamera();
            stopBackgroundThread();
            mListeners.clear();
            mUiHandler.removeCallbacksAndMessages(null);
            mIsSetup = false;
        }
    }

    @Override
    public synchronized int getState(){
        return mState;
    }

    @Override
    public synchronized void openCamera(String camId){

    }

    /**
     * Ordinary plugins are closed first, then the preview plugin, then the camera view plugin, and
     * the wrapper last. An exception at any step is logged and skips the remaining steps,
     * including clearing mIsCameraSetup.
     */
    @Override
    public synchronized void closeCamera() {
        try{
            for(IPlugin plugin: mPlugins){
                if(plugin != mPreviewPlugin && plugin != mCameraViewPlugin)
                    plugin.onCloseCamera();
            }

            mPreviewPlugin.onCloseCamera();
            mCameraViewPlugin.onCloseCamera();

            if (null != mCamera) {
                mCamera.close();
            }
            mIsCameraSetup = false;
        }catch (Exception e){LogHelper.logx(e); }
    }


    /**
     * The next id is read before closeCamera() runs, while the current camera is still set.
     */
    @Override
    public void switchCamera() {
        if(isAvailable()) {
            try {
                updateState(3);

                String nextCamId = getNextCamId();
                closeCamera();
                openCamera(nextCamId);
            }catch(Exception e){ e.printStackTrace();}
        }
    }

    @Override
    public ICameraWrapper getCameraWrapper(){
        return mCamera;
    }

    @Override
    public void emitError(int error){
        // Each listener receives the same error code, in registration order.
        for(Listener listener: mListeners){
            listener.onCameraError(error);
        }
    }

    @Override
    public void onViewSizeChanged(int width, int height){
        if(isAvailable()) {
            for (IPlugin plugin : mPlugins) {
                plugin.onViewSizeChanged(width, height);
            }
        }
    }

    @Override
    public CameraCapabilities getCamCapabilities() {
        return mCamCapabilities;
    }

    @Override
    public CameraSettings getPreviewSettings() {
        return mPreviewSettings;
    }

    @Override
    public CameraSettings getPictureSettings() {
        return mPictureSettings;
    }

    @Override
    public CameraSettings getRecordSettings(){
        return mRecordSettings;
    }

    /**
     * Returns the preview settings, the same object as getPreviewSettings().
     */
    @Override
    public CameraSettings getSettings() {
        return mPreviewSettings;
    }

    @Override
    public String getCamId() {
        return mCamId;
    }


    /**
     * Synchronized together with getState() and checkState(), so a state written on one thread is
     * seen by the others.
     */
    protected synchronized void  updateState(int state){
        LogHelper.log(TAG, "updateState "+state);
        mState = state;
    }

    protected synchronized boolean checkState(int state){
        return mState == state;
    }

    /**
     * The else-if means a plugin implementing both interfaces is recorded only as the preview
     * plugin. A later preview or view plugin replaces the stored reference, but the earlier one
     * stays in mPlugins.
     */
    @Override
    public void registerPlugin(IPlugin plugin) {
        mPlugins.addUnique(plugin);
        // declare the preview plugin
        if(plugin instanceof IPreviewPlugin)
            mPreviewPlugin = (IPreviewPlugin) plugin;
        // declare the camera view plugin
        else if(plugin instanceof ICameraViewPlugin ){
            mCameraViewPlugin = (ICameraViewPlugin) plugin;
        }
    }

    /**
     * Every listener receives a new array ordered preview, picture, record. The flag is set even
     * when there are no listeners.
     */
    @Override
    public void setupCameraSettings() {
        for(Listener listener: mListeners){
            listener.onSetupCameraParams(
                    new CameraSettings[]{ mPreviewSettings, mPictureSettings, mRecordSettings }
            );
        }

        mIsCameraSetup = true;
    }

    /**
     * Settings are rebuilt through the listeners before plugins are told, so plugins see the
     * updated values.
     */
    @Override
    public void onSettingsChanged() {
        try {
            setupCameraSettings();
            for(IPlugin plugin : mPlugins){
                plugin.onSettingsChanged();
            }
        }catch(Exception e){LogHelper.logx(e);}
    }

    @Override
    public IPreviewPlugin getPreviewPlugin() {
        return mPreviewPlugin;
    }

    /**
     * The checks run in order, so mCamera is dereferenced only after setup, and the weak
     * AppController is checked last.
     */
    @Override
    public boolean isAvailable() {
        if(!mIsSetup) {
            LogHelper.log("Camera controller not setup");
            return false;
        }
        else if(!mCamera.isOpen()) {
            LogHelper.log("Camera not open");
            return false;
        }
        else if(mAppControllerPtr.get() == null) {
            LogHelper.log("AppController not available");
            return false;
        }

        else
            return true;
    }

    /**
     * Throws if the AppController has already been collected, because get() then returns null.
     */
    private void startBackgroundThread() {
        mBackgroundHandler = new Handler(mAppControllerPtr.get().getBackgroundThread().getLooper());
    }

    private void stopBackgroundThread() {
        mBackgroundHandler.removeCallbacksAndMessages(null);
        mBackgroundHandler = null;
    }


    /**
     * Plugins learn the camera is open before the settings are set up, and the post-setup hooks
     * run only after mIsCameraSetup is true. An exception at any stage is logged and skips the
     * later stages.
     */
    protected void setupCamera(){
        try {


            for(IPlugin plugin:mPlugins){
                plugin.onCameraOpened();
            }


            setupCameraSettings();

            for(IPlugin plugin:mPlugins){
                plugin.onPostSetupCamera();
            }
            for(Listener listener: mListeners){
                listener.onPostSetupCamera();
            }

        }catch(Exception e){ LogHelper.logx(e); }
    }

}
