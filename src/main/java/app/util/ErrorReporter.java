package app.util;

import android.util.Log;

/**
 * Reports exceptions that the app caught and went on from: they go to the log under this tag.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }

    public void logException(Throwable throwable) {
        report(throwable);
    }
}
