/*
 * Creates a NetworkChecker from the container's EventPublisher and Android ConnectivityManager,
 * both looked up without a tag each time the binding runs.
 */
package app.di

import android.net.ConnectivityManager
import app.network.NetworkChecker
import app.events.bus.EventPublisher
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ConnectivityRepositoryFactory : Function1<NoArgSimpleBindingKodein<out Any>, NetworkChecker> {
   public override operator fun invoke(receiver: NoArgSimpleBindingKodein<out Any>): NetworkChecker {
      // The publisher comes first and the connectivity manager second, matching the constructor
      // order.
      return NetworkChecker(
         receiver.dkodein.Instance(TT(EventPublisher::class.java), null),
         receiver.dkodein.Instance(TT(ConnectivityManager::class.java), null)
      )
   }
}
