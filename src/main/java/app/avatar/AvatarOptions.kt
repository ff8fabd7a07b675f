/*
 * Immutable SSL and extension flags, created only through Builder, which start an AvatarRequest
 * for a given email.
 */
package app.avatar

class AvatarOptions private constructor(val ssl: Boolean, val extension: Boolean) {

    companion object {
        const val MAX_IMAGE_SIZE_PIXEL = 2048
        const val MIN_IMAGE_SIZE_PIXEL = 1

        private var singleton: AvatarOptions? = null
    }

    class Builder {
        var ssl: Boolean = false
        var extension: Boolean = false

        fun enableSsl(): Builder {
            ssl = true
            return this
        }

        /**
         * Copies the current flags, so later changes to the builder leave built options untouched.
         */
        fun build(): AvatarOptions {
            return AvatarOptions(ssl, extension)
        }
    }

    fun forEmail(email: String) = AvatarRequest(this, email)
}
