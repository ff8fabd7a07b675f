package com.branera.core.emulation

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.logging.Logger
import java.io.File

/**
 * Tells whether the app runs on an emulator, from the build properties, the files the emulators
 * leave on the device and the operator the emulated radio reports. The file checks touch the disk,
 * so isEmulator is meant to run off the main thread.
 */
class EmulatorDetectionUtil(private val context: Context, private val logger: Logger) {

    fun isEmulator(): Boolean {
        val reason = buildPropertiesMatch() ?: emulatorFileFound() ?: operatorMatch()
        if (reason != null) {
            logger.logInfo(TAG, "Emulator detected: $reason")
        }
        return reason != null
    }

    private fun buildPropertiesMatch(): String? = when {
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") -> "fingerprint ${Build.FINGERPRINT}"
        Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") -> "model ${Build.MODEL}"
        Build.MANUFACTURER.contains("Genymotion") -> "manufacturer ${Build.MANUFACTURER}"
        Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") -> "brand ${Build.BRAND}, device ${Build.DEVICE}"
        Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.HARDWARE == "vbox86" -> "hardware ${Build.HARDWARE}"
        Build.PRODUCT in EMULATOR_PRODUCTS -> "product ${Build.PRODUCT}"
        else -> null
    }

    private fun emulatorFileFound(): String? = EMULATOR_FILES.firstOrNull { File(it).exists() }?.let { "file $it" }

    private fun operatorMatch(): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The emulated radio reports "Android" as its operator name.
        return telephony?.networkOperatorName?.takeIf { it.equals("Android", ignoreCase = true) }?.let { "operator $it" }
    }

    companion object {
        private const val TAG = "EmulatorDetectionUtil"

        private val EMULATOR_PRODUCTS = setOf("sdk", "google_sdk", "sdk_x86", "sdk_google", "sdk_gphone_x86", "sdk_gphone64_x86_64", "vbox86p", "emulator", "simulator")

        private val EMULATOR_FILES = listOf(
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
        )
    }
}
