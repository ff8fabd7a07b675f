/*
 * Gson target for one syllabus entry: its type, description, id, title, ordering, videos, and quiz
 * and duration settings. Most values stay as the server's strings. Two loosely typed fields are
 * normalised when read: getSuggestedDuration turns a missing, numeric or textual value into a
 * double, and getMaxQuestions turns a missing count into 0, so callers need no null checks for
 * either.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SyllabusResponse {

    @SerializedName("type")
    private String type;
    @SerializedName("desc")
    private String desc;
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("inactive")
    private String inactive;
    @SerializedName("syllabus_order")
    private String syllabusOrder;
    /**
     * Declared as Object because the key may carry a number or a string; Gson stores a Double for
     * a JSON number and a String for a JSON string.
     */
    @SerializedName("suggested_duration")
    private Object suggestedDuration;
    /**
     * Boxed so a missing key leaves null here; the getter still reports it as 0.
     */
    @SerializedName("max_questions")
    private Integer maxQuestions;
    @SerializedName("course_id")
    private String courseId;
    /**
     * Leading underscore because public is a Java keyword; SerializedName maps the JSON key.
     */
    @SerializedName("public")
    private String _public;

    /**
     * Starts empty, so a reply without videos keeps an empty list.
     */
    @SerializedName("videos")
    private List<SyllabusVideoResponse> videos = new ArrayList<>();

    /**
     * Separate from suggestedDuration and kept as raw text with no parsing.
     */
    @SerializedName("duration")
    private String duration;

    /**
     * Primitive, so it reads false when the key is missing.
     */
    @SerializedName("completed")
    private boolean completed;

    /**
     * Parameters list videos before _public, unlike the field order.
     */
    public SyllabusResponse(String type, String desc, String id, String title, String inactive, String syllabusOrder, Object suggestedDuration, Integer maxQuestions, String courseId, List<SyllabusVideoResponse> videos, String _public, String duration, boolean completed) {
        this.type = type;
        this.desc = desc;
        this.id = id;
        this.title = title;
        this.inactive = inactive;
        this.syllabusOrder = syllabusOrder;
        this.suggestedDuration = suggestedDuration;
        this.maxQuestions = maxQuestions;
        this.courseId = courseId;
        this.videos = videos;
        this._public = _public;
        this.duration = duration;
        this.completed = completed;
    }

    public SyllabusResponse() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getInactive() {
        return inactive;
    }

    public void setInactive(String inactive) {
        this.inactive = inactive;
    }

    public String getSyllabusOrder() {
        return syllabusOrder;
    }

    public void setSyllabusOrder(String syllabusOrder) {
        this.syllabusOrder = syllabusOrder;
    }

    /**
     * Null gives 0.0, a Double is returned as is, anything else is parsed from its text. For
     * example, a JSON 12.5 returns 12.5, while the string "12.5" fails the cast and parses to
     * 12.5. Text that isn't a number makes parseDouble throw NumberFormatException, which is not
     * caught here.
     */
    public double getSuggestedDuration() {
        if (suggestedDuration == null) {
            return 0.0;
        }
        try {
            // An Integer set through setSuggestedDuration also fails this cast and goes through
            // the text path, giving the same numeric value.
            return (Double) suggestedDuration;
        } catch (ClassCastException e) {
            // The server may send the duration as a string
            return Double.parseDouble(suggestedDuration.toString());
        }
    }

    public void setSuggestedDuration(Object suggestedDuration) {
        this.suggestedDuration = suggestedDuration;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public List<SyllabusVideoResponse> getVideos() {
        return videos;
    }

    public void setVideos(List<SyllabusVideoResponse> videos) {
        this.videos = videos;
    }

    public String get_public() {
        return _public;
    }

    public void set_public(String _public) {
        this._public = _public;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Unboxes a null count to 0, so a reply without max_questions reads as zero questions.
     */
    public Integer getMaxQuestions() {
        return maxQuestions == null ? 0 : maxQuestions;
    }

    public void setMaxQuestions(Integer maxQuestions) {
        this.maxQuestions = maxQuestions;
    }
}
