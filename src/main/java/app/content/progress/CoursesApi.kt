package app.content.progress

/**
 * The courses client the DI graph hands out; CoursesStagingApi implements it. No caller in the
 * tree reads a member of it, so it declares none.
 */
interface CoursesApi
