package app.di

import app.events.bus.EventBusDispatcher
import app.logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusBuilder
import q.c.a.f_2
import q.c.a.k0.l_2

internal object EventBusProvider : Function1<l_2<out Any>, EventBusDispatcher> {
   public override operator fun invoke(receiver: l_2<out Any>): EventBusDispatcher {
      val builder: EventBusBuilder = EventBus.builder()
      // The Logger type is requested twice: once for EventBus's own messages, once for the
      // dispatcher itself.
      builder.logger(
         receiver.c().a(f_2(Logger::class.java), null)
      )
      return EventBusDispatcher(
         builder.build(),
         receiver.c().a(f_2(Logger::class.java), null)
      )
   }
}
