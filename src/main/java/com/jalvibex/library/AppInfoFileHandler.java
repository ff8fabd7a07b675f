/*
 * Keeps a per-install app id, and an optional e-mail, in preferences and mirrored in a JSON file
 * whose path the resource store supplies, so the id can be recovered after preferences are lost.
 * First-run handling either reads the id and e-mail back from that file or makes a new random UUID
 * and writes it out. A saved device identity lets a later launch tell a backup restore apart: a
 * mismatch means the preferences came from another device, and handleRestoredFromBackup then
 * clears the id and reruns the first-run path. Every file error is logged and swallowed.
 */
package com.jalvibex.library;

import com.jalvibex.library.data.AppInfo;
import com.jalvibex.library.data.DeviceIdentity;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.resourcestore.JalvibexPreferences;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.ObjectUtils;
import com.jalvibex.library.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class AppInfoFileHandler {
    private static final String sLogTag = AppInfoFileHandler.class.getSimpleName();
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * True only when an app id exists, a device identity was saved and it differs from the current
     * one. An install that has an id but no saved identity gets the current identity stored and
     * returns false, so later launches have something to compare.
     */
    public static boolean isRestoredFromBackup(JalvibexEnvironment environment) {
        boolean result = false;
        if (!isFirstRun(environment.getPreferences())) {
            DeviceIdentity savedDeviceIdentity = environment.getPreferences().getDeviceIdentity();
            if (savedDeviceIdentity == null) {
                updateDeviceIdentityInPreferences(environment);
            } else {
                DeviceIdentity currentDeviceIdentity = environment.getDeviceInfoProvider()
                        .getDeviceIdentity(environment.getApplication());
                if (!ObjectUtils.equals(currentDeviceIdentity, savedDeviceIdentity)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The app id must be cleared first, because handleFirstRun returns at once while an id is
     * present.
     */
    public static void handleRestoredFromBackup(JalvibexEnvironment environment) {
        environment.getPreferences().putAppId(null);
        handleFirstRun(environment);
    }

    public static boolean isFirstRun(JalvibexPreferences preferences) {
        return preferences.getAppId() == null;
    }

    /**
     * With no file path or no storage permission the new id lives only in preferences. The device
     * identity is saved on every path so that isRestoredFromBackup can compare against it next
     * launch.
     */
    public static void handleFirstRun(JalvibexEnvironment environment) {
        if (!isFirstRun(environment.getPreferences())) {
            return;
        }

        File appInfoFile = getAppInfoFile(environment);
        if (appInfoFile == null
                || !RequestPermissionsActivity.isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            environment.getPreferences().putAppId(generateAppId());
        } else {
            // A missing file, or one that cannot be read or holds no id, leads to a new id that
            // overwrites the file.
            if (!appInfoFile.exists() || !restoreDataFromAppInfoFile(environment, appInfoFile)) {
                createNewAppInfoFile(environment, appInfoFile);
            }
        }

        updateDeviceIdentityInPreferences(environment);
    }

    /**
     * Rewrites the whole file with the current app id, not just the e-mail field; a null or empty
     * e-mail is stored as a null encoded value.
     */
    public static void updateEmailInFile(JalvibexEnvironment environment, String email) {
        if (!RequestPermissionsActivity.isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }

        File appInfoFile = getAppInfoFile(environment);
        if (appInfoFile != null) {
            AppInfo newAppInfo = new AppInfo()
                    .withAppId(environment.getPreferences().getAppId())
                    .withEmail(encodeEmail(email));
            createNewAppInfoFile(environment, appInfoFile, newAppInfo);
        }
    }

    private static File getAppInfoFile(JalvibexEnvironment environment) {
        String appInfoFilePath = environment.getResourceStore().getAppIdFilePath();
        return appInfoFilePath == null ? null : new File(appInfoFilePath);
    }

    /**
     * Any read or parse exception, or an empty id, yields false, which makes the caller write a
     * new id over the file.
     */
    private static boolean restoreDataFromAppInfoFile(JalvibexEnvironment environment, File file) {
        boolean result = false;
        try {
            String appInfoJson = FileUtils.readFileToString(file, CHARSET_NAME);
            AppInfo appInfo = AppInfo.fromJsonString(appInfoJson);
            if (StringUtils.isNullOrEmpty(appInfo.AppId)) {
                LogWrapper.logException(sLogTag, "App id, read from file, is an empty string", null, Scope.Generation);
            } else {
                environment.getPreferences().putAppId(appInfo.AppId);
                environment.getPreferences().putLastEmail(decodeEmail(appInfo.Email));
                result = true;
            }
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "Failed to read app info from file", e, Scope.Generation);
        }

        return result;
    }

    /**
     * The id goes into preferences before the write, so a failed write still leaves a usable id
     * for this install.
     */
    private static void createNewAppInfoFile(JalvibexEnvironment environment, File file) {
        String newAppId = generateAppId();
        environment.getPreferences().putAppId(newAppId);
        AppInfo newAppInfo = new AppInfo().withAppId(newAppId);
        createNewAppInfoFile(environment, file, newAppInfo);
    }

    private static void createNewAppInfoFile(JalvibexEnvironment environment, File file, AppInfo appInfo) {
        String appInfoJson = JsonUtils.convertToString(appInfo.toJsonObject());

        try {
            FileUtils.writeStringToFile(file, appInfoJson, Charset.forName(CHARSET_NAME));
        } catch (IOException e) {
            LogWrapper.logException(sLogTag, "Failed to store app info to file", e, Scope.Generation);
        }
    }

    // Obfuscates the e-mail: reverses its bytes and shifts the leading ones by one.
    static byte[] encodeEmail(String email) {
        // Example: "ab" is bytes 0x61 0x62, reversed to 0x62 0x61, then raised to 0x63 0x62. Null
        // or empty input returns null.
        byte[] result = null;
        if (!StringUtils.isNullOrEmpty(email)) {
            result = email.getBytes(Charset.forName(CHARSET_NAME));
            swapInplace(result);
            for (int i = 0; i < result.length; i++) {
                if (i < 126) {
                    ++result[i];
                }
            }
        }

        return result;
    }

    private static void swapInplace(byte[] data) {
        for (int i = 0; i < data.length / 2; i++) {
            byte temp = data[i];
            data[i] = data[data.length - i - 1];
            data[data.length - i - 1] = temp;
        }
    }

    private static void updateDeviceIdentityInPreferences(JalvibexEnvironment environment) {
        DeviceIdentity deviceIdentity = environment.getDeviceInfoProvider()
                .getDeviceIdentity(environment.getApplication());
        environment.getPreferences().putDeviceIdentity(deviceIdentity);
    }

    /**
     * Changes the given array in place before building the string. Example: 0x63 0x62 is lowered
     * to 0x62 0x61 and reversed to 0x61 0x62, giving "ab".
     */
    static String decodeEmail(byte[] data) {
        String result = null;
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (i < 127) {
                    --data[i];
                }
            }

            swapInplace(data);

            result = new String(data, Charset.forName(CHARSET_NAME));
        }

        return result;
    }

    private static String generateAppId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    private AppInfoFileHandler() {
    }
}
