package com.renrinex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.renrinex.common.debug.L;

import java.io.File;
import java.io.IOException;

public class FileSystemUtils {
    public static final String IMAGE_MIME_TYPE = "image/*";
    public static final int SELECT_IMAGE_REQUEST_ID = 3;

    /**
     * Opens the gallery to pick an image.
     *
     * @param caller the fragment that receives the result
     */
    public static void startGalleryBrowseForImage(Fragment caller) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType(IMAGE_MIME_TYPE);
        caller.startActivityForResult(photoPickerIntent, SELECT_IMAGE_REQUEST_ID);
    }

    /**
     * Opens the gallery to pick an image.
     *
     * @param caller the activity that receives the result
     */
    public static void startGalleryBrowseForImage(Activity caller) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType(IMAGE_MIME_TYPE);
        caller.startActivityForResult(photoPickerIntent, SELECT_IMAGE_REQUEST_ID);
    }

    /**
     * This should be called in the onActivityResult method
     *
     * @param requestCode - Needs to be gallery selection
     * @param resultCode  - Needs to be OK
     * @param data        - The intent that will provide the URI to load from storage
     * @param context     - The context, such as an activity
     * @return the bitmap that belongs to the selected photo
     */
    public static Bitmap handleGalleryIntentAndGetBitmap(int requestCode, int resultCode, Intent data, Context context) {
        Bitmap bitmap = null;
        // Any other request code, or a cancelled pick, returns null without touching data.
        if (requestCode == SELECT_IMAGE_REQUEST_ID && resultCode == Activity.RESULT_OK) {

            Uri selectedImageUri = data.getData();
            L.d(selectedImageUri.toString());

            try {
                // The file's EXIF orientation is read and then applied after decoding, so the
                // returned bitmap appears upright.
                File origFile = BitmapUtil.getFileFromUri(context, selectedImageUri);
                ExifInterface copiedExif = new ExifInterface(origFile.getAbsolutePath());
                Bitmap tempBitmap = BitmapUtil.decodeScaledBitmap(origFile.getAbsolutePath());
                BitmapUtil.RotateBitmapResult result = BitmapUtil.rotateBitmapByExif(tempBitmap, copiedExif);
                // The rotation is applied in two steps: first by EXIF, then by the degrees that
                // step reports.
                bitmap = BitmapUtil.rotateBitmapInt(result.bitmap, result.degrees);
            } catch (IOException e) {
                // An I/O failure is only logged, and the method returns null.
                L.e(e.getMessage());
            }
        }
        return bitmap;
    }
}
