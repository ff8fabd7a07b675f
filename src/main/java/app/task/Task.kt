/*
 * Declares a single unit of work started through run().
 */
package app.task

interface Task {
    fun run()
}
