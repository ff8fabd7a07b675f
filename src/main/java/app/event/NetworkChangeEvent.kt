/*
 * Carries the current network state plus the previous one, nullable.
 */
package app.event

import android.net.NetworkInfo

class NetworkChangeEvent(val networkState: NetworkInfo.State,
                         val previousNetworkState: NetworkInfo.State?)
