package app.lantadex.categoryfilter

import app.util.AppUtils
import com.branera.core.model.Category

object CategoryNameComparator : Comparator<Category> {

    private const val LINUX_CATEGORY = "Linux"

    override fun compare(o1: Category, o2: Category): Int {
        val o1Name = o1.name.orEmpty()
        val o2Name = o2.name.orEmpty()
        val o1IsLinux = o1Name.equals(LINUX_CATEGORY, true)
        // "Linux", ignoring case, comes before any other name; two of them compare by name.
        return if (o1IsLinux != o2Name.equals(LINUX_CATEGORY, true)) {
            if (o1IsLinux) -1 else 1
        } else {
            AppUtils.compareAscending(o1Name, o2Name)
        }
    }
}
