/*
 * Decides whether an IOException means storage is full, using an ErrnoException cause's errno
 * where the API level allows and the stack trace text otherwise.
 */
package app.util

import android.annotation.TargetApi
import android.os.Build
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Log
import java.io.IOException

/**
 * Checker for IOExceptions caused by the device running out of storage space.
 */
object DiskFullChecker {
    /**
     * Searches only the first 100 characters of the stack trace.
     */
    fun isOutOfSpaceMessage(e: IOException?) = Log.getStackTraceString(e).take(100).contains("ENOSPC")

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun isOutOfSpaceError(e: IOException): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cause = e.cause
            (cause is ErrnoException
                && cause.errno == OsConstants.ENOSPC || isOutOfSpaceMessage(e))
        } else {
            isOutOfSpaceMessage(e)
        }
    }
}
