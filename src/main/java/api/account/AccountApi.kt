/*
 * Plugs an account client into the shared base client with an empty Retrofit service interface, so
 * it sends no requests.
 */
package api.account

import api.client.BaseApiClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper

class AccountApi(service: AccountRetrofitService, objectMapper: ObjectMapper, urlProvider: UrlResolver) :
        BaseApiClient<AccountApi.AccountRetrofitService>(
                service, objectMapper, urlProvider),
        AccountApiContract {

    interface AccountRetrofitService
}
