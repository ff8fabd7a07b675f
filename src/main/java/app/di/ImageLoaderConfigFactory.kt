package app.di

import app.identity.AppIdentifier
import app.playback.settings.AppSettings
import q.c.a.f_2
import q.c.a.k0.i_2

class ImageLoaderConfigFactory : (i_2<*>) -> AppIdentifier {
    override fun invoke(scope: i_2<*>): AppIdentifier {
        val appSettings: AppSettings = scope.c().a(f_2(AppSettings::class.java), null)
        // AppIdentifier needs only AppSettings; each call builds a new instance.
        return AppIdentifier(appSettings)
    }
}
