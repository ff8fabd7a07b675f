/*
 * Lists the parameter keys as CoreParameter values, each carrying a code string and the name of
 * the parameter class that holds its value. In every entry the code string equals the entry name,
 * so renaming an entry without editing its code string, or the other way round, breaks that match.
 * String-valued entries take StringParameter.REFERENCE_TYPE and follow that constant if it
 * changes. The other type names are literal strings that must be kept in step by hand.
 */
package com.branera.core.model.param

import com.branera.core.model.CoreParameter

/**
 * The known parameter keys, each paired with the reference type
 * of the parameter that holds its value.
 */
@Suppress("EnumEntryName")
enum class ParameterType(override val code: String,
                         override val valueType: String): CoreParameter {
    /**
     * Blank lines only group the entries. Declaration order sets each entry's ordinal, so
     * inserting an entry shifts the ordinal of every entry after it.
     */
    LastKnownUsername("LastKnownUsername", StringParameter.REFERENCE_TYPE),
    /**
     * Unlike the string entries, this literal is tied to no constant. It must equal the valueType
     * that the integer parameter class reports, or the two no longer agree.
     */
    LastKnownUserID("LastKnownUserID", "IntegerParameter"),
    LastKnownUserEmail("LastKnownUserEmail", StringParameter.REFERENCE_TYPE),
    LastKnownUserUUID("LastKnownUserUUID", StringParameter.REFERENCE_TYPE),
    LastKnownUserAuth0ID("LastKnownUserAuth0ID", StringParameter.REFERENCE_TYPE),
    DeviceRegistered("DeviceRegistered", "BooleanParameter"),
    LastTimeLoggedIn("LastTimeLoggedIn", "DateTimeParameter"),
    UserSubscriptionState("UserSubscriptionState", "IntegerParameter"),
    UserSubscriptionFetchCount("UserSubscriptionFetchCount", "IntegerParameter"),

    SSOLogin("SSOLogin", "BooleanParameter"),
    /**
     * Tokens use the string type, so a StringParameter built for one with a null value holds the
     * empty string rather than null.
     */
    OAuthAccessToken("OAuthAccessToken", StringParameter.REFERENCE_TYPE),
    OAuthRefreshToken("OAuthRefreshToken", StringParameter.REFERENCE_TYPE),
    OAuthAccessTokenExpiration("OAuthAccessTokenExpiration", "DateTimeParameter"),
    NewAuthIdToken("NewAuthIdToken", StringParameter.REFERENCE_TYPE),
    NewAuthAccessToken("NewAuthAccessToken", StringParameter.REFERENCE_TYPE),
    NewAuthTokenType("NewAuthTokenType", StringParameter.REFERENCE_TYPE),
    NewAuthRefreshToken("NewAuthRefreshToken", StringParameter.REFERENCE_TYPE),
    NewAuthScope("NewAuthScope", StringParameter.REFERENCE_TYPE),
    NewAuthExpiration("NewAuthExpiration", "DateTimeParameter"),

    StoragePreference("StoragePreference", StringParameter.REFERENCE_TYPE),
    AlreadyAskedForStoragePermission("AlreadyAskedForStoragePermission", "BooleanParameter"),
    AutoDeleteSavedVideo("AutoDeleteSavedVideo", "BooleanParameter"),

    AppInstallDateTime("AppInstallDateTime", "DateTimeParameter"),
    AppUpdateDateTime("AppUpdateDateTime", "DateTimeParameter"),
    AppLastCrashDateTime("AppLastCrashDateTime", "DateTimeParameter"),
    AppCompletedVideos("AppCompletedVideos", "IntegerParameter"),
    AppLastTimePromptForReviewDateTime("AppLastTimePromptForReviewDateTime", "DateTimeParameter"),
    AppTimesPromptedForReview("AppTimesPromptedForReview", "IntegerParameter"),
    AppVersion("AppVersion", "IntegerParameter"),

    KnownGoodExternalPath("KnownGoodExternalPath", StringParameter.REFERENCE_TYPE),
    AppStoredId("AppStoredId", StringParameter.REFERENCE_TYPE),

    NetworkCheckerJobId("NetworkCheckerJobId", "IntegerParameter"),

    HasDismissedUpgradeBanner("HasDismissedUpgradeBanner", "BooleanParameter"),

    NeedsToMigrateDatabase("NeedsToMigrateDatabase", "BooleanParameter"),

    OnlySaveContentViaWifi("OnlySaveContentViaWifi", "BooleanParameter"),

    CastCurrentItemId("CastCurrentItemId", StringParameter.REFERENCE_TYPE),
    PlayVideoWithScreenOff("PlayVideoWithScreenOff", "BooleanParameter"),
    EnablePictureInPicture("EnablePictureInPicture", "BooleanParameter"),
    EnableSubtitles("EnableSubtitles", "BooleanParameter"),
    DefaultVideoPlaybackSpeed("DefaultVideoPlaybackSpeed", StringParameter.REFERENCE_TYPE),
    AutoPlayNextVideo("AutoPlayNextVideo", "BooleanParameter"),

    EnablePhaseOneMigration("EnablePhaseOneMigration", "BooleanParameter"),

    TVMode("TVMode", "BooleanParameter"),

    Nonce("Nonce", StringParameter.REFERENCE_TYPE),

    DevModeEnabled("DevModeEnabled", "BooleanParameter"),
    UseProdURL("UseProdURL", "BooleanParameter"),

    /**
     * UnknownParameter is the last entry, and the semicolon after it closes the entry list. It is
     * declared as a string parameter, and its code matches its name like every other entry.
     */
    UnknownParameter("UnknownParameter", StringParameter.REFERENCE_TYPE);
}
