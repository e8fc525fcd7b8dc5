/*
 * Helpers for the game host: launching the package installer on a downloaded APK, uploading an
 * image as Base64 JSON to a URL on a background thread, and hiding the system bars. The upload
 * reports its outcome through CommonListener. It checks its arguments first and reports false
 * synchronously for bad input; every other result reaches the listener from the worker thread.
 */
package com.velreren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.velreren.game.JMFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Utils {
    /**
     * Callback whose args carry the outcome; uploadImage always passes a single Boolean.
     */
    public interface CommonListener{
        void onListener(Object[] args);
    }

    public static void installApk(Context activity, String filePath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        Uri apkUri;
        // From N on, a content URI from the FileProvider is required. Its authority
        // packageName.JMFileProvider must match the provider's manifest declaration, and the read
        // grant lets the installer open it. Older versions take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = DeviceUtils.getAppPackageName(activity);
            apkUri = JMFileProvider.getUriForFile(activity, packageName + ".JMFileProvider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置临时访问的权限
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            apkUri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }

        activity.startActivity(intent);
    }

    /**
     * localPath may be a file path String or a Bitmap; any other type, or an empty path, URL or
     * file name, reports false at once on the caller's thread.
     */
    public static void uploadImage(final Object localPath, final String urlStr, final String fileName, final CommonListener listener){
        if(TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(fileName)){
            if(listener != null){
                listener.onListener(new Object[]{false});
            }
            return;
        }

        if(localPath instanceof String){
            if(TextUtils.isEmpty((String)localPath)){
                if(listener != null){
                    listener.onListener(new Object[]{false});
                }
                return;
            }
        }else if(!(localPath instanceof Bitmap)){
            if(listener != null){
                listener.onListener(new Object[]{false});
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String value = "";
                //先将图片转换成Base64编码
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap bitmap = localPath instanceof String ? BitmapFactory.decodeFile((String)localPath) : (Bitmap)localPath;
                // A missing or undecodable file reports false like the other bad arguments.
                if (bitmap == null) {
                    if (listener != null) {
                        listener.onListener(new Object[]{false});
                    }
                    return;
                }
                // JPEG at quality 100; the whole encoded image is held in memory before the Base64
                // step.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // 转为byte
                byte[] result = baos.toByteArray();
                //转换成base64
                value = Base64.encodeToString(result, Base64.NO_CLOSE);

                try {
                    baos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Without NO_WRAP, Base64 inserts line breaks, which are stripped here so the
                // value is one JSON string. Base64 characters need no JSON escaping, unlike the
                // file name, which is quoted.
                value = value.replaceAll("\n", "");

                //设置传递的参数
                String param = "{\"filename\":" + JSONObject.quote(fileName)  +
                        ",\"filevalue\":\"" + value + "\"}";

                try {
                    //建立链接
                    URL url=new URL(urlStr);
                    HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    //设置 请求头中的编码格式，设置统一编码格式
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("accept", "application/json");
                    //注意有中文，注意编码格式的统一
                    if (!TextUtils.isEmpty(param)) {
                        // Content-Length and the body both come from getBytes with the platform
                        // default charset, so the two lengths agree.
                        conn.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));
                        //建立输出流，并指定待传送的数据类型为二进制流
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(param.getBytes());
                            os.flush();
                        }
                    }
                    // Only HTTP 200 counts as success; any other status, or any exception while
                    // connecting or writing, reports false.
                    int  code=conn.getResponseCode();
                    conn.disconnect();
                    if(listener != null){
                        listener.onListener(new Object[]{code==200});
                    }
                }catch (Exception e) {
                    DLog.e("上传失败");
                    e.printStackTrace();

                    if(listener != null){
                        listener.onListener(new Object[]{false});
                    }
                }

            }
        }).start();
    }

    // 隐藏虚拟按键
    public static void hideVirtualButton(Activity activity) {
        // Immersive sticky mode needs KITKAT: the bars reappear briefly on a swipe and then hide
        // again; a null activity or an older OS does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            // Hide the nav bar and status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }
}
