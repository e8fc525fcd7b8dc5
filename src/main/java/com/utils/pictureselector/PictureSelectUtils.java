/*
 * Runs a pick flow across the activity's results. getByCamera or getByAlbum starts the pick, and
 * the activity forwards the result to onActivityResult. That method returns the picture's path
 * and, when asked, starts a crop whose own result comes back through the same method. The camera's
 * target file and URI and the crop file live in static fields between these calls, so a new flow
 * overwrites what an earlier one left.
 */
package com.utils.pictureselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velreren.game.JMFileProvider;

import java.io.File;

/**
 * Gets a picture from the camera or the album, and crops it, through the activity's results.
 */
public class PictureSelectUtils {
    /**
     * Request codes the activity passes back to onActivityResult; 20 is used only for the
     * permission request, never for a result here.
     */
    public static final int GET_BY_ALBUM = 17;
    public static final int GET_BY_CAMERA = 18;
    public static final int CROP = 19;
    public static final int CAMERA_PERMISSION = 20;

    /**
     * The file that the camera writes the photo to.
     */
    public static File takePictureFile;
    /**
     * Content URI handed to the camera; reused as the crop source when request 18 comes back.
     */
    private static Uri sTakePictureUri;
    /**
     * Set only when a crop starts; a request-19 result returns its path.
     */
    private static File sCropFile;

    public interface OnMakePicFile {
        Uri createImagePathUri(Activity activity);
    }

    public static void getByCamera(Activity activity) {
        getByCamera(activity, new OnMakePicFile() {
            @Override
            public Uri createImagePathUri(Activity activity) {
                // Named by the current time in milliseconds, so each photo gets a new file in the
                // app's pictures folder.
                takePictureFile = new File(FileUtils.getExtPicturesPath(activity), System.currentTimeMillis() + ".jpg");
                return JMFileProvider.getUriForFile(activity, activity.getPackageName() + ".JMFileProvider", takePictureFile);
            }
        });
    }

    /**
     * Asks for the camera permission (request 20) when it is missing; the activity calls again
     * once it is granted.
     */
    public static void getByCamera(Activity activity, OnMakePicFile makePicFile) {
        // Without the grant nothing is made or started, and the static fields keep their earlier
        // values.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            return;
        }
        sTakePictureUri = makePicFile.createImagePathUri(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sTakePictureUri);
        // Lets the camera app write to and read the provider URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, GET_BY_CAMERA);
    }

    public static void getByAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GET_BY_ALBUM);
    }

    /**
     * For the album (17) and the camera (18): starts the crop (19) when crop is true and returns
     * the source picture's path. For the crop: the cropped file's path. Null for other requests
     * and for results that are not OK.
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Uri data,
                                          boolean crop, int outW, int outH, int aspectX, int aspectY) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri source;
        String path;
        // The album's picked URI comes in data; a null data falls through to the last branch and
        // returns null.
        if (requestCode == GET_BY_ALBUM && data != null) {
            source = data;
            path = ImageUtils.getImagePath(activity, data);
        } else if (requestCode == GET_BY_CAMERA && takePictureFile != null) {
            source = sTakePictureUri;
            path = takePictureFile.getAbsolutePath();
        } else if (requestCode == CROP && sCropFile != null) {
            return sCropFile.getAbsolutePath();
        } else {
            return null;
        }
        // With crop on, the returned path is still the uncropped source; the cropped file's path
        // arrives later, from the request-19 result.
        if (crop) {
            // A fresh file per crop, which the crop app is given as a file URI to write to.
            sCropFile = new File(FileUtils.getExtPicturesPath(activity), "crop_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(source, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outW);
            intent.putExtra("outputY", outH);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sCropFile));
            activity.startActivityForResult(intent, CROP);
        }
        return path;
    }
}
