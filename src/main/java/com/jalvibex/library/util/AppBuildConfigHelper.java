/*
 * Reads the host app's BuildConfig.DEBUG flag once by reflection, finding the class from the
 * application package name, and caches it for later calls. The lookup runs under double-checked
 * locking on the class, so concurrent first callers perform it only once.
 */
package com.jalvibex.library.util;

import android.content.Context;

import com.jalvibex.library.serverapi.data.event.Scope;

import java.lang.reflect.Field;

public class AppBuildConfigHelper {
    private final static String sLogTag = AppBuildConfigHelper.class.getSimpleName();

    private static volatile boolean sIsInitialized = false;
    /**
     * Stays null when BuildConfig cannot be read, so callers get null, not false, in that case.
     */
    private static volatile Boolean sDebugFieldValue = null;

    public static Boolean debug(Context context) {
        if (!sIsInitialized) {
            synchronized (AppBuildConfigHelper.class) {
                if (!sIsInitialized) {
                    String buildConfigClassName = context.getApplicationContext().getPackageName() + ".BuildConfig";

                    try {
                        final Class<?> buildConfigClass = Class.forName(buildConfigClassName);
                        final Field debugField = buildConfigClass.getDeclaredField("DEBUG");
                        // DEBUG is static, so the object passed to get() is ignored.
                        sDebugFieldValue = (boolean) debugField.get(buildConfigClass);
                    } catch (ClassNotFoundException e) {
                        // we can't access BuildConfig application class
                    } catch (Exception e) {
                        LogWrapper.logException(sLogTag, "AppBuildConfigHelper.debug() method failed", e, Scope.Generation);
                    }

                    // Set after failures too, so a missing or unreadable BuildConfig is never
                    // looked up again.
                    sIsInitialized = true;
                }
            }
        }

        return sDebugFieldValue;
    }

    private AppBuildConfigHelper() {

    }
}
