package app.util

// Pairs the given key with this value, replacing null with an empty string
fun Any?.makeParam(value: String): Pair<String, Any> {
    // The argument becomes the key, and the receiver becomes the value: null.makeParam("id") gives
    // ("id", "").
    return Pair(value, this ?: "")
}
