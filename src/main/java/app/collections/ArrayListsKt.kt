/*
 * Builds a java.util.ArrayList presized to the argument count, adding each value in order.
 */
package app.collections

import java.util.ArrayList as CapacityList

fun <T> arrayListOf(vararg values: T): CapacityList<T> {
    val result = CapacityList<T>(values.size)
    for (value in values)
        result.add(value)
    return result
}
