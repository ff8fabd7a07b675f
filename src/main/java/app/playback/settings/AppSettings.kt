/*
 * Exposes typed application settings (user identity, auth tokens, playback and storage
 * preferences, review-prompt counters and feature flags) as functions and Kotlin properties. Each
 * one reads or writes a single ParameterType entry through the inherited ParameterStore helpers.
 * Nothing is cached here: every read calls the table's get and every write is an insert-or-update,
 * so a value saved through one accessor is what the next read of that type sees. Several settings
 * have both a function and a property, and the property uses @JvmName to give Java callers a short
 * name. Defaults are supplied at each read rather than stored.
 */
package app.playback.settings

import android.text.TextUtils
import app.auth.AuthSession
import app.events.bus.EventPublisher
import app.storage.tables.ParameterTable
import com.branera.core.model.StoragePreference
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.VideoPlaybackRate
import com.branera.core.model.param.ParameterType
import com.branera.core.model.param.ParameterType.*
import com.branera.core.model.param.StringParameter
import org.joda.time.DateTime

abstract class AppSettings(parameterDao: ParameterTable, eventBus: EventPublisher) :
        ParameterStore(parameterDao, eventBus) {

    //region Getters for settings

    fun getLastKnownUserEmail() = getStringParameter(LastKnownUserEmail).value

    /**
     * No default is passed, so an unset entry falls back to the empty-string default of
     * getParameter before the IntegerParameter value is narrowed with toInt().
     */
    var lastKnownUserId: Int get() = getIntegerParameter(LastKnownUserID).value.toInt()
        set(value) = saveIntegerParameter(LastKnownUserID, value)
    fun getLastKnownUserUuid() = getStringParameter(LastKnownUserUUID).value
    val lastKnownUserUuid: String @JvmName("lastKnownUserUuid") get() = getLastKnownUserUuid()
    val lastKnownUsername get() = getStringParameter(LastKnownUsername).value
    /**
     * When no login time is stored, the default is two months before now, so a missing value reads
     * as an old login rather than a recent one.
     */
    val lastTimeLoggedIn get() = getDateTimeParameter(LastTimeLoggedIn, DateTime.now().minusMonths(2)).value

    val oAuthAccessToken get() = getStringParameter(OAuthAccessToken).value

    fun getOAuthAccessTokenExpiration() =
            getDateTimeParameter(OAuthAccessTokenExpiration, DateTime.now().minusMonths(2)).value

    /**
     * This is a read-and-clear. The flag defaults to true, so the first call on a fresh table
     * returns true and writes false. Later calls return false until something stores true again.
     */
    fun takeNeedsToMigrateDatabase(): Boolean {
        val needsMigration = getBooleanParameter(NeedsToMigrateDatabase, true).value
        if (needsMigration) {
            saveBooleanParameter(NeedsToMigrateDatabase, false)
        }
        return needsMigration
    }

    var networkCheckerJobId: Int get() = getIntegerParameter(NetworkCheckerJobId).value.toInt()
        set(value) = saveIntegerParameter(NetworkCheckerJobId, value)

    fun getNonce() = getStringParameter(Nonce).value

    val newAuthAccessToken get() = getStringParameter(NewAuthAccessToken).value

    fun getNewAuthExpiration() = getDateTimeValue(NewAuthExpiration, AuthSession.defaultStartDate)

    fun isOnlySaveContentViaWifi() = getBooleanParameter(OnlySaveContentViaWifi, false).value
    val isOnlySaveContentViaWifi: Boolean @JvmName("onlySaveContentViaWifi") get() = isOnlySaveContentViaWifi()
    var isPlayVideoWithScreenOff: Boolean get() = getBooleanParameter(PlayVideoWithScreenOff).value
        set(value) = saveBooleanParameter(PlayVideoWithScreenOff, value)
    val isSsoLogin get() = getBooleanParameter(SSOLogin, false).value

    fun getStoragePreference() =
            StoragePreference.getFromValue(getStringParameter(ParameterType.StoragePreference).value)
    val storagePreference: StoragePreference @JvmName("storagePreference") get() = getStoragePreference()

    fun isTvMode() = getBooleanParameter(TVMode, false).value

    val appTimesPromptedForReview get() = getIntegerParameter(AppTimesPromptedForReview).value.toInt()
    /**
     * The stored UseProdURL flag, with default true, is consulted only when isProdUrlConfigurable
     * returns true. With that function's body returning false, the result here is true.
     */
    fun isUseProdUrl() = if (isProdUrlConfigurable()) getBooleanParameter(UseProdURL, true).value else true
    fun getUserSubscriptionFetchCount() = getIntegerParameter(UserSubscriptionFetchCount).value.toInt()
    fun getUserSubscriptionState() =
            UserSubscriptionState.getFromId(getIntegerParameter(ParameterType.UserSubscriptionState).value)
    val userSubscriptionState: UserSubscriptionState @JvmName("userSubscriptionState") get() = getUserSubscriptionState()

    //endregion

    fun getDateTimeValue(coreParameterType: ParameterType, value: DateTime): DateTime {
        return getDateTimeParameter(coreParameterType, value).value
    }

    /**
     * Reads the current count, writes count + 1 and returns the new value. For example, a stored 2
     * is saved as 3 and 3 is returned.
     */
    fun incrementAppTimesPromptedForReview(): Int {
        val count = appTimesPromptedForReview
        saveIntegerParameter(AppTimesPromptedForReview, count + 1)
        return count + 1
    }

    fun setAppLastTimePromptForReviewDateTime(value: DateTime) =
            saveDateTimeParameter(AppLastTimePromptForReviewDateTime, value)

    /**
     * Builds the StringParameter directly instead of using saveStringParameter. The value is
     * non-null here, so no null-to-empty mapping is needed.
     */
    fun setCastCurrentItemId(value: String) = saveParameter(StringParameter(CastCurrentItemId, value))

    fun setParameter(type: ParameterType, value: Boolean) = saveBooleanParameter(type, value)

    fun setDevModeEnabled(enabled: Boolean) = saveBooleanParameter(DevModeEnabled, enabled)

    fun setDeviceRegistered(registered: Boolean) = saveBooleanParameter(DeviceRegistered, registered)

    fun setEnableSubtitles(value: Boolean) = saveBooleanParameter(EnableSubtitles, value)
    fun setHasDismissedUpgradeBanner(dismissed: Boolean) =
            saveBooleanParameter(HasDismissedUpgradeBanner, dismissed)

    fun setKnownGoodExternalPath(value: String) = saveStringParameter(KnownGoodExternalPath, value)
    var knownGoodExternalPath: String @JvmName("knownGoodExternalPath") get() = getKnownGoodExternalPath()
        @JvmName("knownGoodExternalPath") set(value) = setKnownGoodExternalPath(value)

    fun setLastKnownUserAuth0Id(value: String) = saveStringParameter(LastKnownUserAuth0ID, value)
    /**
     * Accepts null, which saveStringParameter stores as an empty string.
     */
    fun setLastKnownUserEmail(value: String?) = saveStringParameter(LastKnownUserEmail, value)

    val appCompletedVideos get() = getIntegerParameter(AppCompletedVideos).value.toInt()

    /**
     * Unlike the login and token dates, these timestamps default to now when unset. An app with no
     * recorded install date therefore reads as installed at the moment of the call.
     */
    val appInstallDateTime get() = getDateTimeValue(AppInstallDateTime, DateTime.now())

    fun setLastKnownUserUuid(value: String) = saveStringParameter(LastKnownUserUUID, value)

    val appLastCrashDateTime get() = getDateTimeValue(AppLastCrashDateTime, DateTime.now())

    fun setLastKnownUsername(value: String) = saveStringParameter(LastKnownUsername, value)

    val appLastTimePromptForReviewDateTime get() =
            getDateTimeValue(AppLastTimePromptForReviewDateTime, DateTime.now())

    fun setLastTimeLoggedIn(value: DateTime) = saveDateTimeParameter(LastTimeLoggedIn, value)

    val appUpdateDateTime get() = getDateTimeValue(AppUpdateDateTime, DateTime.now())

    var isAutoPlayNextVideo: Boolean get() = getBooleanParameter(AutoPlayNextVideo).value
        set(value) = saveBooleanParameter(AutoPlayNextVideo, value)

    internal fun setNonce(value: String) = saveStringParameter(Nonce, value)

    fun getCastCurrentItemId() = getStringParameter(CastCurrentItemId).value

    fun setOnlySaveContentViaWifi(value: Boolean) = saveBooleanParameter(OnlySaveContentViaWifi, value)

    /**
     * The rate is stored as its string value and mapped back through
     * VideoPlaybackRate.getFromValue, which decides what an empty or unknown string becomes.
     */
    var defaultVideoPlaybackSpeed: VideoPlaybackRate get() =
            VideoPlaybackRate.getFromValue(getStringParameter(DefaultVideoPlaybackSpeed).value)
        set(value) = saveStringParameter(DefaultVideoPlaybackSpeed, value.value)

    internal fun setSsoLogin(value: Boolean) = saveBooleanParameter(SSOLogin, value)

    fun isProdUrlConfigurable() = false

    fun isDeviceRegistered() = getBooleanParameter(DeviceRegistered, false).value

    fun setStoragePreference(value: StoragePreference) =
            saveStringParameter(ParameterType.StoragePreference, value.value)

    var isEnablePhaseOneMigration: Boolean get() = getBooleanParameter(EnablePhaseOneMigration, false).value
        set(enable) = saveBooleanParameter(EnablePhaseOneMigration, enable)

    fun setTvMode(value: Boolean) = saveBooleanParameter(TVMode, value)

    var isEnablePictureInPicture: Boolean get() = getBooleanParameter(EnablePictureInPicture, false).value
        set(value) = saveBooleanParameter(EnablePictureInPicture, value)

    fun setUseProdUrl(value: Boolean) = saveBooleanParameter(UseProdURL, value)

    fun isEnableSubtitles() = getBooleanParameter(EnableSubtitles, false).value

    internal fun setUserSubscriptionFetchCount(count: Int) =
            saveIntegerParameter(UserSubscriptionFetchCount, count)

    fun isHasDismissedUpgradeBanner() = getBooleanParameter(HasDismissedUpgradeBanner, false).value

    /**
     * TextUtils.isEmpty is true for both null and empty, so the result is never null: a missing
     * path comes back as an empty string.
     */
    fun getKnownGoodExternalPath(): String {
        with(getStringParameter(KnownGoodExternalPath)) {
            return if (!TextUtils.isEmpty(value)) value else ""
        }
    }

    val lastKnownUserAuth0Id get() = getStringParameter(LastKnownUserAuth0ID).value
}
