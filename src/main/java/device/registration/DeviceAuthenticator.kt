/*
 * Contract for registering a device and reporting the outcome through a callback listener.
 */
package device.registration

import app.auth.AuthSession

interface DeviceAuthenticator {
	fun registerDevice(clientId: String, clientSecret: String, listener: RegistrationListener)

	interface RegistrationListener {
		fun onRegistered(result: AuthSession.TagProvider)
	}
}
