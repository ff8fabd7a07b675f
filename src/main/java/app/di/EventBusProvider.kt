/*
 * Builds a dedicated greenrobot EventBus that logs through the app logger, then wraps it, along
 * with the logger, in an EventBusDispatcher.
 */
package app.di

import app.events.bus.EventBusDispatcher
import app.logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusBuilder
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object EventBusProvider : Function1<NoArgSimpleBindingKodein<out Any>, EventBusDispatcher> {
   public override operator fun invoke(receiver: NoArgSimpleBindingKodein<out Any>): EventBusDispatcher {
      val builder: EventBusBuilder = EventBus.builder()
      // The logger must be set before build(), because build() applies the builder's settings when
      // it creates a new EventBus, separate from EventBus.getDefault().
      builder.logger(
         receiver.dkodein.Instance(TT(Logger::class.java), null)
      )
      return EventBusDispatcher(
         builder.build(),
         receiver.dkodein.Instance(TT(Logger::class.java), null)
      )
   }
}
