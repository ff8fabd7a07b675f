package app.di.bindings

import app.auth2.LoginRepository.AuthApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object ResolvedAccessorProviderE0 : Function1<NoArgBindingKodein<Any>, AuthApi> {
  override fun invoke(scope: NoArgBindingKodein<Any>): AuthApi {
    val token = TT(Retrofit::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    // A resolved value that is not an Retrofit fails here with ClassCastException rather than yielding
    // null.
    val holder = dep0 as Retrofit
    return holder.create(AuthApi::class.java)
  }
}
