package app.util

// The two-argument form of makeParam: pairs the key with the value, null becoming an empty string
fun makeParam(value: Any?, key: String): Pair<String, Any> = value.makeParam(key)
