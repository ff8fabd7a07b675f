package com.branera.branera

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import app.database.migration.DatabaseMigrator
import app.di.bindings.LADatabaseModule
import app.di.bindings.LAGeneralModule
import app.legacydb.LegacyStorIOHelper
import app.learning.mobile.db.AppDatabase
import app.mobile.main.database.AppDatabaseHelper
import app.nav.PostLoginScreenController
import app.playback.video.service.PendingIntentProvider
import app.navigation.ActivityRouter
import app.storage.storio.StorIOSQLiteOpenHelper
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.branera.activity.tv.LATvMainActivity
import com.branera.branera.login.mobile.LAMobileLoginActivity
import com.branera.branera.login.tv.LATvLoginActivity
import com.branera.branera.model.param.LAParameterConverter
import com.branera.branera.video4.LAVideo4Activity
import com.branera.core.CoreApplication
import app.lannoza.ui.PersistableView
import com.google.firebase.FirebaseApp
import org.kodein.di.AnyToken
import org.kodein.di.Kodein
import org.kodein.di.bindings.SimpleContextTranslator
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * The application: the core with the app's own modules, databases and screens.
 */
class BraneRaApplication : CoreApplication() {

    /** The study guide's view, kept while its screen is recreated. */
    private var pdfView: PersistableView? = null

    override fun createKodeinBuilder() = Kodein.Module("BraneRaModule") {
        import(LAGeneralModule)
        import(LADatabaseModule)
        // A screen or service asks in its own context; what it asks for is bound without one, so its
        // lookup first tries that binding as it stands (an interface is bound beside implementations).
        RegisterContextTranslator(SimpleContextTranslator<Any, Any>(AnyToken, AnyToken) { it })
        bind<PostLoginScreenController<*, *, *, *>>() with singleton {
            PostLoginScreenController(
                LAMobileMainActivity::class.java, LAMobileLoginActivity::class.java,
                LATvMainActivity::class.java, LATvLoginActivity::class.java
            )
        }
        bind<ActivityRouter>() with provider { instance<PostLoginScreenController<*, *, *, *>>() }
        // The video service's notification brings the player back to the front.
        bind<PendingIntentProvider>() with provider {
            object : PendingIntentProvider {
                override fun createPendingIntent(): PendingIntent = PendingIntent.getActivity(
                    this@BraneRaApplication, 0,
                    Intent(this@BraneRaApplication, LAVideo4Activity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        }
    }

    /**
     * Firebase starts here, before the providers; where a host starts no providers (Robolectric)
     * its own provider never would. On a device the provider starts later and finds it running.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        FirebaseApp.initializeApp(this)
    }

    /**
     * An application is its own application context, also before its host records it as such
     * (Robolectric does that only after onCreate, where Firebase's parts already ask for it).
     */
    override fun getApplicationContext(): Context = super.getApplicationContext() ?: this

    override fun getModuleVersions() =
        listOf("BraneRa ${packageManager.getPackageInfo(packageName, 0).versionName}")

    override fun createOldStorIOHelper(): LegacyStorIOHelper = AppDatabase(this)

    override fun createSQLiteOpenHelper(): StorIOSQLiteOpenHelper =
        AppDatabaseHelper(this).apply { initStorIOSQLite(this@BraneRaApplication, LAParameterConverter()) }

    override fun onStorIOHelpersReady(oldStorIOHelper: LegacyStorIOHelper?, storIOHelper: StorIOSQLiteOpenHelper?) =
        DatabaseMigrator.copyAll(oldStorIOHelper, storIOHelper)

    /**
     * A restored screen gets the view it had, taken out of its old parent; otherwise a new view.
     */
    fun obtainPdfView(activity: Activity, restored: Boolean): PersistableView {
        val kept = pdfView
        if (restored && kept != null) {
            (kept.parent as? ViewGroup)?.removeView(kept)
            return kept
        }
        return PersistableView(activity, null).also { pdfView = it }
    }

    fun releasePdfView() {
        pdfView = null
    }
}
