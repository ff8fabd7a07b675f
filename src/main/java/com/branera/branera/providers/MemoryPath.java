/*
 * Finds the app's BraneRa folder in internal or external storage and creates it when it is absent.
 * Each lookup returns the absolute path, or null when no usable folder can be made.
 */
package com.branera.branera.providers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class MemoryPath {

    /**
     * Returns null only when the folder does not exist and mkdirs fails.
     */
    public static String getInternalPath(Context context) {
        File file = new File(context.getFilesDir(), "BraneRa");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    public static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean isFileValid(File file) {
        if (file == null) {
            return false;
        } else if (!file.exists()) {
            // A folder that had to be created must also be writable to pass.
            if (!file.mkdirs() || !file.canWrite()) {
                return false;
            }
        } else if (!file.canWrite())
            return false;
        return true;
    }

    public static String getSDCardPath(Context context) {

        // Try the app-specific external files directory first
        File file = context.getExternalFilesDir(null);
        file = new File(file, "BraneRa");
        if (isFileValid(file))
            return file.getAbsolutePath();

        // Fall back to the root of the external storage
        file = new File(Environment.getExternalStorageDirectory(), "BraneRa");
        // Second choice, used only when the app-specific folder fails isFileValid.
        if (isFileValid(file))
            return file.getAbsolutePath();

        return null;
    }

}
