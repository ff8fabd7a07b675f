/*
 * Orders content so non-free items come before free ones, treating null as non-free.
 */
package app.course.nextup

import com.branera.branera.model.Content

object FreeContentComparator : Comparator<Content> {
    override fun compare(a: Content?, b: Content?): Int {
        val af = a?.free ?: false
        val bf = b?.free ?: false

        if (af == bf) return 0
        return if (af) 1 else -1
    }
}
