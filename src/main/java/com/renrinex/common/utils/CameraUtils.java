/*
 * Starts the system camera after asking for camera and storage permissions, and turns the camera's
 * reply into a bitmap or a file path. The three entry points differ in where the picture goes. The
 * fragment bitmap variant takes the small image returned in the result intent. The activity
 * variant writes a fixed preview file in external storage, which getTakenPhotoAsBitmap later
 * reads, rotates and deletes. starCameraAndGetFile writes a timestamped JPEG whose path is kept in
 * a static field. The caller must forward onActivityResult data to handleCameraResponse, which
 * uses the request code to pick the kind of result.
 */
package com.renrinex.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;

import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.debug.L;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observer;

public class CameraUtils {

    public static final String LEEO_PREVIEW_PICTURE_FILE_NAME = "LeeoPreviewPicture.png";

    /**
     * Request codes let handleCameraResponse tell a bitmap reply from a file reply.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_TAKE_PHOTO = 2;

    /**
     * Path of the last file handed to the camera; all callers share it, so a second capture before
     * the first reply overwrites it.
     */
    private static String sCurrentPhotoPath;

    public static void starCameraAndGetBitmap(final Fragment fragment) {
        BaseActivity baseActivity = ((BaseActivity)fragment.getActivity());
        String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        baseActivity.requestForPermissions(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A permission request error is only logged, and the camera is not started.
                L.e("error when requesting permission");
            }

            @Override
            public void onNext(Boolean result) {
                // With permission granted, the camera is launched only if some app can handle the
                // capture intent; otherwise nothing happens.
                if(result) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                        fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                } else if(fragment.isAdded()) {
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle(R.string.permission_reject_title)
                            .setMessage(R.string.permission_reject_camera_msg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

    }

    public static void starCameraAndGetBitmap(final BaseActivity activity) {
        String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.requestForPermissions(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                L.e("error when requesting permission");
            }

            @Override
            public void onNext(Boolean result) {
                if(result) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size image to this fixed file, which
                    // getTakenPhotoAsBitmap reads afterwards.
                    Uri out = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            LEEO_PREVIEW_PICTURE_FILE_NAME));
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, out);
                    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                } else if(!activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.permission_reject_title)
                            .setMessage(R.string.permission_reject_camera_msg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Unlike the bitmap variants, this one shows no dialog when permission is denied.
     */
    public static void starCameraAndGetFile(final Fragment fragment) {
        BaseActivity baseActivity = ((BaseActivity)fragment.getActivity());

        String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        baseActivity.requestForPermissions(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                    L.e("error while requesting for permission");
            }

            @Override
            public void onNext(Boolean permissionGranted) {
                if(permissionGranted) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            L.e("cannot create image file");
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // Stored before launching so that handleCameraResponse can return it
                            // once the camera replies with REQUEST_TAKE_PHOTO.
                            sCurrentPhotoPath = photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            fragment.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns a Bitmap for an OK REQUEST_IMAGE_CAPTURE reply, the stored path String for an OK
     * REQUEST_TAKE_PHOTO reply, and null for a cancelled reply or any other request code.
     */
    public static Object handleCameraResponse(int requestCode, int resultCode, Intent data) {
        Object result = null;
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The thumbnail travels in the "data" extra of the reply intent.
            Bundle extras = data.getExtras();
            result = (Bitmap) extras.get("data");
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            result = sCurrentPhotoPath;
        }
        return result;
    }


    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Files go to the shared public Pictures folder in external storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    @NonNull
    public static Bitmap getTakenPhotoAsBitmap(@NonNull DisplayMetrics metrics){
        Bitmap bitmap;
        File picture = new File(Environment.getExternalStorageDirectory(),
                LEEO_PREVIEW_PICTURE_FILE_NAME);
        String path = picture.getAbsolutePath();
        BitmapUtil.RotateBitmapResult bitmapResult;
        try{
            // EXIF orientation is read from the file before decoding so that the bitmap can be
            // turned upright.
            ExifInterface exif = new ExifInterface(path);
            bitmap = BitmapUtil.decodeScaledBitmap(path);
            bitmapResult = BitmapUtil.rotateBitmapByExif(bitmap,exif);
            // The preview file is deleted once it is decoded, so each capture can be read this way
            // only once.
            picture.delete();
        } catch (IOException e){
            e.printStackTrace();
            return null;
        }

        // The rotation uses the bitmap and the degree count returned by the EXIF step.
        bitmap = BitmapUtil.rotateBitmapInt(bitmapResult.bitmap, bitmapResult.degrees);

        return bitmap;
    }

}
