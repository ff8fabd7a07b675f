/*
 * Stores the SDK's persistent values (counters, flags, app id, device identity, server session,
 * generation and video info) under fixed string keys through BasePreferences' typed put and get
 * calls. Objects are written with putJsonConvertible or putJsonConvertibles and read back by
 * handing the stored string to each type's own parser, so what a getter returns for an absent
 * value depends on that parser. Only the last-email key is not a constant: it is read from a
 * string resource through the application context kept at construction.
 */
package com.jalvibex.library.resourcestore;

import android.content.Context;

import com.jalvibex.library.R;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.DeviceIdentity;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keys use both the "jalviBex:" and "jalvibex:" prefixes. These are distinct keys, so changing either
 * prefix orphans values already stored.
 */
public class JalvibexPreferences extends BasePreferences {

    private static final String KEY_GENERATION_INFOS_TO_SEND = "jalviBex:generationsToSend";
    private static final String KEY_IS_SEND_BUNDLE_DIALOG_SHOWN = "jalviBex:isSendBundleDialogShown";
    private static final String KEY_GO_TO_BACKGROUND_TIMESTAMP = "jalviBex:goToBackgroundTimestamp";
    private static final String KEY_CURRENT_GENERATION = "jalviBex:currentGeneration";
    private static final String KEY_SERVER_SESSION = "jalviBex:session";
    private static final String KEY_CURRENT_VIDEO_INFO = "jalviBex:currentVideoInfo";
    private static final String KEY_APP_ID = "jalviBex:appId";

    private static final String KEY_TOUCH_COUNTER = "jalvibex:touchCounter";
    private static final String KEY_INTERNAL_GENERATION_LOG_FILES_COUNT = "jalvibex:internalGenerationLogFilesCount";
    private static final String KEY_DEVICE_IDENTITY = "jalvibex:deviceIdentity";
    private static final String KEY_SCREENSHOT_ORIENTATION = "jalvibex:screenshotOrientation";
    private static final String KEY_HAVE_SCREENSHOT = "jalvibex:haveScreenshot";

    private Context mApplicationContext;

    public JalvibexPreferences(Context context) {
        super(context);
        // The application context is kept instead of the passed one, so a short-lived context such
        // as an Activity is not held for the life of this object.
        mApplicationContext = context.getApplicationContext();
    }

    public int getTouchCounter() {
        return getInt(KEY_TOUCH_COUNTER);
    }

    /**
     * Writes the same key that getTouchCounter reads, despite the different name.
     */
    public void putKeyTouchCounter(int keyTouchCounter) {
        putInt(KEY_TOUCH_COUNTER, keyTouchCounter);
    }

    public int getScreenshotOrientation() {
        return getInt(KEY_SCREENSHOT_ORIENTATION);
    }

    public void putScreenshotOrientation(int screenshotOrientation) {
        putInt(KEY_SCREENSHOT_ORIENTATION, screenshotOrientation);
    }

    public boolean getHaveScreenshot() {
        // False until a value has been stored.
        return getBoolean(KEY_HAVE_SCREENSHOT, false);
    }

    public void putHaveScreenshot(boolean haveScreenshot) {
        putBoolean(KEY_HAVE_SCREENSHOT, haveScreenshot);
    }

    public int getInternalGenerationLogFilesCount() {
        return getInt(KEY_INTERNAL_GENERATION_LOG_FILES_COUNT);
    }

    public void putInternalGenerationLogFilesCount(int count) {
        putInt(KEY_INTERNAL_GENERATION_LOG_FILES_COUNT, count);
    }

    public DeviceIdentity getDeviceIdentity() {
        String deviceIdentityJson = getString(KEY_DEVICE_IDENTITY);

        return DeviceIdentity.fromJsonString(deviceIdentityJson);
    }

    public void putDeviceIdentity(DeviceIdentity deviceIdentity) {
        this.putJsonConvertible(KEY_DEVICE_IDENTITY, deviceIdentity);
    }

    public String getAppId() {
        return getString(KEY_APP_ID);
    }

    public void putAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public void putLastEmail(String email) {
        // The key is resolved from the resource on every call. Both email methods use the same
        // resource, so a put and a get always address the same key.
        putString(mApplicationContext.getString(R.string.jalvibex_reporter_email_key), email);
    }

    public String getLastEmail() {
        return getString(mApplicationContext.getString(R.string.jalvibex_reporter_email_key));
    }

    public void putIsSendBundleDialogShown(boolean isShown) {
        putBoolean(KEY_IS_SEND_BUNDLE_DIALOG_SHOWN, isShown);
    }

    public boolean getIsSendBundleDialogShown(boolean defaultValue) {
        // The caller supplies the fallback for when the flag has never been stored.
        return getBoolean(KEY_IS_SEND_BUNDLE_DIALOG_SHOWN, defaultValue);
    }

    public void putGoToBackgroundTimestamp(long goToBackgroundTimestamp) {
        putLong(KEY_GO_TO_BACKGROUND_TIMESTAMP, goToBackgroundTimestamp);
    }

    public void removeGoToBackgroundTimestamp() {
        // Clears the timestamp, so the getter below goes back to its no-value result instead of a
        // stale time.
        remove(KEY_GO_TO_BACKGROUND_TIMESTAMP);
    }

    public Long getGoToBackgroundTimestamp() {
        // A boxed Long, unlike the other numeric getters, so a missing or removed timestamp can
        // come back as null rather than as a number.
        return getNullableLong(KEY_GO_TO_BACKGROUND_TIMESTAMP);
    }

    public void putGenerationInfosToSend(ArrayList<GenerationInfo> generationInfos) {
        this.putJsonConvertibles(KEY_GENERATION_INFOS_TO_SEND, generationInfos);
    }

    public ArrayList<GenerationInfo> getGenerationInfosToSend() {
        String generationInfosJsonString = getString(KEY_GENERATION_INFOS_TO_SEND);
        GenerationInfo[] generationInfos = GenerationInfo.fromJsonStringToArray(generationInfosJsonString);
        // A failed or empty parse gives null, not an empty list. Otherwise the array is copied
        // into a new ArrayList, because Arrays.asList returns a fixed-size view and callers get a
        // list they can grow.
        return generationInfos == null ? null : new ArrayList<GenerationInfo>(Arrays.asList(generationInfos));
    }

    public void putCurrentGeneration(int currentGeneration) {
        putInt(KEY_CURRENT_GENERATION, currentGeneration);
    }

    public int getCurrentGeneration() {
        return getInt(KEY_CURRENT_GENERATION);
    }

    public void putServerSession(CreateSessionResponse response) {
        putJsonConvertible(KEY_SERVER_SESSION, response);
    }

    public CreateSessionResponse getServerSession() {
        String jString = getString(KEY_SERVER_SESSION);
        return CreateSessionResponse.fromJsonString(jString);
    }

    public void putCurrentVideoInfo(CompositeVideoInfo videoInfo) {
        putJsonConvertible(KEY_CURRENT_VIDEO_INFO, videoInfo);
    }

    public CompositeVideoInfo getCurrentVideoInfo() {
        String jString = getString(KEY_CURRENT_VIDEO_INFO);
        return CompositeVideoInfo.fromJsonString(jString);
    }
}
