/*
 * Gives a value an integer index, as NavigationMode does.
 */
package analytics

interface Indexed {
    val index : Int
}
