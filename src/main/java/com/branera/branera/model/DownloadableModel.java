/*
 * Mutable holder for an item that can be kept for offline use: ids tying it to a course, section
 * and module, a title and tags, and three download-state fields. It is a base class, so SavedVideo
 * and Nugget inherit the same ids and progress state. Every field is read and written only through
 * getters and setters, none of which checks its input.
 */
package com.branera.branera.model;

import java.util.List;

public class DownloadableModel {
    private String id;
    private String title;
    private List<Tag> videoTags;
    private String sectionId;
    private String courseId;
    private String courseTopic;
    private String courseTitle;
    private String moduleId;
    /**
     * Stored as text; nothing here parses it as a number.
     */
    private String order;

    /**
     * Download state; nothing in this class keeps these three consistent, so a caller can set
     * isBeingDownloaded and isDownloaded together, or any progress value.
     */
    private boolean isBeingDownloaded;
    private float downloadProgress;
    private boolean isDownloaded;

    /**
     * Leaves courseTopic, courseTitle and order null; callers that need them must set them
     * afterwards.
     */
    public DownloadableModel(String id, String title, List<Tag> videoTags,
                             String sectionId, String courseId, String moduleId,
                             boolean isBeingDownloaded, float downloadProgress,
                             boolean isDownloaded) {
        this.id = id;
        this.title = title;
        this.videoTags = videoTags;
        this.sectionId = sectionId;
        this.courseId = courseId;
        this.moduleId = moduleId;
        this.isBeingDownloaded = isBeingDownloaded;
        this.downloadProgress = downloadProgress;
        this.isDownloaded = isDownloaded;
    }

    /**
     * Leaves every reference null, both flags false and the progress at 0.
     */
    public DownloadableModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show through here.
     */
    public List<Tag> getVideoTags() {
        return videoTags;
    }

    public void setVideoTags(List<Tag> videoTags) {
        this.videoTags = videoTags;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isBeingDownloaded() {
        return isBeingDownloaded;
    }

    public void setIsBeingDownloaded(boolean beingDownloaded) {
        isBeingDownloaded = beingDownloaded;
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getCourseTopic() {
        return courseTopic;
    }

    public void setCourseTopic(String courseTopic) {
        this.courseTopic = courseTopic;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
