package app.di

import android.net.ConnectivityManager
import app.network.NetworkChecker
import app.events.bus.EventPublisher
import q.c.a.f_2
import q.c.a.k0.l_2

internal object ConnectivityRepositoryFactory : Function1<l_2<out Any>, NetworkChecker> {
   public override operator fun invoke(receiver: l_2<out Any>): NetworkChecker {
      // NetworkChecker takes the event publisher first and the Android ConnectivityManager second,
      // matching its constructor.
      return NetworkChecker(
         receiver.c().a(f_2(EventPublisher::class.java), null),
         receiver.c().a(f_2(ConnectivityManager::class.java), null)
      )
   }
}
