/*
 * Abstracts starting the download of one VideoToDownload.
 */
package com.branera.branera.services;

import com.branera.branera.model.VideoToDownload;

public interface FullPathDataService {

    void downloadVideo(VideoToDownload videoToDownload);

}
