/*
 * Maps the nugget_tags JSON array to a String array; unlike the list-based replies it has no
 * default, so a missing key leaves it null.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;

public class NuggetsTagsResponse {

    @SerializedName("nugget_tags")
    private String[] nuggetTags;

    public NuggetsTagsResponse(String[] results) {
        this.nuggetTags = results;
    }

    public NuggetsTagsResponse() {
    }

    public String[] getNuggetTags() {
        return nuggetTags;
    }

    public void setNuggetTags(String[] nuggetTags) {
        this.nuggetTags = nuggetTags;
    }
}
