package app.content.progress

import api.client.BaseApiClient
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Wraps the Retrofit-created staging service with the shared ObjectMapper and UrlResolver, in
 * this constructor order (ServiceFactoryD builds it so).
 */
class CoursesStagingApi(
    stagingService: CoursesStagingService,
    objectMapper: ObjectMapper,
    urlResolver: UrlResolver
) : BaseApiClient<CoursesStagingApi.CoursesStagingService>(stagingService, objectMapper, urlResolver),
    CoursesApi {

    /**
     * Network Interface; Retrofit creates it from the shared instance.
     */
    interface CoursesStagingService
}
