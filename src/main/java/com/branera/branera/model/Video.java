/*
 * Pairs a VideoToDownload with the Retrofit Response returned for it, so the item and its raw HTTP
 * reply travel together as one value.
 */
package com.branera.branera.model;

import retrofit.client.Response;

public class Video {
    private VideoToDownload videoToDownload;
    private Response response;

    public Video() {
    }

    public Video(VideoToDownload videoToDownload, Response response) {
        this.videoToDownload = videoToDownload;
        this.response = response;
    }

    public VideoToDownload getVideoToDownload() {
        return videoToDownload;
    }

    public void setVideoToDownload(VideoToDownload videoToDownload) {
        this.videoToDownload = videoToDownload;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
