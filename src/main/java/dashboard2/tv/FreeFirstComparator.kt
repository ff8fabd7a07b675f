package dashboard2.tv

import com.branera.branera.model.Content

/**
 * Sorting algorithm for content objects
 * Paid content comes before free content; missing entries count as paid
 */
internal object FreeFirstComparator : Comparator<Content?> {
    /**
     * Kotlin's sortedWith is stable, so items keep their order within the paid and free groups:
     * [free X, paid Y, free Z] becomes [Y, X, Z].
     */
    override fun compare(contentA: Content?, contentB: Content?): Int {
        val freeA = contentA?.free ?: false
        val freeB = contentB?.free ?: false
        if (freeA != freeB) {
            return if (freeA) {
                1
            } else -1
        }
        return 0
    }
}
