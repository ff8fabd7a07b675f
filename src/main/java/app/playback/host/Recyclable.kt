package app.playback.host

/** A resource that can be recycled. */
interface Recyclable {
  /** Recycles this resource, returning it to a clean state so it can be reused. */
  fun recycle(full: Boolean)
}
