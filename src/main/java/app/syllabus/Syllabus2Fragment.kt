package app.syllabus

import analytics.event.TrackedEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.course.CourseViewedBySearchEvent
import app.analytics.course.CourseViewedBySelectEvent
import app.analytics.course.CourseViewedEvent
import app.base.CastFragment
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.core.model.LegacyCategory
import org.kodein.di.Kodein

/**
 * The detail screen of one course (its syllabus), opened from the course lists. The course comes
 * in through [newInstance]; its id, title, category and the opening options are kept in the
 * arguments.
 */
class Syllabus2Fragment : CastFragment() {

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    /** The course shown; set by [newInstance]. */
    var content: Content? = null
        private set

    val contentId: String?
        get() = arguments?.getString(ARG_CONTENT_ID)

    val displayTitle: String
        get() = arguments?.getString(ARG_DISPLAY_TITLE).orEmpty()

    val legacyCategory: LegacyCategory?
        get() = LegacyCategory.getNullableFromValue(arguments?.getString(ARG_CATEGORY))

    val startPath: String?
        get() = arguments?.getString(ARG_START_PATH)

    val gradedActivitiesAvailable: Boolean
        get() = arguments?.getBoolean(ARG_GRADED_ACTIVITIES) ?: false

    val isDeepLink: Boolean
        get() = arguments?.getBoolean(ARG_DEEP_LINK) ?: false

    override fun getDefaultAnalyticsEvent(): TrackedEvent = CourseViewedEvent(content)

    override fun onCreate(savedInstanceState: Bundle?) {
        analyticsBySearchEvent = CourseViewedBySearchEvent(content)
        analyticsBySelectEvent = CourseViewedBySelectEvent(content)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_syllabus2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.fragment_syllabus2_title)?.text =
            displayTitle.ifBlank { content?.title.orEmpty() }
    }

    companion object {
        private const val ARG_CONTENT_ID = "SYLLABUS_CONTENT_ID"
        private const val ARG_DISPLAY_TITLE = "SYLLABUS_DISPLAY_TITLE"
        private const val ARG_CATEGORY = "SYLLABUS_CATEGORY"
        private const val ARG_START_PATH = "SYLLABUS_START_PATH"
        private const val ARG_GRADED_ACTIVITIES = "SYLLABUS_GRADED_ACTIVITIES"
        private const val ARG_DEEP_LINK = "SYLLABUS_DEEP_LINK"

        fun newInstance(content: Content,
                        legacyCategory: LegacyCategory? = null,
                        displayTitle: String = "",
                        startPath: String? = null,
                        gradedActivitiesAvailable: Boolean = false,
                        deepLink: Boolean = false): Syllabus2Fragment =
            Syllabus2Fragment().also { fragment ->
                fragment.content = content
                fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                    putString(ARG_CONTENT_ID, content.id)
                    putString(ARG_DISPLAY_TITLE, displayTitle)
                    putString(ARG_CATEGORY, legacyCategory?.value)
                    putString(ARG_START_PATH, startPath)
                    putBoolean(ARG_GRADED_ACTIVITIES, gradedActivitiesAvailable)
                    putBoolean(ARG_DEEP_LINK, deepLink)
                }
            }

        /** The same, with the title given as a string resource. */
        fun newInstance(content: Content,
                        legacyCategory: LegacyCategory?,
                        displayTitleRes: Int,
                        deepLink: Boolean = false): Syllabus2Fragment =
            newInstance(content, legacyCategory,
                displayTitle = content.title ?: "",
                deepLink = deepLink).also { fragment ->
                fragment.arguments?.putInt(ARG_DISPLAY_TITLE_RES, displayTitleRes)
            }

        private const val ARG_DISPLAY_TITLE_RES = "SYLLABUS_DISPLAY_TITLE_RES"
    }

    override val fragmentTitle: Int
        get() = arguments?.getInt(ARG_DISPLAY_TITLE_RES, 0) ?: 0
}
