/*
 * Groups Syllabus entries under a named section with an id, kept in the order addSyllabusToList is
 * called, duplicates included.
 */
package com.branera.branera.model;

import java.util.ArrayList;
import java.util.List;

public class SyllabusSectionList {
    private String name;
    private String sectionId;
    /**
     * Starts empty and has no setter, so getSyllabusList never returns null; it returns the live
     * list, not a copy.
     */
    private List<Syllabus> syllabusList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Syllabus> getSyllabusList() {
        return syllabusList;
    }

    public void addSyllabusToList(Syllabus syllabus) {
        this.syllabusList.add(syllabus);
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

}
