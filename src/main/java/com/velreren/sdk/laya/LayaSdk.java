/*
 * Handles the laya module's commands, routing each one to JSBridge, to SDK services or to its own
 * file helpers. It answers with a JSON object whose code is 200 when the command is handled, 300
 * for an unknown name, or 500 when storage permission is missing. File reads and writes run on new
 * background threads, so their data is not in that answer. Their outcome arrives later as a
 * read-file or write-file result event carrying the path, a status code and, for reads, the bytes
 * as 0–255 integers.
 */
package com.velreren.sdk.laya;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.velreren.sdk.base.SdkNoLife;
import com.velreren.sdk.config.SdkConfig;
import com.velreren.sdk.manager.PermissionManager;
import com.velreren.sdk.manager.SDKManager;
import com.velreren.utils.DLog;
import com.velreren.utils.IOUtils;
import com.velreren.utils.SimpleCmd;
import com.velreren.utils.Utils;

import demo.JSBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayaSdk extends SdkNoLife {
    /**
     * Set only by the hideSplash command and never cleared, so once true it stays true for this
     * instance.
     */
    private boolean mIsJsInited = false;

    public boolean jsInited() {
        return  mIsJsInited;
    }

    public LayaSdk() {
        setModuleName("laya");
        setName("LayaSdk");
    }

    @Override
    public JSONObject doCommand(String module, String name, JSONObject data) throws JSONException {
        int code = 200;
        JSONObject result = new JSONObject();
        if (LayaConst.Command.TAKE_PICTURE.equals(name)) {
                String uploadUrl = data.optString("uploadUrl");
                String fileName = data.optString("fileName");
                JSBridge.takePicture(uploadUrl, fileName);
        } else if (LayaConst.Command.HIDE_SPLASH.equals(name)) {
            // The flag is set before JS_INIT_SUCCESS is sent, so code reacting to that command on
            // this thread already sees jsInited() return true.
            mIsJsInited = true;
            JSBridge.hideSplash();
            SimpleCmd.getsInstane().sendCmd("JS_INIT_SUCCESS", null);
        } else if(LayaConst.Command.GET_GAME_CONFIG.equals(name)) {
            result.putOpt("result", SdkConfig.getInstance().getConfig("game_config"));
        } else if(LayaConst.Command.INSTALL_APK.equals(name)) {
            String path = data.optString("path");
            Utils.installApk(SDKManager.getInstance().getCurActivity(), path);
        } else if(LayaConst.Command.EXIT_GAME.equals(name)) {
            Activity activity = SDKManager.getInstance().getCurActivity();
            if(activity != null) {
                activity.finish();
            }
            // System.exit ends the process right after the activity is finished, so this branch
            // never reaches the return and the caller gets no reply.
            System.exit(0);
        } else if(LayaConst.Command.OPEN_URL.equals(name)) {
            // A missing orientation field defaults to 2.
            JSBridge.openUrl(data.optString("url"), data.optInt("orientation", 2));
        } else if(LayaConst.Command.READ_ASSETS.equals(name)) {
            String path = data.optString("path");
            String callback = data.optString("type");
            // The 200 here only means the read was started; the file's content, or the failure to
            // open it, comes later through the read-file result event.
            result.putOpt("result", code);
            readAssets(path, callback);
        } else if(LayaConst.Command.READ_SDCARD.equals(name)) {
            String path = data.optString("path");
            String type = data.optString("type");
            PermissionManager permissionManager = PermissionManager.getInstance();
            boolean granted = permissionManager.getStoragePermissionIsGranted(SDKManager.getInstance().getCurActivity());
            // Without storage permission, a short toast is shown and the answer carries code 500
            // with no result field; no read is started.
            if(granted) {
                result.putOpt("result", code);
                readSdcard(path, type);
            } else {
                Toast.makeText(SDKManager.getInstance().getCurActivity(), "请前往设置开启读写SD卡权限", Toast.LENGTH_SHORT).show();
                code = 500;
            }

        } else if(LayaConst.Command.WRITE_SDCARD.equals(name)) {
            String path = data.optString("path");
            int mode = data.optInt("mode");
            // getJSONArray throws when data is absent or is not an array, so this command then
            // fails with a JSONException instead of a code. Each element is narrowed to a byte
            // that keeps only its low 8 bits: 255 becomes -1 and 256 becomes 0.
            JSONArray jsonArray = data.getJSONArray("data");
            byte[] bytes = new byte[jsonArray.length()];
            for(int i = 0; i<jsonArray.length(); i++) {
                bytes[i] = (byte) jsonArray.optInt(i);
            }
            PermissionManager permissionManager = PermissionManager.getInstance();
            boolean granted = permissionManager.getStoragePermissionIsGranted(SDKManager.getInstance().getCurActivity());
            if(granted) {
                result.putOpt("result", code);
                writeSdcard(path, mode, bytes);
            } else {
                Toast.makeText(SDKManager.getInstance().getCurActivity(), "请前往设置开启读写SD卡权限", Toast.LENGTH_SHORT).show();
                code = 500;
            }
        } else {
            // Any name not matched above gets code 300 and no result field.
            code = 300;
        }

        result.putOpt("code", code);
        return result;
    }

    //如果需要的文件小，可以直接使用
    private void readAssets(String path, String callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    // The path is looked up inside the app's assets. If opening it fails, readFile
                    // is still called with a null stream, so the failure is reported as a result
                    // event with code 500.
                    inputStream = SDKManager.getInstance().getCurActivity().getAssets().open(path);
                    readFile(inputStream, path, callback);
                } catch (IOException e) {
                    DLog.e(e.getMessage());
                    e.printStackTrace();
                    readFile(null, path, callback);
                }
            }
        }).start();
    }

    //如果需要的文件小，可以直接使用
    private void readSdcard(final String path, final String callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // A leading slash marks an absolute path; anything else is resolved against the
                // external storage root, e.g. "game/save.dat" becomes that root plus
                // /game/save.dat.
                if (path.startsWith("/")) {
                    file = new File(path);
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), path);
                }
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    readFile(inputStream, path, callback);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    readFile(null, path, callback);
                }
            }
        }).start();
    }

    /**
     * Copies the whole stream into memory several times, as bytes, then ints, then JSON text,
     * before sending one event on the calling worker thread.
     */
    private void readFile(InputStream inputStream, String path, String callbackId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("path", path);
            if (inputStream != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] cache = new byte[1024];
                int n;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is appended in order.
                while ((n = inputStream.read(cache)) > 0) {
                    baos.write(cache, 0, n);
                }
                byte[] result = baos.toByteArray();
                int[] outInts = new int[result.length]; //如果是用int数组来传递的话
                for ( int i = 0 ; i < result.length; ++i){
                    // Masking with 0xFF turns Java's signed bytes into values from 0 to 255, e.g.
                    // byte -1 becomes 255, so the receiver gets unsigned values.
                    outInts[i] = result[i] & 0xFF;
                }
                // Arrays.toString yields text such as "[255, 0, 16]", which JSONArray parses back
                // into a numeric array; an empty file gives "[]" and so an empty content array.
                jsonObject.putOpt("content", new JSONArray(Arrays.toString(outInts)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(inputStream);
        }
        // A null stream means the file could not be opened, answered like a failed write.
        sendEvent(LayaConst.Event.LAYA_READ_FILE_RESULT, inputStream != null ? 200 : 500, jsonObject,
                inputStream != null ? "" : "FileNotFound");
    }

    private void writeSdcard(final String path, final int mode, final byte[] buff) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("path", path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                File file = null;
                if (path.startsWith("/")) {
                    file = new File(path);
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), path);
                }
                FileOutputStream fos = null;
                String message = "";
                // The code stays 500 unless every step up to the flush succeeds, so any exception
                // leaves the failure code together with the message set in its catch block.
                int code = 500;
                try {
                    if (!file.exists()) {
                        // Missing parent directories are created first so that createNewFile can
                        // succeed for a nested path such as "a/b/c.bin".
                        if(!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    }
                    // A mode of 1 appends to the existing file; any other value, including a
                    // missing field read as 0, truncates the file and overwrites it.
                    fos = new FileOutputStream(file, mode == 1);
                    fos.write(buff);
                    fos.flush();
                    code = 200;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    message = "FileNotFound";
                } catch (IOException e) {
                    e.printStackTrace();
                    message =  e.getMessage();
                } finally {
                    IOUtils.close(fos);
                }

                // Sent from the worker thread after the stream is closed, with the path in the
                // payload whether or not the write succeeded.
                sendEvent(LayaConst.Event.LAYA_WRITE_FILE_RESULT, code, jsonObject, message);
            }
        }).start();
    }
}
