package app.di

import device.registration.DeviceRegistrationApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Resolves r_2 and returns its b result for DeviceRegistrationService.
 */
val ProgressStoreProvider: (i_2<*>) -> DeviceRegistrationApi.DeviceRegistrationService = { scope ->
    scope.c().a(f_2(r_2::class.java), null).b(DeviceRegistrationApi.DeviceRegistrationService::class.java)
}
