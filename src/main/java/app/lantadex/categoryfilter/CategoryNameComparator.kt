package app.lantadex.categoryfilter

import app.util.AppUtils
import com.branera.core.model.Category

object CategoryNameComparator : Comparator<Category> {

    private const val LINUX_CATEGORY = "Linux"

    override fun compare(o1: Category, o2: Category): Int {
        val o1Name = o1.name.orEmpty()
        val o2Name = o2.name.orEmpty()
        // Returns -1 whenever either name equals "Linux", ignoring case, even when both match.
        return if (o1Name.equals(LINUX_CATEGORY, true) || o2Name.equals(LINUX_CATEGORY, true)) {
            -1
        } else {
            AppUtils.compareAscending(o1Name, o2Name)
        }
    }
}
