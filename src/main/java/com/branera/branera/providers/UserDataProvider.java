/*
 * Process-wide holder of the device identity values: an installation id, the device model name,
 * and a secret built from the id. init must run before getInstance, which otherwise throws.
 */
package com.branera.branera.providers;

import android.content.Context;
import android.os.Build;

import com.branera.branera.utils.InstallationUUID;

public final class UserDataProvider {
    private static UserDataProvider instance;

    private final Context context;

    private UserDataProvider(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UserDataProvider(context);
        }
    }

    public static UserDataProvider getInstance() {
        if (instance == null) {
            // No lazy creation, because a context is needed to read the installation id.
            throw new IllegalStateException();
        }
        return instance;
    }

    public String getDeviceId() {
        return InstallationUUID.id(context);
    }

    public String getUserName() {
        String clientName = Build.MODEL;
        if (clientName == null) {
            // Fixed fallback name for when Build.MODEL is null.
            clientName = "BraneRa@Android";
        }
        return clientName;
    }

    public String getClientSecret() {
        // The id is followed by its own reverse, and then whitespace is removed. For example, the
        // id "ab c" gives "ab cc ba", which becomes "abccba".
        String clientSecret = getDeviceId() + new StringBuffer(getDeviceId()).reverse().toString();
        return clientSecret.replaceAll("\\s", "");
    }

}
