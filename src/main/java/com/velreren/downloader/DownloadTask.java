/*
 * Runs one ranged HTTP GET on its own thread and writes the body into the target file at the
 * offset held by DownloadInfo, saving progress after every chunk. The caller's thread drives it
 * through start, pause and stop, which share the volatile state with the worker. A paused worker
 * waits on mLock until start() notifies it. Chunk writes and the range setup lock the DownloadInfo
 * object, so a stopped task and a newer task for the same info don't interleave. The outcome
 * reaches a TaskListener once per run as COMPLETE, STOP or ERROR.
 */
package com.velreren.downloader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
    /**
     * Counter for task ids; the first task gets 0 and each new one the next number.
     */
    private static int ID = 0;

    /**
     * Ignores null and swallows IOException, so finally blocks can pass streams that never opened.
     */
    public static void close(Closeable closeable){
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private static enum State {
        Idle, Running, Pausing, Stop
    }

    /**
     * Written by the caller's thread and read by the worker, so it is volatile for the worker to
     * see changes between chunks.
     */
    private volatile State mState = State.Idle;
    private final Object mLock = new Object();

    private TaskListener mListener;
    private Thread mThread;
    private DownloadInfo mInfo;
    private int mTaskId;

    public DownloadTask(DownloadInfo info, TaskListener listener) {
        mTaskId = ID++;
        mInfo = info;
        mListener = listener;
        // The thread is only created here; start() launches it.
        mThread = new Thread(this);
    }

    public int getId(){
        return mTaskId;
    }

    /**
     * From Idle it launches the worker; from Pausing it wakes the waiting worker; while Running or
     * after Stop it does nothing.
     */
    public void start() {
        if (mInfo.isComplete()) {
            if (mListener != null) mListener.onStop(TaskListener.COMPLETE, "");
            return;
        }
        if (mState == State.Idle) {
            mState = State.Running;
            mThread.start();
        } else if (mState == State.Pausing) {
            synchronized (mLock) {
                mState = State.Running;
                mLock.notify();
            }
        }
    }

    /**
     * Only sets a flag; the worker sees it after writing its current chunk.
     */
    public void pause() {
        if (mState == State.Running) {
            mState = State.Pausing;
        }
    }

    /**
     * The interrupt ends a worker waiting in mLock.wait(); a worker blocked in a read sees the
     * flag after that read returns.
     */
    public void stop() {
        mState = State.Stop;
        mThread.interrupt();
    }

    @Override
    public void run() {
        if (mInfo.isComplete()) {
            if (mListener != null) mListener.onStop(TaskListener.COMPLETE, "");
            return;
        }

        // anything other than a partial-content response ends as an error
        int exit_code = TaskListener.ERROR;
        String msg = "";

        RandomAccessFile out = null;
        InputStream in = null;
        try {

            HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            out = new RandomAccessFile(mInfo.getTargetFile(), "rw");
            String sProperty;
            // Read under the info's lock, so a stopped task of the same download has written its
            // last chunk first.
            synchronized (mInfo) {
                out.seek(mInfo.getCurrent());
                // With current 4096 and end 10000 this asks "bytes=4096-10000"; with end -1 it
                // asks the open range "bytes=4096-".
                sProperty = "bytes=" + (mInfo.getCurrent()) + "-";
                if (mInfo.getEnd() > mInfo.getCurrent()) {
                    sProperty += mInfo.getEnd();
                }
            }
            conn.setRequestProperty("Range", sProperty);
            // Only 206 Partial Content is accepted; a plain 200 or any other code disconnects and
            // ends with ERROR and an empty message.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                exit_code = TaskListener.COMPLETE;
                // Content-Length is the remaining bytes here, e.g. current 4096 plus 5904 sets end
                // to 10000. Without one (-1) the end stays as it was.
                if (conn.getContentLength() >= 0) {
                    mInfo.setEnd(mInfo.getCurrent() + conn.getContentLength());
                }
                in = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int got = 0;
                while ((got = in.read(buffer)) != -1) {
                    // A chunk read after stop() is dropped, so neither a cancel's reset nor the
                    // next task's progress is overwritten.
                    synchronized (mInfo) {
                        if (mState == State.Stop) {
                            exit_code = TaskListener.STOP;
                            break;
                        }
                        out.write(buffer, 0, got);
                        mInfo.setCurrent(mInfo.getCurrent() + got);
                        mInfo.save();
                    }

                    if (mListener != null){
                        // Reports bytes fetched since the range start, not the absolute offset.
                        mListener.updateDownload(mTaskId, mInfo.getCurrent()-mInfo.getStart());
                    }
                    // Pausing is only checked between chunks, so up to one more 1 KB buffer is
                    // written after pause().
                    if (mState == State.Pausing) {
                        try {
                            // Checked again under the lock, so a start() after the check above is
                            // not missed.
                            synchronized (mLock) {
                                while (mState == State.Pausing) {
                                    mLock.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt while paused comes from stop(), so it ends the loop as
                            // STOP.
                            e.printStackTrace();
                            mState = State.Stop;
                        }
                    }
                    if (mState == State.Stop) {
                        exit_code = TaskListener.STOP;
                        break;
                    }
                }

            } else {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exit_code = TaskListener.ERROR;
            msg = e.getMessage();
            mThread = new Thread(this);
            mState = State.Idle;
        }finally {
            close(in);
            close(out);
        }

        // Called once per run, after both streams are closed.
        if (mListener != null){
            mListener.onStop(exit_code, msg);
        }
    }


    /**
     * Codes passed to onStop, together with a message that is only filled in on an exception.
     */
    public interface TaskListener{
        public static int COMPLETE=0;
        public static int STOP=1;
        public static int ERROR=2;
        public void updateDownload(int taskId, int data);
        public void onStop(int code, String msg);
    }
}
