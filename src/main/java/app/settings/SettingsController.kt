/*
 * Reads stored preferences through AppSettings, pushes them into a SettingsView, and writes the
 * user's changes back, checking the sync service for running downloads first. loadSettings fills
 * the view. It also rebuilds storagePreferenceList, which onStoragePreferenceSelected later
 * indexes, so a selection must follow a loadSettings call that showed storage options. The sync
 * service arrives later through the provider callback and stays null until then, and both download
 * checks treat a missing service as having no active downloads. Logout clears the session and
 * starts the launcher activity; switching the server stage also triggers it.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.environment.DeployStage
import app.environment.Environment2
import app.session.UserSession
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import app.util.StoragePath
import com.branera.core.CoreApplication
import com.branera.core.launcher.LauncherActivity
import com.branera.core.model.StoragePreference
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.param.ParameterType
import com.branera.core.sync.service.SyncService
import com.branera.branera.R
import com.branera.branera.model.param.LAParameterType

/**
 * Controller for displaying and changing settings
 */
class SettingsController(
    private val parameterManager: AppSettings,
    private val session: UserSession,
    private val savedItemDao: SavedItemTable,
    private var view: SettingsView?,
    syncServiceProvider: SyncServiceProvider
) {
    val speedArrayList: ArrayList<String> = arrayListOf()
    /**
     * Labels for the storage picker, rebuilt by updateStorageOptions. An index tapped in the view
     * is looked up here, so the view's list and this one must keep the same order.
     */
    var storagePreferenceList = mutableListOf<String>()
    var clicksToDev = 15
    var supportsPiP = false

    /**
     * Null until the provider reports a connection, so every use goes through a safe call.
     */
    private var syncService: SyncService? = null

    init {
        syncServiceProvider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(service: SyncService) {
                syncService = service
            }
        })
    }

    companion object {
        const val FACEBOOK_URL = "https://www.facebook.com/exampletraining"
        const val TWITTER_URL = "https://twitter.com/exampletraining"
        const val LINKEDIN_URL = "https://www.linkedin.com/company/exampletraining"
        const val YOUTUBE_URL = "https://www.youtube.com/user/examplechannel"
        const val BLOG_URL = "https://www.training.example/blog/"
    }

    /**
     * There are three outcomes. While downloads run, the change is refused and the view is reset
     * to the stored value. Turning the Wi-Fi restriction off while saved items exist only shows a
     * restart prompt and stores nothing. Otherwise the value is saved, and turning the restriction
     * on also starts the network job. Example: onlyOverWifi=false with 3 saved items and no active
     * downloads shows the restart prompt and leaves the setting unchanged.
     */
    fun onOnlyOverWifiChanged(onlyOverWifi: Boolean) {
        val totalVideos = savedItemDao.countItemsByType(null)
        if (syncService?.hasActiveDownloads() == true) {
            view?.showKeyMessage(
                KeyRes(R.string.snackbar_error_cant_change_storage_while_downloading)
            )
            // Re-sends the stored value so the toggle the user flipped is shown in its saved state
            // again.
            view?.updateDownloadState(parameterManager.isOnlySaveContentViaWifi(), totalVideos)
        } else if (!onlyOverWifi && totalVideos > 0) {
            view?.showRestartPrompt()
        } else {
            parameterManager.setOnlySaveContentViaWifi(onlyOverWifi)
            if (onlyOverWifi) CoreApplication.instance?.startNetworkJob()
        }
    }

    /**
     * Forces the Wi-Fi-only setting off and shows a zero item count. If the sync service is
     * connected, it then passes the service's current in-progress state back through onToggled;
     * otherwise that step is skipped.
     */
    fun refreshView() {
        parameterManager.setOnlySaveContentViaWifi(false)
        view?.updateDownloadState(parameterManager.isOnlySaveContentViaWifi(), 0)
        syncService?.let {
            it.onToggled(it.isSyncInProgress())
        }

    }

    fun setAutoDeleteSavedVideo(autoDelete: Boolean) {
        parameterManager.saveBooleanParameter(
            type = ParameterType.AutoDeleteSavedVideo,
            value = autoDelete
        )
    }

    fun setScrollToFirstUnwatched(scrollToFirstUnwatched: Boolean) {
        parameterManager.saveBooleanParameter(
            type = LAParameterType.ScrollToFirstUnwatchedVideo,
            value = scrollToFirstUnwatched
        )
    }

    /**
     * Clears the session before starting the launcher activity, then asks the view to close
     * settings. requireContext throws if the fragment is not attached.
     */
    fun logout(fragment: SettingsFragment) {
        session.onLogout()
        val intent = Intent(fragment.requireContext(), LauncherActivity::class.java)
        fragment.startActivity(intent)
        view?.closeSettings()
    }

    /**
     * Returns the web page address by default. If the named app package is installed, the same
     * address is wrapped in that app's own scheme. A null context or package manager falls back to
     * the web address.
     */
    fun getFacebookUrl(context: Context?): String {
        var facebookUrl = FACEBOOK_URL
        val packageManager: PackageManager? = context?.packageManager
        if (packageManager != null && isPackageInstalled(packageManager, "com.facebook.katana")) {
            facebookUrl = "fb://facewebmodal/f?href=$FACEBOOK_URL"
        }
        return facebookUrl
    }

    /**
     * getPackageInfo serves only as an existence probe here: it throws NameNotFoundException for
     * an absent package, which maps to false.
     */
    private fun isPackageInstalled(packageManager: PackageManager, packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun getTwitterUrl(): String {
        return TWITTER_URL
    }

    fun getLinkedinUrl(): String {
        return LINKEDIN_URL
    }

    fun getYoutubeUrl(): String {
        return YOUTUBE_URL
    }

    /**
     * Shows a picker over the DeployStage values, but only when the production URL is
     * configurable. Index 0 stands for production, so index 0 is preselected when production is in
     * use and 1 otherwise. Choosing the other stage stores it and logs out through the fragment
     * passed to the callback. Reselecting the current stage does nothing.
     */
    fun showSpeedDialog() {
        if (parameterManager.isProdUrlConfigurable()) {
            view?.showPickerDialog(
                options = DeployStage.values().toList(),
                selectedIndex = if (parameterManager.isUseProdUrl()) 0 else 1
            ) { index, fragment ->
                val updateProd = index == 0
                if (updateProd != parameterManager.isUseProdUrl()) {
                    parameterManager.setUseProdUrl(updateProd)
                    logout(fragment)
                }
            }
        }
    }

    /**
     * tappedIndex must fall within the list from the last updateStorageOptions call; an
     * out-of-range index throws.
     */
    fun onStoragePreferenceSelected(tappedIndex: Int) {
        val selectedValue = storagePreferenceList[tappedIndex]
        setStoragePreference(selectedValue)
    }

    /**
     * Maps the label back to a StoragePreference and returns early when it is unchanged, so
     * reselecting the current option never shows the download error. While downloads are active
     * the change is refused. Otherwise the remembered external path is cleared before the new
     * preference is stored.
     */
    private fun setStoragePreference(selectedValue: String) {

        val currentPreference = parameterManager.getStoragePreference()
        val newPreference = StoragePreference.getFromValue(selectedValue)

        if (currentPreference == newPreference) return

        if (syncService?.hasActiveDownloads() == true) {
            view?.showKeyMessage(
                KeyRes(R.string.snackbar_error_cant_change_storage_while_downloading)
            )
        } else {
            parameterManager.setKnownGoodExternalPath("")
            parameterManager.setStoragePreference(newPreference)
        }

    }

    /**
     * Reads the subscription flag once and passes it to all three update calls.
     */
    fun loadSettings(supportsPiPMode: Boolean) {
        supportsPiP = supportsPiPMode

        val autoDelete = parameterManager.getBooleanParameter(ParameterType.AutoDeleteSavedVideo)
        view?.setAutoDeleteEnabled(autoDelete.value as Boolean)

        val scrollToUnwatched = parameterManager.getBooleanParameter(
            LAParameterType.ScrollToFirstUnwatchedVideo
        )
        view?.setScrollToFirstUnwatchedEnabled(scrollToUnwatched.value as Boolean)

        val subState = parameterManager.getUserSubscriptionState()
        val canAccessContent = subState.canAccessPaidContent

        updateSavedVideos(canAccessContent)
        updateStorageOptions(canAccessContent)
        updateSubscriptionView(canAccessContent)

        showSpeedDialog()
    }

    fun updateSubscriptionView(canAccessContent: Boolean) {
        if (canAccessContent) {
            view?.showUpgradePrompt()
        }
    }

    /**
     * Without paid access, the Wi-Fi-only flag is reset to false and the view is not updated.
     */
    fun updateSavedVideos(canAccessContent: Boolean) {
        if (canAccessContent) {
            val totalVideos = savedItemDao.countItemsByType(null)
            view?.updateDownloadState(parameterManager.isOnlySaveContentViaWifi(), totalVideos)
        } else {
            parameterManager.setOnlySaveContentViaWifi(false)
        }
    }

    /**
     * Builds the picker only when paid content is accessible and external storage is mounted. A
     * stored UNDEFINED preference puts its own label first, giving [UNDEFINED, INTERNAL, EXTERNAL]
     * with index 0 selected. Otherwise the list is [INTERNAL, EXTERNAL], with index 1 selected for
     * EXTERNAL and 0 for anything else.
     */
    fun updateStorageOptions(canAccessContent: Boolean) {
        if (canAccessContent && StoragePath.isExternalStorageMounted()) {
            val preference: StoragePreference = parameterManager.getStoragePreference()
            var currentDefaultIndex = 0
            // Replaced rather than cleared, so a list handed to the view earlier is left as it
            // was.
            storagePreferenceList = mutableListOf()
            if (preference == StoragePreference.UNDEFINED) {
                storagePreferenceList.add(KeyRes(preference.resValue).get())
            }
            if (preference == StoragePreference.EXTERNAL) {
                currentDefaultIndex = 1
            }

            storagePreferenceList.add(KeyRes(StoragePreference.INTERNAL.resValue).get())
            storagePreferenceList.add(KeyRes(StoragePreference.EXTERNAL.resValue).get())
            view?.showStorageOptions(storagePreferenceList, currentDefaultIndex)
        }
    }

    interface SettingsView {
        fun setAutoDeleteEnabled(isEnabled: Boolean)
        fun setScrollToFirstUnwatchedEnabled(isEnabled: Boolean)
        fun closeSettings()
        /**
         * The first argument receives the Wi-Fi-only flag in every call made by this controller.
         */
        fun updateDownloadState(autoDelete: Boolean, totalVideos: Int)
        fun showStorageOptions(options: List<String>, selectedIndex: Int)
        fun showUpgradePrompt()
        fun showRestartPrompt()
        fun showKeyMessage(keyRes: Key)
        fun showPickerDialog(
            options: List<Environment2>,
            selectedIndex: Int,
            onSelected: (Int, SettingsFragment) -> Unit
        )
    }
}
