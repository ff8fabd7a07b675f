/*
 * Gson target mapping the capitalised Course_Levels key to a list of CourseLevelResponse; the
 * exact casing matters because SerializedName matching is case-sensitive. The list stays empty
 * when the key is absent.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CoursesFromCategoryResponse {

    @SerializedName("Course_Levels")
    private List<CourseLevelResponse> courseLevels = new ArrayList<>();

    public CoursesFromCategoryResponse(List<CourseLevelResponse> courseLevels) {
        this.courseLevels = courseLevels;
    }

    public CoursesFromCategoryResponse() {
    }

    public List<CourseLevelResponse> getCourseLevels() {
        return courseLevels;
    }

    public void setCourseLevels(List<CourseLevelResponse> courseLevels) {
        this.courseLevels = courseLevels;
    }
}
