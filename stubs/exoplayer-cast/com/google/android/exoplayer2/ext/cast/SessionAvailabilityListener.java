/* Stand-in for the Cast extension's session listener (see CastPlayer.java here). */
package com.google.android.exoplayer2.ext.cast;

/** Told when a Cast session starts or ends; with no Cast device here, neither ever happens. */
public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
