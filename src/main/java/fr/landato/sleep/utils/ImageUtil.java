/*
 * Starts the camera, gallery and crop activities for a square portrait. The locations of the
 * results are kept in two static fields, which the caller reads after the result arrives.
 */
package fr.landato.sleep.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Portrait picking. openCamera (request 2) shoots into uri, openAlbum (request 1) picks an image,
 * and cropPicture (request 3) crops a picture into file. The results come back to the activity's
 * onActivityResult.
 */
public class ImageUtil {

    /**
     * Set only by openCamera; the caller reads the photo from here on request 2, so it always
     * points at the latest camera call.
     */
    public static Uri uri;
    /**
     * Set only by cropPicture to the crop output and overwritten on each call.
     */
    public static File file;

    public static void openCamera(Activity activity) {
        // Every shot reuses one cache file, so a new photo replaces the last one.
        uri = Uri.fromFile(new File(activity.getExternalCacheDir(), "portrait.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 2);
    }

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 1);
    }

    public static void cropPicture(Activity activity, Uri source) {
        file = new File(activity.getExternalCacheDir(), "portrait_crop.jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Together with aspectX and aspectY 1:1, this asks for a square 300 by 300 pixel result.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 3);
    }
}
