package app.avatar

/**
 * A request for the avatar image of one e-mail address, built by [AvatarOptions.forEmail].
 * [toUrl] gives the image URL: https when the options enable SSL, with the requested size.
 */
class AvatarRequest(private val options: AvatarOptions, private val email: String) {

    private var size: Int? = null

    /** Sets the square size in pixels, kept within the allowed range. */
    fun setSize(sizeInPixels: Int) {
        size = sizeInPixels.coerceIn(AvatarOptions.MIN_IMAGE_SIZE_PIXEL, AvatarOptions.MAX_IMAGE_SIZE_PIXEL)
    }

    fun toUrl(): String {
        val scheme = if (options.ssl) "https" else "http"
        val hash = EmailHasher.hash(email.trim().toLowerCase())
        val extension = if (options.extension) ".jpg" else ""
        val query = size?.let { "?s=$it" } ?: ""
        return "$scheme://www.gravatar.com/avatar/$hash$extension$query"
    }
}
