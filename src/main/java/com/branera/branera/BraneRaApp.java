package com.branera.branera;

import androidx.multidex.MultiDexApplication;
import android.util.Log;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.data.IssueSeverity;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.MemoryPath;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.providers.UserDataProvider;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.HashMap;

public class BraneRaApp extends MultiDexApplication {
    private static final String TAG = BraneRaApp.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        DBHelper.initializeInstance(this);
        PreferencesManager.initializeInstance(this);
        UserDataProvider.init(this);

        // In-app messages are hidden from the start, so none appear until visibility is changed
        // elsewhere.
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        Intercom.client().setInAppMessageVisibility(Intercom.GONE);
        final HashMap<String, Object> options = new HashMap<>();
        // Jalvibex options: no video capture, no shake or notification-bar trigger, and no SD card
        // storage.
        options.put("VideoEnabled", false);

        options.put("ShakeToTrigger", false);
        options.put("UseSdCard", false);
        options.put("NotificationBarTrigger", false);
        Intercom.setLogLevel(8);
        Jalvibex.launch(this, "YOUR_JALVIBEX_APP_TOKEN", options);

        // When the database version differs, .crypt videos are removed as well
        boolean clearAllVideos = DBHelper.getInstance().getCurrentDatabaseVersion() != 3;
        clearForgottenDecryptedVideos(clearAllVideos);
    }

    /**
     * Clears the decrypted videos left in the internal and external memories.
     *
     * @param deleteCrypt if true, items with the .crypt extension are deleted too.
     */
    public void clearForgottenDecryptedVideos(boolean deleteCrypt) {
        String internal = MemoryPath.getInternalPath(this);
        String external = MemoryPath.getSDCardPath(this);
        clearDirectoryFromMp4Files(deleteCrypt, internal);
        clearDirectoryFromMp4Files(deleteCrypt, external);
    }

    /**
     * Deletes all the files in the given pathToDir that don't have the .crypt extension,
     * or all of the files if checkCrypt is true.
     * @param checkCrypt flag to delete the .crypt files as well
     * @param pathToDir directory to clear
     */
    public void clearDirectoryFromMp4Files(boolean checkCrypt, String pathToDir) {
        if (pathToDir != null) {
            File dir = new File(pathToDir);

            // listFiles() returns null when the path is not a directory or cannot be read. In that
            // case nothing is deleted.
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File eachFile : fileList) {
                    // The try is inside the loop, so one failing file is reported and the
                    // remaining files are still processed.
                    try {
                        if (eachFile != null) {
                            String lowerFileName = eachFile.getName().toLowerCase();
                            if (!lowerFileName.endsWith(".crypt") || checkCrypt) {
                                eachFile.delete();
                            }
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, Log.getStackTraceString(t));
                        Jalvibex.upload("Failed deleting .crypt videos", Log.getStackTraceString(t),
                                      IssueSeverity.High);
                    }
                }
            }
        }
    }
}
