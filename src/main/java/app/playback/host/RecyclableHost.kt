package app.playback.host

/** Interface specifying a [Recyclable] object may be available from an instance. */
interface RecyclableHost {
  /**
   * Returns null when this instance has nothing to recycle.
   */
  fun getRecyclable(): Recyclable?
}
