package app.environment

import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves urls based on the currentEnvironment
 */
class UrlResolverImpl(var currentEnvironment: Environment2) : UrlResolver {
    /**
     * Entries are keyed by environment, type key and suffix, so a change of currentEnvironment
     * resolves against the new base.
     */
    private val urlMap = ConcurrentHashMap<String, String>()

    /**
     * Resolve to the correct url based on the environment
     * @param type the ServiceType
     * @param suffix the url suffix.  It will be appended to the resulting url
     * @param args as key-value pairs in the suffix
     * @return the url
     */
    override fun resolveUrl(
        type: ServiceType,
        suffix: String,
        vararg args: Pair<String, Any>
    ): String {

        val urlKey = "$currentEnvironment" + type.key + suffix
        var resultUrl = urlMap[urlKey] ?: let {
            var baseUrl = type.getUrl(currentEnvironment)

            if (baseUrl.last() != '/' && suffix.firstOrNull()?.let { it != '/' } == true) {
                baseUrl += "/"
            }

            "${baseUrl}${suffix}".apply {
                urlMap[urlKey] = this
            }
        }

        // Substitution runs after caching, so the cache keeps the template. "/u/{id}" with ("id",
        // 7) gives "/u/7".
        args.forEach {
            resultUrl = resultUrl.replace("""{${it.first}}""", it.second.toString())
        }

        return resultUrl
    }
}
