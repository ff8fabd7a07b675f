/*
 * Process-wide singleton that holds the SDK's configuration and shared services. initialize copies
 * the caller's launch options, builds general settings from them, then creates preferences, the
 * resource store, persistent video info and video settings, in that order, since each later step
 * reads what the earlier ones set. Launch options stay in one map that is locked on itself for
 * every read and write, and the typed getters fall back to a default when a key is absent or holds
 * another type. Secure mode combines a global flag, the activity lifecycle provider and the
 * screen-capture local flag, and changing the global flag records a capture trace.
 */
package com.jalvibex.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;

import com.jalvibex.library.crashes.CrashManager;
import com.jalvibex.library.data.JalvibexState;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.events.SystemTracesGenerator;
import com.jalvibex.library.events.manager.EventsManager;
import com.jalvibex.library.privacy.SecureViewsManager;
import com.jalvibex.library.privacy.webview.WebViewHelper;
import com.jalvibex.library.resourcestore.JalvibexPreferences;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.resourcestore.SynchronizedJalvibexPreferences;
import com.jalvibex.library.screencapture.ScreenCapture;
import com.jalvibex.library.serverapi.data.Environment;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.AppBuildConfigHelper;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.SizeCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class JalvibexEnvironment {
    private static final String sLogTag = JalvibexEnvironment.class.getSimpleName();
    private static final boolean sIsVerbose = false;

    public static final int NOT_SET = -1;

    /**
     * Each constant's toString returns its lower-case string rather than the enum name.
     */
    static public enum NoVideoReason {
        SdkDisabled("sdk_disabled"),
        UserDisabled("user_disabled"),
        UnsupportedDevice("unsupported_device"),
        UnsupportedOs("unsupported_os"),
        Unknown("unknown");

        String mStringValue;

        NoVideoReason(String stringValue) {
            mStringValue = stringValue;
        }

        @Override
        public String toString() {
            return mStringValue;
        }
    }

    private static JalvibexEnvironment sInstance;
    private volatile WeakReference<Application> mApplication;

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static synchronized JalvibexEnvironment getInstance() {
        if (sInstance == null) {
            synchronized (JalvibexEnvironment.class) {
                if (sInstance == null) {
                    sInstance = new JalvibexEnvironment();
                }
            }
        }
        return sInstance;
    }

    /**
     * A second call returns without doing anything, and options passed then are ignored. Options
     * are copied before updateGeneralSettings runs because it reads them, and the application
     * reference is set before initializeVideoSettings, which reads it through getApplication.
     */
    public void initialize(Application application, HashMap<String, Object> launchOptions) {
        if (isInitialized()) {
            return;
        }

        if (launchOptions != null) {
            synchronized (mLaunchOptions) {
                mLaunchOptions.putAll(launchOptions);
            }
        }

        mApplication = new WeakReference<>(application);

        updateGeneralSettings();

        mJalvibexPreferences = new SynchronizedJalvibexPreferences(application);
        mResourceStore = new ResourceStore(application, mJalvibexPreferences);

        mCurrentVideoInfo = new PersistentCompositeVideoInfo(mJalvibexPreferences);

        initializeVideoSettings();
        LogWrapper.debug = getBooleanLaunchOption("debug", false);

        // The listener is notified only at the end of the first successful initialization; one set
        // later gets no call.
        if (mListener != null) {
            mListener.onInitialized();
        }
    }

    /**
     * Rebuilds the whole settings object each time, so a changed option shows up only after this
     * runs again. Fixed limits sit next to option-driven flags, and every flag defaults to true
     * when its option is absent or not a Boolean.
     */
    private void updateGeneralSettings() {
        GeneralSettings.Builder builder = new GeneralSettings.Builder()
                .withBundleSendMaxErrors(100)
                .withBundleFormMaxErrors(10)
                .withMaxAppInBackgroundSec(60)
                .withShakeToTrigger(getPrimitiveBoolLaunchOption("ShakeToTrigger", true))
                .withNotificationBarTrigger(getPrimitiveBoolLaunchOption("NotificationBarTrigger", true))
                .withCrashReport(getPrimitiveBoolLaunchOption("CrashReport", true))
                .withUseSdCard(getPrimitiveBoolLaunchOption("UseSdCard", true))
                .withMinLogcatLogLevel(getJalvibexLogLevel("LogLevel", JalvibexLogLevel.Verbose))
                .withMonitorNetwork(getPrimitiveBoolLaunchOption("MonitorNetwork", true));

        mGeneralSettings = builder.build();

    }

    private void initializeVideoSettings() {
        // A missing, non-Integer or non-positive MaxRecordingTime becomes 60; for example 0, or
        // the string "90", both give 60.
        int maxFinalVideoDurationSec = getIntLaunchOption("MaxRecordingTime", 60);
        if (maxFinalVideoDurationSec <= 0) {
            maxFinalVideoDurationSec = 60;
        }

        Boolean isVideoRecordingPossible = true;
        // The OS version is checked before the VideoEnabled option, so an old OS always reports
        // UnsupportedOs. When recording is possible the reason is set to Unknown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setNoVideoReason(NoVideoReason.UnsupportedOs);
            isVideoRecordingPossible = false;
        }  else if (!getBooleanLaunchOption("VideoEnabled", true)) {
            setNoVideoReason(NoVideoReason.SdkDisabled);
            isVideoRecordingPossible = false;
        }  else {
            setNoVideoReason(NoVideoReason.Unknown);
        }

        VideoSettings.Builder builder = new VideoSettings.Builder()
                .withFileExtension("mp4")
                .withFrameRate(30)
                .withKeyFrameFrequency(10)
                .withMaxFragmentDurationSec(10)
                .withMaxFinalVideoDurationSec(maxFinalVideoDurationSec)
                .withMaxPeriodBetweenFramesMs(1000)
                .withCodec(VideoSettings.Codec.H264)
                .withVideoRecordingPossible(isVideoRecordingPossible);

        mVideoSettings = builder.build();

        // The device info provider must already be the final one here, since a provider swapped in
        // after initialize does not change the stored frame size.
        SizeCompat frameSize = mDeviceInfoProvider.getNormalizedDpSize(getApplication());

        mVideoSettings.setFrameSize(frameSize, mDeviceInfoProvider.getVerticalPadding(getApplication()), mDeviceInfoProvider.getHorizontalPadding(getApplication()));
    }

    /**
     * Depends only on preferences and the resource store, which are set part way through
     * initialize.
     */
    public boolean isInitialized() {
        return mResourceStore != null && mJalvibexPreferences != null;
    }

    public WebViewHelper getWebViewHelper() {
        return mWebViewHelper;
    }

    public SystemTracesGenerator getSystemTracesGenerator() {
        return mSystemTracesGenerator;
    }

    public void setSystemTracesGenerator(SystemTracesGenerator systemTracesGenerator) {
        mSystemTracesGenerator = systemTracesGenerator;
    }

    public SecureViewsManager getSecureViewsManager() {
        return mSecureViewsManager;
    }

    public Object getVideoEncodingSyncObject() {
        return mVideoEncodingSyncObject;
    }

    /**
     * Unlike isSecureMode this ignores the screen-capture local flag. Both need an activity
     * lifecycle provider to be set before they are called.
     */
    public boolean isGlobalOrActivitySecureMode() {
        return mIsGlobalSecureMode || mActivityLifecycleInfoProvider.isSecureActivityResumed();
    }

    public boolean isSecureMode() {
        return mIsGlobalSecureMode || mActivityLifecycleInfoProvider.isSecureActivityResumed() || ScreenCapture.getInstance().isLocalSecureMode();
    }

    /**
     * The capture trace is built after the flag changes, so it reports the combined state that
     * results.
     */
    public void setGlobalSecureMode(boolean secureMode) {
        mIsGlobalSecureMode = secureMode;
        generateCaptureEvent();
    }

    public boolean isGlobalSecureMode() {
        return mIsGlobalSecureMode;
    }

    public void generateCaptureEvent() {
        // Records Paused when any secure source is on, otherwise Active, stamped with the current
        // time under the "capture" key.
        TraceEvent captureEvent = new TraceEvent(System.currentTimeMillis()).withValue(isSecureMode() ? EventsManager.Capture.Paused.toString() : EventsManager.Capture.Active.toString());
        mEventsManager.addSystemTrace("capture", captureEvent);
    }

    public ActivityLifecycleInfoProvider getActivityLifecycleInfoProvider() {
        return mActivityLifecycleInfoProvider;
    }

    public void setActivityLifecycleInfoProvider(ActivityLifecycleInfoProvider activityLifecycleInfoProvider) {
        mActivityLifecycleInfoProvider = activityLifecycleInfoProvider;
    }

    /**
     * Null before initialize, or once the application object has been collected, since only a weak
     * reference is held.
     */
    public Application getApplication() {
        return mApplication == null ? null : mApplication.get();
    }

    public ScheduledThreadPoolExecutor getStorageWorker() {
        return mStorageWorker;
    }

    public ScheduledThreadPoolExecutor getTimerWorker() {
        return mTimerWorker;
    }

    public ResourceStore getResourceStore() {
        return mResourceStore;
    }

    public VideoSettings getVideoSettings() {
        return mVideoSettings;
    }

    public JalvibexPreferences getPreferences() {
        return mJalvibexPreferences;
    }

    public DeviceInfoProvider getDeviceInfoProvider() {
        return mDeviceInfoProvider;
    }

    public PersistentCompositeVideoInfo getCurrentVideoInfo() {
        return mCurrentVideoInfo;
    }

    public EventsManager getEventsManager() {
        return mEventsManager;
    }

    public CrashManager getCrashManager() {
        return mCrashManager;
    }

    public GeneralSettings getGeneralSettings() {
        return mGeneralSettings;
    }

    /**
     * A null default is replaced by the primitive default. Example: "ShakeToTrigger" mapped to the
     * string "yes" is not a Boolean, so true is returned.
     */
    public boolean getPrimitiveBoolLaunchOption(String key, boolean defaultValue) {
        Boolean result = getBooleanLaunchOption(key, defaultValue);
        return result == null ? defaultValue : result;
    }

    public JalvibexLogLevel getJalvibexLogLevel(String key, JalvibexLogLevel defaultValue) {
        synchronized (mLaunchOptions) {
            if (mLaunchOptions.containsKey(key) && mLaunchOptions.get(key) instanceof JalvibexLogLevel) {
                defaultValue = (JalvibexLogLevel)mLaunchOptions.get(key);
            }
            return defaultValue;
        }
    }

    public Boolean getBooleanLaunchOption(String key, Boolean defaultValue) {
        synchronized (mLaunchOptions) {
            if (mLaunchOptions.containsKey(key) && mLaunchOptions.get(key) instanceof Boolean) {
                defaultValue = (Boolean) mLaunchOptions.get(key);
            }
            return defaultValue;
        }
    }

    public String getStringLaunchOption(String key, String defaultValue) {
        synchronized (mLaunchOptions) {
            if (mLaunchOptions.containsKey(key) && mLaunchOptions.get(key) instanceof String) {
                defaultValue = (String) mLaunchOptions.get(key);
            }
            return defaultValue;
        }
    }

    public int getIntLaunchOption(String key, int defaultValue) {
        Integer result = getIntegerLaunchOption(key, defaultValue);
        return result == null ? defaultValue : result;
    }

    public Integer getIntegerLaunchOption(String key, Integer defaultValue) {
        synchronized (mLaunchOptions) {
            if (mLaunchOptions.containsKey(key) && mLaunchOptions.get(key) instanceof Integer) {
                defaultValue = (Integer) mLaunchOptions.get(key);
            }
            return defaultValue;
        }
    }

    /*package*/ void setUseSdCardOption(boolean value) {
        synchronized (mLaunchOptions) {
            mLaunchOptions.put("UseSdCard", value);
        }
        updateGeneralSettings();
    }

    /**
     * Builds a fresh snapshot of platform, app, hardware and SDK details on each call. The device
     * id is the app id from preferences, so initialize must have run first. Launch options are
     * copied under the lock, so later changes do not alter this result.
     */
    public Environment getServerApiEnvironment(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        String locale = Locale.getDefault().toString();
        Environment result = new Environment();
        result.platform = new Environment.Platform();
        result.platform.type = "android";
        result.platform.version = String.valueOf(Build.VERSION.SDK_INT);
        result.platform.release_name = Build.VERSION.RELEASE;
        result.platform.disk_free = mDeviceInfoProvider.getInternalStorageFreeSizeMb();
        result.platform.disk_total = mDeviceInfoProvider.getInternalStorageSizeMb();
        result.platform.sd_card_free = mDeviceInfoProvider.getExternalStorageFreeSizeMb();
        result.platform.sd_card_total = mDeviceInfoProvider.getExternalStorageSizeMb();
        result.platform.mem = new Environment.Memory();
        result.platform.mem.system_total = mDeviceInfoProvider.getTotalMemoryMb(context);
        result.platform.mem.system_free = mDeviceInfoProvider.getFreeMemoryMb(context);
        result.platform.mem.app_total = mDeviceInfoProvider.getPerAppMemoryMb(context);
        result.platform.locale = locale;
        result.app = new Environment.App();
        result.app.package_id = context.getApplicationContext().getPackageName();
        result.app.version = mDeviceInfoProvider.getAppVersion(context);
        result.app.build = String.valueOf(mDeviceInfoProvider.getAppBuild(context));
        result.app.installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        result.app.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        result.app.debugger_attached = Debug.isDebuggerConnected();
        result.app.debug = AppBuildConfigHelper.debug(context);
        result.app.locale = locale;
        result.hardware = new Environment.Hardware();
        result.hardware.model = Build.MODEL;
        result.hardware.manufacturer = Build.MANUFACTURER;
        result.hardware.battery = mDeviceInfoProvider.getBatteryLevel(context);
        result.hardware.charging = mDeviceInfoProvider.isCharging(context);
        result.hardware.carrier = mDeviceInfoProvider.getCarrier(context);
        result.hardware.wifi = mDeviceInfoProvider.getWifiSsid(context);
        result.hardware.device_id = getPreferences().getAppId();
        result.hardware.screen = new Environment.Screen();
        result.hardware.screen.width = mDeviceInfoProvider.getDpSize(context).getWidth();
        result.hardware.screen.height = mDeviceInfoProvider.getDpSize(context).getHeight();
        result.hardware.screen.scale = mDeviceInfoProvider.getNormalizedDisplayDensity(context);
        result.hardware.screen.density = displayMetrics.density;
        result.hardware.screen.density_dpi = displayMetrics.densityDpi;
        result.hardware.screen.xdpi = displayMetrics.xdpi;
        result.hardware.screen.ydpi = displayMetrics.ydpi;
        result.hardware.screen.density_dpi_name =  DeviceInfoProvider.getDpiName(displayMetrics);
        result.hardware.screen.scaled_density = displayMetrics.scaledDensity;
        result.hardware.name = mDeviceInfoProvider.getDeviceName(context);
        result.sdk = new Environment.Sdk();
        result.sdk.version = "1.5.0";
        result.sdk.build = "269a881";
        synchronized (mLaunchOptions) {
            result.sdk.options = new HashMap<String, Object>(mLaunchOptions);
        }

        return result;
    }

    /**
     * Produces a name-based UUID from "token|version|build", so the same token, app version and
     * build always give the same value. The bytes come from the platform's default charset.
     */
    public void generateBuildUUID(String token){
        String jalvibexHighlyUniqueProjectApplicationBuild =  token + "|" + mDeviceInfoProvider.getAppVersion(getApplication()) + "|" +
                mDeviceInfoProvider.getAppBuild(getApplication());
        buildUUID = UUID.nameUUIDFromBytes(jalvibexHighlyUniqueProjectApplicationBuild.getBytes()).toString();
    }

    public void setBuildUUID(String uuid){
        buildUUID = uuid;
    }

    public String getBuildUUID(){
        return buildUUID;
    }

    public void setNoVideoReason(NoVideoReason noVideoReason) {
        mNoVideoReason = noVideoReason;
    }

    public NoVideoReason getNoVideoReason() {
        return mNoVideoReason;
    }

    public boolean needToRequestExternalStoragePermission() {
        // True only when SD card use is enabled and the write permission is still missing.
        return getGeneralSettings().isUseSdCard() && !RequestPermissionsActivity.isPermissionGranted(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Returns null unless the HaveScreenshot preference is set. The in-memory last frame is
     * preferred over the stored file, and a warning is logged when neither exists.
     */
    public Bitmap getInitialScreenshot() {
        Bitmap result = null;
        if (getPreferences().getHaveScreenshot()) {
            result = ScreenCapture.getInstance().getLastFrame();
            if (result == null) {
                result = getResourceStore().getInitialScreenshot();
                if (result == null) {
                    LogWrapper.warn(sLogTag, "Screenshot file does not exist and HaveScreenshot preference is true", Scope.Generation);
                }
            }
        }
        return result;
    }

    /**
     * Preferences are always updated, but the file copy is written only when storage permission
     * has been granted.
     */
    public void setEmail(String email) {
        getPreferences().putLastEmail(email);
        AppInfoFileHandler.updateEmailInFile(this, email);
    }

    public String getEmail() {
        return getPreferences().getLastEmail();
    }

    public interface Listener {
        void onInitialized();
    }

    private JalvibexEnvironment() {
    }

    void setListener(Listener listener){
        mListener = listener;
    }

    void setDeviceInfoProvider(DeviceInfoProvider deviceInfoProvider) {
        mDeviceInfoProvider = deviceInfoProvider;
    }

    /**
     * Also serves as the lock for every launch option read and write.
     */
    private final HashMap<String, Object> mLaunchOptions = new HashMap<>();
    private final Object mVideoEncodingSyncObject = new Object();

    private volatile String buildUUID = null;

    private volatile PersistentCompositeVideoInfo mCurrentVideoInfo;
    private volatile GeneralSettings mGeneralSettings;
    private volatile ResourceStore mResourceStore;
    private volatile VideoSettings mVideoSettings;
    private volatile JalvibexPreferences mJalvibexPreferences;
    /**
     * A default instance, replaceable through setDeviceInfoProvider; the replacement should come
     * before initialize so video settings use it.
     */
    private volatile DeviceInfoProvider mDeviceInfoProvider = new DeviceInfoProvider();
    private volatile ActivityLifecycleInfoProvider mActivityLifecycleInfoProvider;
    private volatile NoVideoReason mNoVideoReason;

    public final JalvibexState State = new JalvibexState();

    private final EventsManager mEventsManager = new EventsManager();
    private final CrashManager mCrashManager = new CrashManager();
    /**
     * Each worker has a single thread, so tasks given to one worker run one after another.
     */
    private final ScheduledThreadPoolExecutor mStorageWorker = new ScheduledThreadPoolExecutor(1);
    private final ScheduledThreadPoolExecutor mTimerWorker = new ScheduledThreadPoolExecutor(1);
    /**
     * Receives the same State object this class exposes, so both work on one shared state.
     */
    private final SecureViewsManager mSecureViewsManager = new SecureViewsManager(State);
    private final WebViewHelper mWebViewHelper = new WebViewHelper();

    private volatile boolean mIsGlobalSecureMode;
    private Listener mListener;
    private SystemTracesGenerator mSystemTracesGenerator;
}
