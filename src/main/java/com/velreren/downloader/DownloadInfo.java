/*
 * Keeps the state of one resumable download: the URL, the file name, the byte range and the
 * current offset, mirrored in a ".tmp" record next to the target file. The constructor reuses that
 * record when it matches the requested URL and file name, and otherwise starts fresh and writes a
 * new record. DownloadTask reads the offset to build its Range request, then advances and saves it
 * after each chunk while holding this object's lock; remove() takes the same lock.
 */
package com.velreren.downloader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadInfo {

    // 下载的网络文件地址
    private String mUrl;
    // 下载 文件名
    private String mFileName;
    // 起始开始点
    private int mStart = 0;
    // 结束点
    private int mEnd = -1;
    // 当前下载位置
    private int mCurrent;
    // 本地文件
    private File mTarget;
    //临时记录文件
    private File mTemp;

    /**
     * Record layout, in this order: UTF url, UTF file name, then int start, int end and int
     * current. A record for another URL or name is ignored and later overwritten by save().
     */
    public DownloadInfo(String url, File downloadDirectory, String filename, int start, int end) {
        mTemp = new File(downloadDirectory, filename+".tmp");

        boolean resuming = false;
        if (mTemp.exists()) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new FileInputStream(mTemp));
                mUrl = in.readUTF();
                mFileName = in.readUTF();
                // When resuming, the saved start, end and current win over the arguments, so a new
                // start or end passed here has no effect.
                if (url.equals(mUrl) && filename.equals(mFileName)) {
                    mStart = in.readInt();
                    mEnd = in.readInt();
                    mCurrent = in.readInt();
                    resuming = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                DownloadTask.close(in);
            }
        }
        if (!resuming){
            mUrl = url;
            mFileName = filename;
            mStart = start;
            mEnd = end;
            mCurrent = mStart;
            save();
        }

        // mFileName equals the filename argument on both paths, so the target always sits beside
        // its record.
        mTarget = new File(downloadDirectory, mFileName);
    }

    public File getTargetFile() {
        return mTarget;
    }
    /**
     * With end still -1 (length unknown) and current at 0 or above, this stays false until a
     * response sets the end, e.g. end 10000 is complete once current reaches 10000.
     */
    public boolean isComplete() {
        return mCurrent == mEnd;
    }

    /**
     * Rewrites the whole record each call; write errors are only printed, so the caller can't tell
     * the save failed.
     */
    public void save() {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(mTemp));
            out.writeUTF(mUrl);
            out.writeUTF(mFileName);
            out.writeInt(mStart);
            out.writeInt(mEnd);
            out.writeInt(mCurrent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            DownloadTask.close(out);
        }
    }

    /**
     * Resets progress to 0 and deletes the target, but keeps the .tmp record. It waits for a
     * task writing a chunk, as that task locks this info too.
     */
    public synchronized void remove() {
        mCurrent = 0;
        save();
        if (mTarget.exists()) {
            mTarget.delete();
        }
    }

    public File getTemp() {
        return mTemp;
    }

    public void setTemp(File temp) {
        mTemp = temp;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setCurrent(int current) {
        mCurrent = current;
    }
    /**
     * Bytes fetched in this range, e.g. start 0 and current 4096 give 4096.
     */
    public int getDownloadSize(){
        return mCurrent-mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
    }
}
