/*
 * Gson-mapped learning item that extends DownloadableModel, so it carries the shared ids and
 * download state alongside fields read from JSON keys such as description, urgency and txt_url.
 * Every value is kept as the string the server sent. The tags list starts empty and is replaced
 * wholesale by the full constructor or setTags.
 */
package com.branera.branera.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Nugget extends DownloadableModel {
    @SerializedName("description")
    private String description;

    @SerializedName("urgency")
    private String urgency;

    @SerializedName("difficulty")
    private String difficulty;

    @SerializedName("date_created")
    private String dateCreated;

    /**
     * The JSON key is public, a Java keyword, so the field takes another name and SerializedName
     * binds it.
     */
    @SerializedName("public")
    private String publicAux;

    @SerializedName("txt_url")
    private String txtUrl;

    /**
     * Starts empty, so with the no-arg path a missing key gives an empty list rather than null; it
     * is separate from the inherited videoTags, and setting one leaves the other unchanged.
     */
    @SerializedName("tags")
    private List<Tag> tags = new ArrayList<>();

    /**
     * Calls the parent's no-arg constructor, so inherited ids, title and download state stay at
     * their defaults; passing null tags replaces the empty list with null.
     */
    public Nugget(String description, String urgency, String difficulty,
                  String dateCreated, String publicAux, String txtUrl, List<Tag> tags) {
        this.description = description;
        this.urgency = urgency;
        this.difficulty = difficulty;
        this.dateCreated = dateCreated;
        this.publicAux = publicAux;
        this.txtUrl = txtUrl;
        this.tags = tags;
    }

    public Nugget() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getPublicAux() {
        return publicAux;
    }

    public void setPublicAux(String publicAux) {
        this.publicAux = publicAux;
    }

    public String getTxtUrl() {
        return txtUrl;
    }

    public void setTxtUrl(String txtUrl) {
        this.txtUrl = txtUrl;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
