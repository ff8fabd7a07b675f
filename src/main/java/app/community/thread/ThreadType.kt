/*
 * Maps community thread options to one of five thread types. Each type carries a display label,
 * which toString returns, and a flag saying whether posting that type requires an admin.
 */
package app.community.thread

import com.branera.branera.model.community.CommunityThreadOptions

enum class ThreadType(val value : String, val requiresAdmin : Boolean)
{
    GENERAL("General", false),
    ACHIEVEMENT("Achievement", false),
    COURSE_RELATED("Course Related", false),
    GUIDE("Guide", false),
    ANNOUNCEMENT("Announcement", true);

    override fun toString() : String
    {
        return value
    }

    companion object
    {
        /** Picks the thread type matching the given options, GENERAL when there are none. */
        @JvmStatic
        fun fromOptions(options: CommunityThreadOptions?) : ThreadType
        {
            // The checks run in a fixed priority: announcement, then guide, then a non-null
            // laCourseId, then achievement. For example, options with guide set and a laCourseId
            // yield GUIDE. Options with no flag and no course id fall through to GENERAL.
            options?.let()
            {
                if (options.announcement)
                {
                    return ANNOUNCEMENT
                }

                if (options.guide)
                {
                    return GUIDE
                }

                if (options.laCourseId != null)
                {
                    return COURSE_RELATED
                }

                if (options.achievement)
                {
                    return ACHIEVEMENT
                }
            }

            return GENERAL
        }
    }
}
