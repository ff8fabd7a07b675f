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

/**
 * Typed accessors over the parameter table. Each getter creates its row on first read with the
 * given default, so reading can also write.
 */
abstract class AppSettings(parameterDao: ParameterTable, eventBus: EventPublisher) :
        ParameterStore(parameterDao, eventBus) {

    //region Getters for settings

    fun getLastKnownUserEmail() = getStringParameter(LastKnownUserEmail).value

    fun getLastKnownUserId() = getIntegerParameter(LastKnownUserID).value.toInt()
    fun getLastKnownUserUuid() = getStringParameter(LastKnownUserUUID).value
    fun getLastKnownUsername() = getStringParameter(LastKnownUsername).value
    fun getLastTimeLoggedIn() = getDateTimeParameter(LastTimeLoggedIn, DateTime.now().minusMonths(2)).value

    fun getOAuthAccessToken() = getStringParameter(OAuthAccessToken).value

    fun getOAuthAccessTokenExpiration() =
            getDateTimeParameter(OAuthAccessTokenExpiration, DateTime.now().minusMonths(2)).value

    /**
     * Read-and-clear. With no row, the default true is stored and returned. After that, false is
     * saved, so only the first call returns true. The read must come before the save.
     */
    fun takeNeedsToMigrateDatabase(): Boolean {
        val needsMigration = getBooleanParameter(NeedsToMigrateDatabase, true).value
        if (needsMigration) {
            saveBooleanParameter(NeedsToMigrateDatabase, false)
        }
        return needsMigration
    }

    fun getNetworkCheckerJobId() = getIntegerParameter(NetworkCheckerJobId).value.toInt()

    fun getNonce() = getStringParameter(Nonce).value

    fun getNewAuthAccessToken() = getStringParameter(NewAuthAccessToken).value

    /**
     * AuthSession.defaultExpiration() is used only when no expiration row exists, and it is then
     * stored.
     */
    fun getNewAuthExpiration() = getDateTimeValue(NewAuthExpiration, AuthSession.defaultExpiration())

    fun isOnlySaveContentViaWifi() = getBooleanParameter(OnlySaveContentViaWifi, false).value
    fun isPlayVideoWithScreenOff() = getBooleanParameter(PlayVideoWithScreenOff).value
    fun isSsoLogin() = getBooleanParameter(SSOLogin, false).value

    /**
     * A missing row yields the empty string, which is what getFromValue receives.
     */
    fun getStoragePreference() =
            StoragePreference.getFromValue(getStringParameter(ParameterType.StoragePreference).value)

    fun isTvMode() = getBooleanParameter(TVMode, false).value

    fun getAppTimesPromptedForReview() = getIntegerParameter(AppTimesPromptedForReview).value.toInt()
    /**
     * The stored UseProdURL is consulted only when isProdUrlConfigurable returns true. Otherwise,
     * true is returned regardless of what setUseProdUrl saved.
     */
    fun isUseProdUrl() = if (isProdUrlConfigurable()) getBooleanParameter(UseProdURL, true).value else true
    fun getUserSubscriptionFetchCount() = getIntegerParameter(UserSubscriptionFetchCount).value.toInt()
    fun getUserSubscriptionState() =
            UserSubscriptionState.getFromId(getIntegerParameter(ParameterType.UserSubscriptionState).value)

    //endregion

    fun getDateTimeValue(coreParameterType: ParameterType, value: DateTime): DateTime {
        return getDateTimeParameter(coreParameterType, value).value
    }

    /**
     * Returns the new count. For example, a stored 2 is saved as 3, and 3 is returned.
     */
    fun incrementAppTimesPromptedForReview(): Int {
        val count = getAppTimesPromptedForReview()
        saveIntegerParameter(AppTimesPromptedForReview, count + 1)
        return count + 1
    }

    fun setAppLastTimePromptForReviewDateTime(value: DateTime) =
            saveDateTimeParameter(AppLastTimePromptForReviewDateTime, value)

    fun setAutoPlayNextVideo(value: Boolean) = saveBooleanParameter(AutoPlayNextVideo, value)
    /**
     * This builds the parameter directly. It skips saveStringParameter, but value is already
     * non-null.
     */
    fun setCastCurrentItemId(value: String) = saveParameter(StringParameter(CastCurrentItemId, value))
    fun setDefaultVideoPlaybackSpeed(value: VideoPlaybackRate) =
            saveStringParameter(DefaultVideoPlaybackSpeed, value.value)

    fun setDevModeEnabled(enabled: Boolean) = saveBooleanParameter(DevModeEnabled, enabled)

    fun setDeviceRegistered(registered: Boolean) = saveBooleanParameter(DeviceRegistered, registered)
    fun setEnablePhaseOneMigration(enable: Boolean) =
            saveBooleanParameter(EnablePhaseOneMigration, enable)

    fun setEnablePictureInPicture(value: Boolean) = saveBooleanParameter(EnablePictureInPicture, value)
    fun setEnableSubtitles(value: Boolean) = saveBooleanParameter(EnableSubtitles, value)
    fun setHasDismissedUpgradeBanner(dismissed: Boolean) =
            saveBooleanParameter(HasDismissedUpgradeBanner, dismissed)

    fun setKnownGoodExternalPath(value: String) = saveStringParameter(KnownGoodExternalPath, value)

    fun setLastKnownUserAuth0Id(value: String) = saveStringParameter(LastKnownUserAuth0ID, value)
    fun setLastKnownUserEmail(value: String) = saveStringParameter(LastKnownUserEmail, value)

    fun getAppCompletedVideos() = getIntegerParameter(AppCompletedVideos).value.toInt()

    fun setLastKnownUserId(value: Int) = saveIntegerParameter(LastKnownUserID, value)

    fun getAppInstallDateTime() = getDateTimeValue(AppInstallDateTime, DateTime.now())

    fun setLastKnownUserUuid(value: String) = saveStringParameter(LastKnownUserUUID, value)

    fun getAppLastCrashDateTime() = getDateTimeValue(AppLastCrashDateTime, DateTime.now())

    fun setLastKnownUsername(value: String) = saveStringParameter(LastKnownUsername, value)

    fun getAppLastTimePromptForReviewDateTime() =
            getDateTimeValue(AppLastTimePromptForReviewDateTime, DateTime.now())

    fun setLastTimeLoggedIn(value: DateTime) = saveDateTimeParameter(LastTimeLoggedIn, value)

    fun getAppUpdateDateTime() = getDateTimeValue(AppUpdateDateTime, DateTime.now())

    fun setNetworkCheckerJobId(value: Int) = saveIntegerParameter(NetworkCheckerJobId, value)

    fun isAutoPlayNextVideo() = getBooleanParameter(AutoPlayNextVideo).value

    /**
     * Internal, so only code in this module can overwrite the nonce.
     */
    internal fun setNonce(value: String) = saveStringParameter(Nonce, value)

    fun getCastCurrentItemId() = getStringParameter(CastCurrentItemId).value

    fun setOnlySaveContentViaWifi(value: Boolean) = saveBooleanParameter(OnlySaveContentViaWifi, value)

    fun getDefaultVideoPlaybackSpeed() =
            VideoPlaybackRate.getFromValue(getStringParameter(DefaultVideoPlaybackSpeed).value)

    fun setPlayVideoWithScreenOff(value: Boolean) = saveBooleanParameter(PlayVideoWithScreenOff, value)

    internal fun setSsoLogin(value: Boolean) = saveBooleanParameter(SSOLogin, value)

    fun isProdUrlConfigurable() = false

    fun isDeviceRegistered() = getBooleanParameter(DeviceRegistered, false).value

    fun setStoragePreference(value: StoragePreference) =
            saveStringParameter(ParameterType.StoragePreference, value.value)

    fun isEnablePhaseOneMigration() = getBooleanParameter(EnablePhaseOneMigration, false).value

    fun setTvMode(value: Boolean) = saveBooleanParameter(TVMode, value)

    fun isEnablePictureInPicture() = getBooleanParameter(EnablePictureInPicture, false).value

    fun setUseProdUrl(value: Boolean) = saveBooleanParameter(UseProdURL, value)

    fun isEnableSubtitles() = getBooleanParameter(EnableSubtitles, false).value

    internal fun setUserSubscriptionFetchCount(count: Int) =
            saveIntegerParameter(UserSubscriptionFetchCount, count)

    fun isHasDismissedUpgradeBanner() = getBooleanParameter(HasDismissedUpgradeBanner, false).value

    /**
     * Null is normalised to "" the same way getStringValue does it.
     */
    fun getKnownGoodExternalPath(): String {
        with(getStringParameter(KnownGoodExternalPath)) {
            return if (!TextUtils.isEmpty(value)) value else ""
        }
    }

    fun getLastKnownUserAuth0Id() = getStringParameter(LastKnownUserAuth0ID).value
}
