/*
 * Supplies a Comparator for sorting T values, chosen by a key that may be null.
 */
package app.data.manager

import java.util.Comparator

interface ComparatorProvider<T> {
    fun getComparator(comparatorKey: String?): Comparator<T>
}
