package app.di

import device.registration.DeviceRegistrationApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * Resolves Retrofit and returns its create result for DeviceRegistrationService.
 */
val ProgressStoreProvider: (NoArgBindingKodein<*>) -> DeviceRegistrationApi.DeviceRegistrationService = { scope ->
    scope.dkodein.Instance(TT(Retrofit::class.java), null).create(DeviceRegistrationApi.DeviceRegistrationService::class.java)
}
