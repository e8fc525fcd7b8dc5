/*
 * Names the commands that Downloader matches in doCommand and the events its listener sends back;
 * these strings must match what the caller sends and listens for.
 */
package com.velreren.sdk.downloader;

public interface DownloaderConst {

    interface Command {
        String START_DOWNLOAD = "startDownload";
        String PAUSE_DOWNLOAD = "pauseDownload";
        String STOP_DOWNLOAD = "stopDownload";
        String GET_DOWNLOAD_SIZE = "getDownloadSize";
    }

    interface Event {
        String DOWNLOAD_PROGRESS = "onDownloadProgress";
        String DOWNLOAD_COMPLETE = "onDownloadComplete";
        String DOWNLOAD_ERROR = "onDownloadError";
    }
}
