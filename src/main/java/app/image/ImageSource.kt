/*
 * Exposes an optional image URL path for the types that implement it.
 */
package app.image

interface ImageSource {
    val imageUrlPath: String?
}
