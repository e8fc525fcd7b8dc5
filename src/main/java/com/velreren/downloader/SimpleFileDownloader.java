/*
 * Downloads one URL into a directory, naming the file after the URL's last path segment and
 * turning task callbacks into DownloadListener calls. At most one DownloadTask exists at a time:
 * start() creates it when needed, and stop() drops it, so the next start() builds a new task that
 * resumes from the offset saved in the shared DownloadInfo.
 */
package com.velreren.downloader;

import java.io.File;

public class SimpleFileDownloader {

    private DownloadTask mTask;
    private DownloadInfo mInfo;
    private DownloadListener mDownloadListener;

    public SimpleFileDownloader(String url, File downloadDirectory,DownloadListener listener) {
        String[] fs = url.split("/");
        String fileName = fs[fs.length-1];
        // End -1 marks an unknown length until the first 206 response sets it.
        mInfo = new DownloadInfo(url, downloadDirectory, fileName, 0, -1);
        mDownloadListener = listener;
    }

    private DownloadTask.TaskListener mListener = new DownloadTask.TaskListener() {

        @Override
        public void updateDownload(int taskId, int data) {
            if (mDownloadListener != null){
                // The max is the absolute end offset, which stays -1 until the server gives a
                // length.
                mDownloadListener.onProgress(mInfo.getUrl(), data, mInfo.getEnd());
            }
        }

        @Override
        public void onStop(int code, String msg) {
            // A STOP code reaches no callback, so stop() and cancel() are silent.
            if (mDownloadListener != null){
                if (code == DownloadTask.TaskListener.COMPLETE){
                    mDownloadListener.onComplete(mInfo.getUrl(), mInfo.getTargetFile().getAbsolutePath());
                }
                else if (code == DownloadTask.TaskListener.ERROR){
                    mDownloadListener.onError(mInfo.getUrl(), msg);
                }
            }
        }
    };

    public void start(){
        if (mTask == null)mTask = new  DownloadTask(mInfo, mListener);
        mTask.start();
    }
    public void pause(){
        if (mTask != null){
            mTask.pause();
        }
    }
    public void stop(){
        if (mTask != null) {
            mTask.stop();
            // Clearing the task makes the next start() create a new one, since a stopped task
            // never runs again.
            mTask = null;
        }
    }

    public void cancel(){
        stop();
        // Runs after stop() has set the Stop flag, so a chunk the old worker reads later is
        // dropped and doesn't overwrite this reset.
        mInfo.remove();
    }

    public DownloadInfo getInfo(){
        return mInfo;
    }

}
