/*
 * Implements FullPathDataService with Retrofit over OkHttp. Each instance is bound to one
 * endpoint, and downloadVideo answers by posting to the EventBus rather than by returning a value.
 * A success posts a Video that pairs the request with the raw response. A failure posts an
 * ErrorResponse carrying the VideoToDownload, which DownloadVideoService uses to find the
 * download.
 */
package com.branera.branera.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.branera.branera.model.Video;
import com.branera.branera.model.VideoToDownload;
import com.branera.branera.model.rest.ErrorResponse;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The REST implementation of the FullPathDataService
 */
public class FullPathRestService implements FullPathDataService {

    private final API braneRaAPI;

    /**
     * The constructor for the FullPathRestService
     * In this constructor we initialize the OkHttpClient in which we configure the timeouts (connect, write and read)
     * We also configure the GSON expected date
     *
     * @param path the endpoint to download the video from
     */
    public FullPathRestService(String path) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Connect, write and read timeouts are 6, 7 and 9 seconds.
        okHttpClient.setConnectTimeout(6, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(7, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(9, TimeUnit.SECONDS);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        // The video's domain is the endpoint; the per-video path passed in downloadVideo is
        // resolved against it.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setEndpoint(path)
                .setConverter(new GsonConverter(gson))
                .build();

        this.braneRaAPI = restAdapter.create(API.class);
    }

    @Override
    public void downloadVideo(final VideoToDownload videoToDownload) {
        // videoToDownload is final so both callbacks can attach it to the event they post.
        braneRaAPI.downloadVideo(videoToDownload.getPath(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Logger.d("DOWNLOADVIDEO SUCCESS");
                // The response is passed on unread; DownloadVideoService reads its body stream
                // later in a background task.
                Video video = new Video(videoToDownload, response);
                EventBus.getDefault().post(video);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setError("Failed to download Video");
                // The reason is copied only when an HTTP response exists, so errors without one
                // get no description.
                if(error != null && error.getResponse() != null && error.getResponse().getReason() != null) {
                    errorResponse.setErrorDescription(error.getResponse().getReason());
                }
                // Setting the VideoToDownload as extra data lets onDownloadVideoError match the
                // failure to its registered id.
                errorResponse.setExtraData(videoToDownload);
                EventBus.getDefault().post(errorResponse);
                Logger.d("DOWNLOADVIDEO ERROR");
            }
        });
    }
}
