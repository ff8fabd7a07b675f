/*
 * Wraps one private SharedPreferences file in a process-wide singleton. It stores login state,
 * tokens, stored credentials and user interface or video settings. initializeInstance must run
 * once before any getInstance call. Each setter writes with apply(), which updates the in-memory
 * values at once and writes to disk in the background. Each getter returns a fixed default when
 * the key was never written.
 */
package com.branera.branera.providers;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesManager {

    /**
     * Created by initializeInstance and never replaced, so the context from the first call is the
     * one that stays.
     */
    private static PreferencesManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        this.context = context;
        // Every key below is read from and written to this single private file.
        this.preferences = context.getSharedPreferences("LINUX_ACADEMY_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Later calls do nothing once an instance exists, even if they pass a different context.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
    }

    /**
     * Throws instead of creating the instance lazily, because no context is available here.
     */
    public static synchronized PreferencesManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(PreferencesManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public boolean isUserLoggedIn() {
        // Defaults to false, so a fresh install counts as logged out.
        return this.preferences.getBoolean("LA_PREF_KEY_USER_LOGGED", false);
    }

    public void setUserLoggedIn(boolean userLoggedIn) {
        this.preferences.edit().putBoolean("LA_PREF_KEY_USER_LOGGED", userLoggedIn).apply();
    }

    public long getLastLogInTime() {
        // Returns 0 when no login time has been stored.
        return this.preferences.getLong("LA_PREF_KEY_USER_LAST_LOG", 0);
    }

    public void setLastLogInTime(long lastLogInTime) {
        this.preferences.edit().putLong("LA_PREF_KEY_USER_LAST_LOG", lastLogInTime).apply();
    }

    public boolean isDeviceRegistered() {
        return this.preferences.getBoolean("LA_PREF_KEY_DEVICE_REGISTERED_NEW", false);
    }

    public void setDeviceRegistered(boolean userRegistered) {
        this.preferences.edit().putBoolean("LA_PREF_KEY_DEVICE_REGISTERED_NEW", userRegistered).apply();
    }

    public String getUserToken() {
        // Returns null when no token is stored; presenters pass this value straight into their
        // REST calls.
        return this.preferences.getString("LA_PREF_KEY_USER_TOKEN", null);
    }

    public void setUserToken(String userToken) {
        this.preferences.edit().putString("LA_PREF_KEY_USER_TOKEN", userToken).apply();
    }

    public String getUserRefreshToken() {
        // Returns null until a refresh token has been saved.
        return this.preferences.getString("LA_PREF_KEY_USER_REFRESH_TOKEN", null);
    }

    public void setUserRefreshToken(String userRefreshToken) {
        this.preferences.edit().putString("LA_PREF_KEY_USER_REFRESH_TOKEN", userRefreshToken).apply();
    }

    public String getUserPassword() {
        return this.preferences.getString("LA_PREF_KEY_USER_PASSWORD", null);
    }

    public void setUserPassword(String userPassword) {
        this.preferences.edit().putString("LA_PREF_KEY_USER_PASSWORD", userPassword).apply();
    }

    public String getDeviceUserName() {
        return this.preferences.getString("LA_PREF_KEY_DEVICE_USER_NAME", null);
    }

    public void setDeviceUserName(String deviceUserName) {
        this.preferences.edit().putString("LA_PREF_KEY_DEVICE_USER_NAME", deviceUserName).apply();
    }

    public boolean isAskStorage() {
        // Defaults to true when the key was never written.
        return this.preferences.getBoolean("LA_PREF_KEY_DONT_ASK_STORAGE", true);
    }

    public void setAskStorage(boolean askStorage) {
        this.preferences.edit().putBoolean("LA_PREF_KEY_DONT_ASK_STORAGE", askStorage).apply();
    }

    public String getVideoStorage() {
        // Defaults to the internal storage value when no choice has been saved.
        return this.preferences.getString("LA_PREF_KEY_VIDEO_STORAGE", "LA_PREF_VIDEO_STORAGE_INTERNAL");
    }

    public void setVideoStorage(String videoStorage) {
        this.preferences.edit().putString("LA_PREF_KEY_VIDEO_STORAGE", videoStorage).apply();
    }

    public boolean getPermissionAlreadyAsked() {
        return this.preferences.getBoolean("KEY_PERMISSION_ALREADY_ASKED", false);
    }

    public void setPermissionAlreadyAsked(boolean alreadyAsked) {
        this.preferences.edit().putBoolean("KEY_PERMISSION_ALREADY_ASKED", alreadyAsked).apply();
    }

    public String getVideoPlaybackSpeed() {
        // Stored as text in the form used by the default, x1.0.
        return this.preferences.getString("LA_PREF_KEY_VIDEO_PLAYBACK_SPEED", "x1.0");
    }

    public void setVideoPlaybackSpeed(String playbackSpeed) {
        this.preferences.edit().putString("LA_PREF_KEY_VIDEO_PLAYBACK_SPEED", playbackSpeed).apply();
    }

    public long getLastInternetConnection() {
        // Returns 0 when no connection time has been recorded.
        return this.preferences.getLong("LA_PREF_KEY_LAST_INTERNET_CONNECTION", 0);
    }

    public void setLastInternetConnection(long lastInternetConnection) {
        this.preferences.edit().putLong("LA_PREF_KEY_LAST_INTERNET_CONNECTION", lastInternetConnection).apply();
    }

    public boolean getAutoScrollToFirstUnwatchedVideo() {
        return preferences.getBoolean("KEY_AUTO_SCROLL_FIRST_UNWATCHED_VIDEO", false);
    }

    public void setAutoScrollToFirstUnwatchedVideo(boolean autoScrollToFirstUnwatchedVideo) {
        preferences.edit().putBoolean("KEY_AUTO_SCROLL_FIRST_UNWATCHED_VIDEO", autoScrollToFirstUnwatchedVideo).apply();
    }

    public boolean getBeAwesomeAndUnique() {
        return preferences.getBoolean("KEY_BE_AWESOME_AND_UNIQUE", false);
    }

    public void setBeAwesomeAndUnique(boolean beAwesomeAndUnique) {
        preferences.edit().putBoolean("KEY_BE_AWESOME_AND_UNIQUE", beAwesomeAndUnique).apply();
    }

    public boolean getEnableSwipeChangeTabs() {
        return preferences.getBoolean("KEY_ENABLE_SWIPE_CHANGE_TAB", false);
    }

    public void setEnableSwipeChangeTabs(boolean enableSwipeChangeTabs) {
        preferences.edit().putBoolean("KEY_ENABLE_SWIPE_CHANGE_TAB", enableSwipeChangeTabs).apply();
    }

    public boolean getAutoDeleteVideoAfterFinishing() {
        return preferences.getBoolean("KEY_AUTO_DELETE_VIDEO_AFTER_FINISHING", false);
    }

    public void setAutoDeleteVideoAfterFinishing(boolean autoDeleteVideoAfterFinishing) {
        preferences.edit().putBoolean("KEY_AUTO_DELETE_VIDEO_AFTER_FINISHING", autoDeleteVideoAfterFinishing).apply();
    }

    public boolean hasShownTooltipSwipeVideosToDelete() {
        return preferences.getBoolean("KEY_HAS_SHOWN_TOOLTIP_DELETE_VIDEOS", false);
    }

    public void setHasShownTooltipSwipeVideosToDelete(boolean shownTooltipSwipeVideosToDelete) {
        preferences.edit().putBoolean("KEY_HAS_SHOWN_TOOLTIP_DELETE_VIDEOS", shownTooltipSwipeVideosToDelete).apply();
    }

    public String getLastKnownUserEmail() {
        // Returns an empty string, not null, when nothing has been stored; the same holds for the
        // stored user name below.
        return preferences.getString("KEY_LAST_KNOWN_USER_EMAIL", "");
    }

    public void setLastKnownUserEmail(String email) {
        preferences.edit().putString("KEY_LAST_KNOWN_USER_EMAIL", email).apply();
    }

    public String getLastKnownUserName() {
        return preferences.getString("KEY_LAST_KNOWN_USER_NAME", "");
    }

    public void setLastKnownUserName(String name) {
        preferences.edit().putString("KEY_LAST_KNOWN_USER_NAME", name).apply();
    }
}
