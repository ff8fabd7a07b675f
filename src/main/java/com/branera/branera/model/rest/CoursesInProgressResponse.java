/*
 * Gson target for the courses_in_progress array, parsed into CourseInProgress model objects. The
 * list starts empty, so a reply without the key gives an empty list; the getter returns the live
 * list, not a copy.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;
import com.branera.branera.model.CourseInProgress;

import java.util.ArrayList;
import java.util.List;

public class CoursesInProgressResponse {

    @SerializedName("courses_in_progress")
    private List<CourseInProgress> coursesInProgress = new ArrayList<>();

    public CoursesInProgressResponse(List<CourseInProgress> coursesInProgress) {
        this.coursesInProgress = coursesInProgress;
    }

    public CoursesInProgressResponse() {
    }

    public List<CourseInProgress> getCoursesInProgress() {
        return coursesInProgress;
    }

    public void setCoursesInProgress(List<CourseInProgress> coursesInProgress) {
        this.coursesInProgress = coursesInProgress;
    }
}
