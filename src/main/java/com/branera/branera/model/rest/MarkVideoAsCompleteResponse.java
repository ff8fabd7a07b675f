/*
 * Carries the success flag from a mark-as-complete reply; being a primitive boolean, it reads
 * false when the key is absent.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;

public class MarkVideoAsCompleteResponse {

    @SerializedName("success")
    private boolean success;

    public MarkVideoAsCompleteResponse(boolean success) {
        this.success = success;
    }

    public MarkVideoAsCompleteResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
