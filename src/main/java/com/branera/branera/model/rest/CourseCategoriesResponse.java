/*
 * Gson target mapping the course_categories JSON array to a list of strings, which stays empty
 * when the key is absent.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoriesResponse {

    @SerializedName("course_categories")
    private List<String> courseCategories = new ArrayList<>();

    public CourseCategoriesResponse(List<String> courseCategories) {
        this.courseCategories = courseCategories;
    }

    public CourseCategoriesResponse() {
    }

}
