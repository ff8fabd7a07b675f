package app.util

import android.annotation.TargetApi
import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.cardview.widget.CardView

import com.branera.branera.R
import adapter.list.InnerViewHolder
import app.playback.host.InflatingLinearLayout

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.markdownj.MarkdownProcessor

import java.io.UnsupportedEncodingException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.regex.Pattern

import javax.crypto.Cipher

object AppUtils {

    val TAG = AppUtils::class.java.simpleName

    /**
     * Luma weights for red, green and blue; they sum to 1.
     */
    const val RED_PORTION = 0.299
    const val GREEN_PORTION = 0.587
    const val BLUE_PORTION = 0.114
    const val COLOR_DIVIDER = 255
    const val DARKNESS_DECIDER = 0.5
    const val SHIFT_16 = 16
    const val SHIFT_8 = 8

    /**
     * Shared fallback of getCarrierName and getNetworkName.
     */
    const val NOT_CONNECTED = "Not Connected"

    /**
     * Coerces a value to be within the specified range.
     *
     * @param T: Type of object being coerced
     * @param value: Value to coerce
     * @param min: The minimum allowable value
     * @param max: The maximum allowable value
     * @param orEqual: Whether a value equal to a bound is coerced to that bound
     */
    fun <T : Comparable<T>> coerceWithin(value: T, min: T, max: T, orEqual: Boolean = false): T {
        // With orEqual false, a value equal to a bound is returned as is; with it true, the bound
        // itself is returned. With min 0 and max 10: -3 gives 0, 12 gives 10, 5 gives 5. A value
        // below min returns min without checking max.
        return if ((orEqual && value > min) || (!orEqual && value >= min)) {
            if ((orEqual && value < max) || (!orEqual && value <= max)) {
                value
            } else {
                max
            }
        } else {
            min
        }
    }

    fun convertHtmlToSpannable(text: String?, default: String = ""): Spanned {
        return if (text != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Legacy mode keeps the block spacing of the pre-N call.
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text)
            }
        } else {
            // The default is wrapped as plain text, not parsed as HTML.
            SpannedString(default)
        }
    }

    fun markdownToHtml(text: String?): String {
        return if (text != null) {
            MarkdownProcessor().markdown(text).trimEnd('\n')
        } else {
            ""
        }
    }

    fun convertMarkdownToSpannable(text: String?, default: String = ""): Spanned {
        return convertHtmlToSpannable(
                text = if (text != null) markdownToHtml(text) else null,
                default = default)
    }

    /**
     * Whether or not the current device supports picture-in-picture
     *
     * @return true if picture-in-picture is supported, false otherwise
     */
    fun hasPictureInPicture(packageManager: PackageManager?): Boolean {
        // A null manager gives false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (
                packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) ?: false))
    }

    /**
     * Base64 encodes a string without line wrapping
     *
     * @param stringToEncode: The string to base64 encode
     * @return The base64 encoded string
     */
    fun encodeBase64(stringToEncode: String): String {
        var value: ByteArray? = null
        try {
            value = stringToEncode.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
        // NO_WRAP keeps the output on one line with no newline characters.
        return Base64.encodeToString(value, Base64.NO_WRAP)
    }

    /**
     * Encrypts and then base64 encodes using the public key
     *
     * @param value The string to encrypt and encode
     * @return The string encrypted and then encoded
     */
    fun rsaEncrypt(value: String): String {
        // A null key makes init throw, which is caught below.
        val publicKey = getPublicKey()
        var cipherText = byteArrayOf()
        try {
            val cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // toByteArray() encodes as UTF-8 here. With PKCS#1 v1.5 padding, the input must fit in
            // the key's modulus length minus 11 bytes.
            cipherText = cipher.doFinal(value.toByteArray())
        } catch (throwable: Throwable) {
            Log.e(TAG, Log.getStackTraceString(throwable))
        }
        // On any failure the cipher text stays an empty array, and that is encoded instead of an
        // error being thrown.
        return Base64.encodeToString(cipherText, Base64.NO_WRAP)
    }

    /**
     * Formats the video duration for display
     *
     * @param duration: The duration in milliseconds
     * @return A properly formatted video duration
     */
    fun formatDuration(duration: Int): String {
        // The sub-second remainder is dropped. For example, 3,725,000 ms is 3725 s, giving
        // "1:02:05"; 65,000 ms gives "1:05".
        var durationInSeconds = duration / 1000
        val hours = durationInSeconds / 3600
        durationInSeconds %= 3600
        val minutes = durationInSeconds / 60
        durationInSeconds %= 60
        // The hours field appears only from one hour up, and minutes are then zero-padded.
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, durationInSeconds)
        } else {
            String.format("%d:%02d", minutes, durationInSeconds)
        }
    }

    /**
     * Converts positive or negative indices to a combination of alphabetical letters,
     * like spreadsheet column names. For example: 0 -> "A", 25 -> "Z", 26 -> "AA", -1 -> "-A"
     *
     * @param index The index to convert
     * @return The combination of letters that represent the index
     */
    fun indexToLetters(index: Int): String {
        // Subtracting one makes -1 map to "-A", matching 0, and -27 map to "-AA".
        return if (index < 0) {
            "-" + indexToLetters(-index - 1)
        } else {
            // The minus one before recursing makes 26 "AA" rather than "BA"; 702 gives "AAA".
            if (index / 26 == 0) {
                "" + (65 + index % 26).toChar()
            } else {
                indexToLetters(index / 26 - 1) + (65 + index % 26).toChar()
            }
        }
    }

    /**
     * Retrieves the network operator name
     *
     * @param context: The context of who wants to know
     * @return The name of the network operator, or "Not Connected" otherwise
     */
    fun getCarrierName(context: Context): String {
        val telephonyManager = context.applicationContext.getSystemService(
            Context.TELEPHONY_SERVICE
        ) as TelephonyManager
        // Both a null and an empty operator name end up as NOT_CONNECTED.
        val carrierName = telephonyManager.networkOperatorName ?: NOT_CONNECTED
        return if (!TextUtils.isEmpty(carrierName)) {
            carrierName
        } else {
            NOT_CONNECTED
        }
    }

    /**
     * Retrieves the name of the connected WiFi network
     *
     * @param context: The context of who wants to know
     * @return The name of the connected network, or "Not Connected" otherwise
     */
    fun getNetworkName(context: Context): String {
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // Any connected active network leads to the WiFi lookup; its type is not checked.
        val networkName = if (activeNetwork?.isConnected == true) {
            val wifiManager = context.applicationContext.getSystemService(
                Context.WIFI_SERVICE) as WifiManager
            val wifi = wifiManager.connectionInfo
            if (wifi != null && !TextUtils.isEmpty(wifi.ssid)) {
                // The SSID is returned as the platform gives it, which may include surrounding
                // quotes.
                wifi.ssid
            } else {
                ""
            }
        } else {
            ""
        }
        return if (networkName.isNullOrEmpty()) {
            NOT_CONNECTED
        } else {
            networkName
        }
    }

    /**
     * Ensures backwards compatibility of creating a notification builder
     *
     * @return a backwards compatible notification builder
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationBuilder(context: Context, channel: String): Notification.Builder {
        // Channels exist only from O, so the channel is ignored below it. @TargetApi covers the
        // guarded constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, channel)
        } else {
            Notification.Builder(context)
        }
    }

    /**
     * Estimates the number of columns for a grid view to display efficiently
     *
     * @return The estimated number of columns to display
     */
    fun getNumberOfColumns(context: Context, maxColumns: Int = 3): Int {
        val itemWidth =
            context.resources.getDimensionPixelSize(R.dimen.grip_view_entry_size)
        val activityMargin =
            context.resources.getDimensionPixelSize(R.dimen.activity_content_margin)
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val displayWidth = displayMetrics.widthPixels
        // Each column takes one item plus one margin, and one more margin comes off the screen
        // width. For example, 1080 px with a 16 px margin and 300 px items gives 1064 / 316 = 3.
        val numColumns = (displayWidth - activityMargin) / (itemWidth + activityMargin)
        // The result stays within 1..maxColumns, even on a screen narrower than one item.
        return if (numColumns <= maxColumns) {
            if (numColumns < 1) 1 else numColumns
        } else {
            maxColumns
        }
    }

    /**
     * Decodes the embedded RSA public key
     *
     * @return The public key, or null if it cannot be decoded
     */
    fun getPublicKey(): PublicKey? {
        var publicKey: PublicKey? = null
        try {
            val keyFactory = KeyFactory.getInstance("RSA")
            val pk = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAzJJ3YrkMqFo8e7DHZ+0qjgPLIYcyUePVo56hFYnF+814F/BHwmvOTqDhTLNyi9fysVKeukG7PdT585MTCCkRi/huJUwW5DUaTY6saTPp8qYNvTMeO1tG0j0FU8CaWkpUWwiyE+VxwNSAefDYWctoXAK0hQxbIakIRxa8DN59qbADDxnQq0uf/5BE5j1tj/UcZMpfgvDlsc324J8BjMJdlP9XotlsnXSpVwky0vewGKANw256YdYcZ5cQPObrSBufRaTPgl0np0qIjLGAbgjXUGefsJsz9uF93PvBYOvh43nEQx0zcIoaB4KreLe6o4PHhlHzIcZkl4DLXt8zbkMf/PS7vzrXllzrmHXVxCMN6qmnNdXK9g+joq3yLzBRD8KyhkLRJ9MFpo4KPNB3UgogWso8+goGjLqxjiiZREd9VvLP5Gg6Px+42EaSY5hpV9+FLSxs5D2u+/6Zn1Pgncp4b5l2MMDLX71gh7OvMdOHnAOZ8XQxg2Z+4sErkzOnS45jxrcP/uEnAf3xogcFk/l1Dt2ZKWJ4eCsbSAL0EDSr/p9afQUkW6C00CSKEyMigInBaMvZ8+LzoTfzx4UbS9xkm7aOC3DUgqP2J7BqAex0z7iNhUq31AODi4lew1KnjzIhACfaX9eu6Tq6aOKIWKQa/XZ2nnjFP+31k1UXQhgVkmMCAwEAAQ=="
            // The key is decoded on every call from an X.509 SubjectPublicKeyInfo encoding. Any
            // failure is logged and null is returned.
            val keyBytes = Base64.decode(pk, Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(keyBytes)
            publicKey = keyFactory.generatePublic(keySpec)
        } catch (throwable: Throwable) {
            Log.e(TAG, Log.getStackTraceString(throwable))
        }

        return publicKey
    }

    fun <T : Comparable<T>> compareAscending(
            x: T,
            y: T
    ): Int {
        // Returns exactly -1, 0 or 1. Equality is tested with equals, after less-than.
        return if (x < y) {
            -1
        } else {
            if (x == y) {
                0
            } else {
                1
            }
        }
    }

    /**
     * Comparing instead of subtracting avoids overflow, as with Int.MIN_VALUE against 1.
     */
    fun compareInts(x: Int, y: Int): Int {
        return if (x < y) {
            -1
        } else {
            if (x == y) {
                0
            } else {
                1
            }
        }
    }

    fun <T : Comparable<T>> compareDescending(
            x: T,
            y: T
    ): Int {
        // Signs are reversed, so sorting with it puts the largest first.
        return if (x < y) {
            1
        } else {
            if (x == y) {
                0
            } else {
                -1
            }
        }
    }

    fun dpToPx(dp: Int, resources: Resources): Int {
        // Integer math, multiplied before dividing by 160. 10 dp at 480 dpi is 30 px; 3 dp at 240
        // dpi is 4 px (4.5 truncated).
        return dp * resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
    }

    /**
     * Highlights the first occurrence of the search value in bold and the given color,
     * ignoring spaces in both strings.
     */
    fun highlightFirstMatch(value: String, searchValue: String, textColor: Int): SpannableString {
        if (value.isBlank()) return SpannableString("")
        if (searchValue.isBlank()) return SpannableString(value)

        val modifiedText: String = value.toLowerCase().replace(" ", "")
        val modifiedSearch: String = searchValue.toLowerCase().replace(" ", "")

        val spannableString = SpannableString(value)

        // Any exception while mapping indices returns the text with no spans.
        try {
            var startIndex: Int = modifiedText.toLowerCase().indexOf(modifiedSearch)
            if (startIndex < 0) return spannableString
            // Map the index in the space-less text back to the original text
            var c = 0
            // Each space met while walking the original text pushes the start one place right,
            // which also lengthens the walk. The do-while always tests index 0, even when the
            // match starts there.
            do {
                if (value[c] == ' ') {
                    startIndex++
                }
            } while (++c < startIndex)
            // Spaces inside the matched stretch widen the span so it still covers the whole search
            // text. The walk stops at the end of the text.
            val spaces = spacesWithin(value, startIndex, modifiedSearch.length)
            val endIndex = (startIndex + modifiedSearch.length + spaces).coerceAtMost(value.length)

            spannableString.setSpan(
                StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(
                ForegroundColorSpan(textColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
        }

        return spannableString
    }

    /**
     * Highlights every occurrence of the search value in bold and the given color,
     * ignoring spaces and case.
     */
    fun highlightAllMatches(value: String, searchValue: String, textColor: Int): SpannableString {
        if (value.isBlank()) return SpannableString("")
        if (searchValue.isBlank()) return SpannableString(value)

        val modifiedText: String = value.toLowerCase().replace(" ", "")
        val modifiedSearch: String = searchValue.toLowerCase().replace(" ", "")

        val spannableString = SpannableString(value)

        // An exception partway through keeps the spans already set for earlier matches.
        try {
            var lastIndex: Int = 0
            while (lastIndex in 0 until modifiedText.length) {
                // A negative result ends the loop and returns the spans set so far.
                val result: Int = modifiedText.indexOf(modifiedSearch, lastIndex, true)
                if (result < 0) return spannableString
                var startIndex: Int = result
                // Map the index in the space-less text back to the original text
                var c = 0
                // The mapping restarts from the beginning of the text for every match.
                do {
                    if (value[c] == ' ') {
                        startIndex++
                    }
                } while (++c < startIndex)

                val spaces = spacesWithin(value, startIndex, modifiedSearch.length)
                val endIndex = (startIndex + modifiedSearch.length + spaces).coerceAtMost(value.length)
                // Searching resumes one past the last hit, so overlapping matches are all styled.
                // For example, "aa" in "aaa" is spanned from 0 and again from 1.
                lastIndex = result + 1

                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(
                    ForegroundColorSpan(textColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
        }
        return spannableString
    }

    /**
     * The spaces met from [start] while walking past [letters] non-space characters of [value],
     * stopping at its end: what a match found in the space-less text spans in the original.
     */
    private fun spacesWithin(value: String, start: Int, letters: Int): Int {
        var spaces = 0
        var seen = 0
        while (seen < letters && start + seen + spaces < value.length) {
            if (value[start + seen + spaces] == ' ') spaces++ else seen++
        }
        return spaces
    }

    /**
     * Gets a wrapped inner view holder
     *
     * @param view The grandchild view
     * @return The wrapped inner view
     */
    fun <T, U : InflatingLinearLayout<T>> getViewHolder(
            view: U,
            isInfinitePadding: Boolean = false
    ): InnerViewHolder<T, U> {
        view.inflateLayout()
        // Without a card, the same view is passed as both the outer and the inner view.
        return InnerViewHolder(view, view, isInfinitePadding)
    }

    /**
     * Gets a wrapped inner view holder
     *
     * @param parent The parent viewGroup to add the card to
     * @param view The grandchild view
     * @return The wrapped inner view holder
     */
    fun <T, U : InflatingLinearLayout<T>> getViewHolderWrappedInCardView(
            parent: ViewGroup,
            view: U,
            isInfinitePadding: Boolean = false
    ): InnerViewHolder<T, U> {
        val wrappedView = wrapInCardView(parent, view)
        // Here the view is attached to the card before its layout is inflated. The holder gets the
        // card as its outer view and the given view as the inner one.
        view.inflateLayout()
        return InnerViewHolder(wrappedView, view, isInfinitePadding)
    }

    /**
     * Wraps the inner view in a CardView
     *
     * @param parent The parent viewGroup to add the card to
     * @param childView The view to add to the card
     * @return A CardView with the inner view added
     */
    fun wrapInCardView(parent: ViewGroup, childView: View): View {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false, so the parent supplies layout params without the card being
        // added. The inflated root is returned, not necessarily the CardView itself.
        val view = layoutInflater.inflate(R.layout.viewholder_generic_cardview, parent, false)
        val cardView = view.findViewById<CardView>(R.id.viewholder_generic_cardview_root)
        cardView.addView(childView)
        return view
    }

    /**
     * Whether or not the provided color is dark
     *
     * @param color: The color to analyze
     * @return True if the color is dark, false otherwise
     */
    fun isDarkColor(color: Int): Boolean {
        // Masking drops the alpha byte. Infix calls run left to right, so each channel is masked
        // before it is shifted. The weights sum to 1, keeping the sum within 0..255 before
        // dividing by 255. The value compared with 0.5 is one minus that brightness.
        return 1 - (RED_PORTION * (color and 0x00ff0000 shr SHIFT_16) +
                GREEN_PORTION * (color and 0x0000ff00 shr SHIFT_8) +
                BLUE_PORTION * (color and 0x000000ff)) / COLOR_DIVIDER >= DARKNESS_DECIDER
    }

    /**
     * Checks if google play services are available
     *
     * @param context: The context to use when checking for google play services
     * @return true if play services is available, false otherwise
     */
    fun isPlayServicesAvailable(context: Context?): Boolean {
        if (context == null) return false
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Any result other than SUCCESS counts as unavailable, including states the user could
        // resolve.
        return googleApiAvailability?.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * Determines whether or not an email is a valid email format
     *
     * @param email The email to determine
     * @return true if the email is a valid email, false otherwise
     */
    fun isValidEmail(email: String?): Boolean {
        val valid: Boolean = if (email != null) {
            // Only the allowed characters are checked: a non-empty local part, one @, and a domain
            // of letters, digits, dots and hyphens, with no dot required. The pattern is compiled
            // on every call.
            Pattern.compile(
                    "^[a-zA-Z0-9_!#\$%&’*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+\$").matcher(email).matches()
        } else {
            false
        }
        return valid
    }

    /**
     * Parses a date with the given pattern, falling back to the current time
     */
    fun tryParseDateTimeWithPattern(
            dateTime: String?,
            pattern: String = "MM/dd/yyyy"
    ): DateTime {
        return try {
            // forPattern sits inside the try, so an invalid pattern also falls back to the current
            // time. Callers cannot tell a parse failure from a real value.
            if (dateTime == null) DateTime.now()
            else DateTime.parse(dateTime, DateTimeFormat.forPattern(pattern))
        } catch (e: IllegalArgumentException) {
            DateTime.now()
        }
    }
}
