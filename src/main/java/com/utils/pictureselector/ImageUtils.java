package com.utils.pictureselector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velreren.utils.DLog;
import com.velreren.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * A file path for the picture's URI: the path of a file URI, the media store's file for a
     * content URI, else a copy of the content in the cache folder; null when it cannot be read.
     */
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            DLog.e("ImageUtils", "query " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File copy = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(copy);
            IOUtils.copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            DLog.e("ImageUtils", "copy " + uri + ": " + e.getMessage());
            return null;
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }
}
