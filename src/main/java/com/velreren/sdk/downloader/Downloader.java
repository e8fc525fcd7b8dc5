/*
 * Runs file downloads in response to string commands, keeping one SimpleFileDownloader per URL and
 * reporting progress, completion and errors back as events. doCommand reads the url field, looks
 * up or creates that URL's downloader, and then calls start, pause or stop on it, or reads its
 * downloaded size. All downloaders share one listener, which packs each callback into a JSON
 * payload and sends it through sendEvent.
 */
package com.velreren.sdk.downloader;

import android.app.Activity;
import android.os.Environment;

import com.velreren.downloader.DownloadListener;
import com.velreren.downloader.SimpleFileDownloader;
import com.velreren.sdk.base.SdkNoLife;
import com.velreren.sdk.manager.SDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Downloader extends SdkNoLife {
    /**
     * Keyed by the exact URL string, so two spellings of the same address get separate
     * downloaders; this class never removes entries.
     */
    private Map<String, SimpleFileDownloader> mDownloaders = new HashMap<String, SimpleFileDownloader>();

    public Downloader(){
        setModuleName("downloader");
        setName("Downloader");
    }

    /**
     * One listener serves every downloader, and its payloads carry no url field, so the payload
     * alone does not say which download an event belongs to.
     */
    private DownloadListener mListener = new DownloadListener() {
        @Override
        public void onProgress(String url, int offset, int totalSize) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("downloadSize", offset);
                jsonObject.putOpt("totalSize", totalSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendEvent(DownloaderConst.Event.DOWNLOAD_PROGRESS, 200, jsonObject, null);
        }

        @Override
        public void onError(String url, String error) {
            sendEvent(DownloaderConst.Event.DOWNLOAD_ERROR, 200, null, error);
        }

        @Override
        public void onComplete(String url, String path) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendEvent(DownloaderConst.Event.DOWNLOAD_COMPLETE, 200, jsonObject, null);
        }
    };

    @Override
    public JSONObject doCommand(String module, String name, JSONObject data) throws JSONException {
        // A missing url yields the empty string, which is still used as a map key. Unknown command
        // names fall through every branch and still get code 200 with no result.
        String url = data.optString("url");
        JSONObject result = new JSONObject();
        if (DownloaderConst.Command.START_DOWNLOAD.equals(name)) {
            startDownload(url);
        } else if(DownloaderConst.Command.PAUSE_DOWNLOAD.equals(name)) {
            pauseDownload(url);
        } else if(DownloaderConst.Command.STOP_DOWNLOAD.equals(name)) {
            stopDownload(url);
        } else if(DownloaderConst.Command.GET_DOWNLOAD_SIZE.equals(name)) {
            int size = getDownloadSize(url);
            JSONObject value = new JSONObject();
            value.putOpt("value", size);
            result.putOpt("result", value);
        }

        result.putOpt("code", 200);
        return result;
    }

    private SimpleFileDownloader getDownloader(String url) {
        SimpleFileDownloader downloader = mDownloaders.get(url);
        if (downloader == null) {
            // The target directory is the current activity's app-specific Downloads folder, fixed
            // when the downloader for that URL is first created.
            Activity activity = SDKManager.getInstance().getCurActivity();
            downloader = new SimpleFileDownloader(url, activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mListener);
            mDownloaders.put(url, downloader);
        }
        return  downloader;
    }

    private void startDownload(String url) {
        getDownloader(url).start();
    }

    private void pauseDownload(String url) {
        getDownloader(url).pause();
    }

    private int getDownloadSize(String url) {
        return getDownloader(url).getInfo().getDownloadSize();
    }

    private void stopDownload(String url) {
        getDownloader(url).stop();
    }
}
