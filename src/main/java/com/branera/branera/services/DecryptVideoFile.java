/*
 * Decrypts an encrypted video file on a background thread for PlayVideoPresenter. doInBackground
 * streams the file through a CipherInputStream built from EncodingEncryptingHelper into a sibling
 * output file. The output path is the input path with ".crypt" removed. Percent progress is
 * published at most every half second, and the presenter receives each update and then the output
 * path, or null on failure, on the main thread.
 */
package com.branera.branera.services;

import android.os.AsyncTask;
import android.util.Log;

import com.branera.branera.presenters.PlayVideoPresenter;
import com.branera.branera.utils.EncodingEncryptingHelper;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.CipherInputStream;

public class DecryptVideoFile extends AsyncTask<String, Float, String> {

    private static final String TAG = DecryptVideoFile.class.getSimpleName();

    /**
     * Milliseconds between progress updates; lastUpdate starts at 0, so the first chunk always
     * publishes.
     */
    private static final long INTERVAL_BROADCAST = 500;
    private long lastUpdate = 0;

    private PlayVideoPresenter presenter;

    public DecryptVideoFile(PlayVideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected String doInBackground(String... param) {

        String encryptedVideoPath = param[0];
        String decryptedVideoPath = null;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        CipherInputStream cis = null;
        try {
            fis = new FileInputStream(encryptedVideoPath);
            // The encrypted file's size is the denominator for progress.
            long videoSize = fis.getChannel().size();
            long downloaded = 0;

            // Every ".crypt" occurrence is removed, so "/v/a.mp4.crypt" becomes "/v/a.mp4".
            decryptedVideoPath = encryptedVideoPath.replace(".crypt", "");

            fos = new FileOutputStream(decryptedVideoPath);
            cis = new CipherInputStream(fis, EncodingEncryptingHelper.getCipherToDecryptVideo());
            int read;
            byte[] d = new byte[8192];
            // A read may return fewer than 8192 bytes, so only the bytes actually read are
            // written.
            while ((read = cis.read(d)) != -1) {
                fos.write(d, 0, read);

                downloaded += read;

                if ((System.currentTimeMillis() - lastUpdate) > INTERVAL_BROADCAST) {
                    lastUpdate = System.currentTimeMillis();
                    // Decrypted bytes as a percent of the encrypted size: 4 MB through an 8 MB
                    // file gives 50.0.
                    publishProgress((float) downloaded / (float) videoSize * 100);
                }
            }

            // Closing here on success still leaves the finally block to close everything again,
            // which also covers the failure path.
            fos.flush();
            fos.close();
            cis.close();

        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            decryptedVideoPath = null;
        } finally {
            // cis wraps fis, but fis is closed separately as well, because cis is still null if
            // the failure came before it was built.
            closeQuietly(cis);
            closeQuietly(fos);
            closeQuietly(fis);
        }

        // Null if the input cannot be opened or an IOException ends the copy.
        return decryptedVideoPath;
    }

    /**
     * Null-tolerant close that logs instead of throwing, so one failing close does not skip the
     * others.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onProgressUpdate(Float... downloaded) {
        super.onProgressUpdate(downloaded);

        // The value is a float percent, normally from 0 to 100.
        presenter.updateDecryptionProgress(downloaded[0]);
    }

    @Override
    protected void onPostExecute(String decryptedVideoFilePath) {
        super.onPostExecute(decryptedVideoFilePath);
        presenter.onDecryptionFinished(decryptedVideoFilePath);
    }
}
