/*
 * Base contract for identifiers, plus a device model name with a fallback.
 */
package app.identity

import android.os.Build

abstract class BaseIdentifier {
    companion object {
        fun getModel() = Build.MODEL ?: "ExampleApp@Android"
    }

    abstract fun getStoredId(): String
    abstract fun getDeviceId(): String
}
