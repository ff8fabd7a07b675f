package com.jalvibex.library;

import android.app.Activity;

/**
 * Activity state source; JalvibexEnvironment reads isSecureActivityResumed when deciding secure
 * mode.
 */
public interface ActivityLifecycleInfoProvider {
    int getStartedActivitiesCount();
    int getLastActivityRotationAnimationType();
    boolean areSendBundleActivitiesStarted();
    boolean hasResumedActivities();
    boolean isSecureActivityResumed();
    boolean isInMultiWindowMode();

    <T extends Activity> boolean isActivityStarted(Class<T> cls);
}
