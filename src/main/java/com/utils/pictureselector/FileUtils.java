package com.utils.pictureselector;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The app's own pictures folder on external storage, made when missing.
     */
    public static String getExtPicturesPath(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
