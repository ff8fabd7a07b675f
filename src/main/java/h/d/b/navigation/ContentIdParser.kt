package h.d.b.navigation

import android.text.TextUtils
import com.branera.branera.model.Content

object ContentIdParser {
    // Turns a content id such as "la-course-42" into 42, or -1 when no number remains.
    fun parseCourseNumber(content: Content?): Int {
        val courseNumber =
            content?.id?.toLowerCase()?.replace("-", "_")?.replace("la_course_", "") ?: ""

        // isDigitsOnly is true for an empty string, so the emptiness check is what turns a missing
        // id into -1.
        return if (courseNumber.isNotEmpty() && TextUtils.isDigitsOnly(courseNumber)) {
            courseNumber.toInt()
        } else -1
    }
}
