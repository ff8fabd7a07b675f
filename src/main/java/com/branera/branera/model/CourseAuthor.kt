/*
 * Holds one selectable author entry for a course, unselected by default.
 */
package com.branera.branera.model

data class CourseAuthor(

        var authorId: String? = null,
        var author: String? = null,
        var selected: Boolean = false

)
