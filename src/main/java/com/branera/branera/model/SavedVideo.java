/*
 * Downloaded video record that extends DownloadableModel with the local file path and list-screen
 * flags for edit mode, delete selection, completion and whether the video is a nugget.
 */
package com.branera.branera.model;

import java.util.List;

public class SavedVideo extends DownloadableModel {

    // Local
    private String path;

    /**
     * Plain independent flags; nothing links them to each other or to the download state, so
     * isCheckedToDelete can stay true after isInEditMode is cleared.
     */
    private boolean isInEditMode;
    private boolean isCheckedToDelete;
    private boolean isCompleted;
    private boolean isNugget;

    public SavedVideo(String id, String name, List<Tag> tags, String sectionId, String courseId, String path) {
        // Passes a null moduleId and starts with no download running, zero progress and not
        // downloaded; courseTopic, courseTitle and order stay null.
        super(id, name, tags, sectionId, courseId, null, false, 0f, false);
        this.path = path;
    }

    public SavedVideo() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    public void setIsInEditMode(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
    }

    public boolean isCheckedToDelete() {
        return isCheckedToDelete;
    }

    public void setIsCheckedToDelete(boolean isCheckedToDelete) {
        this.isCheckedToDelete = isCheckedToDelete;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public boolean isNugget() {
        return isNugget;
    }

    public void setIsNugget(boolean isNugget) {
        this.isNugget = isNugget;
    }
}
