package com.velreren.sdk.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velreren.game.JMFileProvider;
import com.utils.pictureselector.FileUtils;
import com.utils.pictureselector.ImageUtils;

import java.io.File;

/**
 * Takes a photo (image type 0) or picks one from the album (1) for the device module, and gives
 * the picture's path from the activity's result.
 */
public class Camera {
    public static final int REQUEST_TAKE_PHOTO = 101;
    public static final int REQUEST_PICK_PHOTO = 102;
    private static Camera sInstance;
    private File mPhotoFile;

    public static synchronized Camera getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new Camera();
        }
        return sInstance;
    }

    /**
     * Without the CAMERA grant, a photo only asks for it; the game's next call takes the photo.
     */
    public void showCamera(Activity activity, int imageType) {
        if (imageType == 0) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
                return;
            }
            mPhotoFile = new File(FileUtils.getExtPicturesPath(activity), System.currentTimeMillis() + ".jpg");
            Uri uri = JMFileProvider.getUriForFile(activity, activity.getPackageName() + ".JMFileProvider", mPhotoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
        }
    }

    /**
     * The picture's path for this class's own requests when the user took or picked one; null
     * otherwise.
     */
    public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_TAKE_PHOTO && mPhotoFile != null) {
            return mPhotoFile.getAbsolutePath();
        }
        if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            return ImageUtils.getImagePath(activity, data.getData());
        }
        return null;
    }
}
