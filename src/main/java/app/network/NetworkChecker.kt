/*
 * Answers connectivity questions through the system ConnectivityManager and passes network change
 * events on to registered callbacks. The static isNetworkAvailable uses a capability check on API
 * 23 and later and an active-network-info check below that; isConnected and isWifiConnected both
 * build on it. Callbacks live in a concurrent map keyed by tag. Registering a callback also
 * subscribes this object to the event publisher, and each NetworkChangeEvent reads connectivity
 * once and hands that same boolean to every stored callback.
 */
package app.network

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import app.event.NetworkChangeEvent
import app.events.bus.EventPublisher
import app.sync.handler2.FlagCallback
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NetworkChecker constructor(private val eventBus: EventPublisher, private val connectivityManager: ConnectivityManager) : NetworkObserver {

    companion object {
        private val TAG = NetworkChecker::class.java.simpleName

        /**
         * Returns true if network is connected.
         *
         * @param connectivityManager the system [ConnectivityManager].
         *
         * @return True if we have network connectivity, false otherwise.
         */
        fun isNetworkAvailable(connectivityManager: ConnectivityManager?): Boolean {
            // A null manager counts as offline, so callers can pass an unavailable service without
            // checking it first.
            if (connectivityManager == null) {
                return false
            }

            // activeNetwork and capabilities are used from API 23 on; older devices fall back to
            // the NetworkInfo check.
            return if (Build.VERSION.SDK_INT >= 23) {
                hasInternetCapability(connectivityManager)
            } else {
                isActiveNetworkConnected(connectivityManager)
            }
        }

        @TargetApi(29)
        private fun hasInternetCapability(connectivityManager: ConnectivityManager): Boolean {
            // Check the active network first.
            val network = connectivityManager.activeNetwork
            // Capabilities can be null, for example when there is no active network, and that case
            // falls through to the scan below.
            val activeCapabilities = connectivityManager.getNetworkCapabilities(network)
            if (activeCapabilities != null) {
                if (activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return true
                }
            }

            // Check all other networks that we can find.
            val networks = connectivityManager.allNetworks
            // Any network with the internet capability counts, so a device whose active network
            // lacks it but has another network that has it still reports true.
            for (n in networks) {
                val capabilities = connectivityManager.getNetworkCapabilities(n)
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return true
                }
            }

            return false
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private fun isActiveNetworkConnected(connectivityManager: ConnectivityManager): Boolean {
            val networkInfo = connectivityManager.activeNetworkInfo
            // A null active info, meaning no default network, reads as disconnected.
            return networkInfo != null && networkInfo.isConnected
        }
    }

    /**
     * The concurrent map lets notifyCallbacks iterate on the background event thread while callers
     * add or remove entries.
     */
    private var processCallbacks: ConcurrentHashMap<String, FlagCallback> = ConcurrentHashMap()

    override fun registerCallback(tag: String, processCallback: FlagCallback) {
        // An existing tag keeps its first callback, and a later call with the same tag does not
        // replace it.
        if (!processCallbacks.containsKey(tag)) {
            processCallbacks[tag] = processCallback
        }

        // Subscribes to the publisher once at least one callback is stored, so change events reach
        // onEvent.
        if (processCallbacks.isNotEmpty()) {
            eventBus.register(this)
        }
    }

    override fun unregisterCallback(tag: String) {
        // Removing an unknown tag does nothing, and the event subscription stays in place.
        processCallbacks.remove(tag)
    }

    override fun isConnected(): Boolean = isNetworkAvailable(connectivityManager)


    override fun isWifiConnected(): Boolean {
        // A Wi-Fi transport alone is not enough, because isConnected must also be true: with Wi-Fi
        // active but no network offering internet, the result is false.
        return (if (Build.VERSION.SDK_INT >= 23)
            hasWifiTransport()
        else
            isConnectedLegacy()) && isConnected()
    }

    private fun notifyCallbacks() {
        // Connectivity is read once per event, so every callback in one pass sees the same value.
        val isConnected: Boolean = isConnected()
        for ((_, callback) in processCallbacks) {
            callback.onToggled(isConnected)
        }
    }

    // Counts Wi-Fi and Ethernet connections.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun isConnectedLegacy(): Boolean {
        val activeNetwork = connectivityManager.activeNetworkInfo
        // Ethernet counts here too, so below API 23 a wired connection reports as Wi-Fi.
        return activeNetwork != null && activeNetwork.isConnected && (activeNetwork.type == ConnectivityManager.TYPE_WIFI || activeNetwork.type == ConnectivityManager.TYPE_ETHERNET)
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun hasWifiTransport(): Boolean {
        val network: Network? = connectivityManager.activeNetwork
        // A null network or missing capabilities both give false.
        return network != null && connectivityManager
                .getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    }

    /**
     * BACKGROUND mode keeps the connectivity query and the callback work off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: NetworkChangeEvent) {
        notifyCallbacks()
    }


}
