/*
 * Groups saved videos under one title; videos are appended in call order, duplicates included, and
 * the list starts empty with no setter, so getSavedVideos never returns null and hands back the
 * live list.
 */
package com.branera.branera.model;

import java.util.ArrayList;
import java.util.List;

public class SavedVideoCourseList {
    private List<SavedVideo> savedVideos = new ArrayList<>();
    private String title;

    public SavedVideoCourseList() {
    }

    public List<SavedVideo> getSavedVideos() {
        return savedVideos;
    }

    public void addSavedVideo(SavedVideo savedVideo) {
        savedVideos.add(savedVideo);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
