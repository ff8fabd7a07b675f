/*
 * Gson target for a syllabus reply: the syllabus JSON array becomes SyllabusResponse items in
 * server order. The list starts empty, so an absent key yields an empty list, while an explicit
 * null or setSyllabus(null) leaves null.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CourseSyllabusResponse {

    @SerializedName("syllabus")
    private List<SyllabusResponse> syllabus = new ArrayList<>();

    public CourseSyllabusResponse(List<SyllabusResponse> syllabus) {
        this.syllabus = syllabus;
    }

    public CourseSyllabusResponse() {
    }

    public List<SyllabusResponse> getSyllabus() {
        return syllabus;
    }

    public void setSyllabus(List<SyllabusResponse> syllabus) {
        this.syllabus = syllabus;
    }
}
