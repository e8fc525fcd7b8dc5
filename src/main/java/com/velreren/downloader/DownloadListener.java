package com.velreren.downloader;

/**
 * Callbacks a caller implements to hear a download's progress, failure or finish.
 */
public interface DownloadListener {

    public void onProgress(String url, int progress, int max);

    public void onError(String url, String msg);

    public void onComplete(String url, String targetPath);

}
