/*
 * Gets an image from the camera or the gallery, shows it in a crop view, and returns the cropped
 * image as a saved file path. getStartIntent carries the mode, and onCreate launches the matching
 * capture on a fresh start. onActivityResult loads the returned bitmap into the crop view, or
 * finishes on any non-OK result. The save button scales and saves the crop on the IO scheduler,
 * then sends KEY_FILE_PATH back with RESULT_OK.
 */
package com.renrinex.common.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.utils.BitmapUtil;
import com.renrinex.common.utils.CameraUtils;
import com.renrinex.common.utils.FileSystemUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImageCaptureActivity extends BaseActivity {
    /**
     * Extra key holding the absolute path of the saved file in the result intent sent after a
     * successful save.
     */
    public static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    public static final int CAMERA_MODE = 0;
    public static final int GALLERY_MODE = 1;
    private static final String KEY_START_MODE = "KEY_START_MODE";


    @Bind(R.id.crop_image_container)
    CropImageView cropImageContainer;

    private int mode;
    private Bitmap bitmap;

    /**
     * startMode should be CAMERA_MODE or GALLERY_MODE. Any other value matches no case in
     * startCaptureForMode, so no capture is launched.
     */
    public static Intent getStartIntent(@NonNull Context context, int startMode) {
        Intent intent = new Intent(context, ImageCaptureActivity.class);
        intent.putExtra(KEY_START_MODE, startMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_capture_layout);
        StatusBarUtil.setTranslucent(this, SEMI_TRANSPARENCY_STATUS_BAR);
        ButterKnife.bind(this);
        // Capture is launched only on first creation; after recreation, the capture started
        // earlier is not repeated.
        if (savedInstanceState == null) {
            getMode(getIntent());
            startCaptureForMode(mode);
        }
    }

    private void getMode(Intent intent) {
        // A missing extra defaults to 0, which is CAMERA_MODE.
        mode = intent.getIntExtra(KEY_START_MODE, 0);
    }

    private void startCaptureForMode(int mode) {
        switch (mode) {
            case CAMERA_MODE:
                CameraUtils.starCameraAndGetBitmap(this);
                break;
            case GALLERY_MODE:
                FileSystemUtils.startGalleryBrowseForImage(this);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as backing out of the camera or gallery, closes this screen
        // without setting a result.
        if (resultCode == RESULT_OK) {
            bitmap = null;
            // 1 is the request code of the camera capture
            if (requestCode == 1) {
                bitmap = CameraUtils.getTakenPhotoAsBitmap(getResources().getDisplayMetrics());
            } else {
                // Every request code other than the camera's is handed to the gallery helper.
                bitmap = FileSystemUtils.handleGalleryIntentAndGetBitmap(requestCode, resultCode, data, this);
            }

            setBitmapToCrop(bitmap);

        } else {
            finish();
        }


    }

    /**
     * A null bitmap leaves the crop view unchanged.
     */
    private void setBitmapToCrop(@Nullable Bitmap bitmap) {
        if (bitmap != null) {
            cropImageContainer.setImageBitmap(bitmap);
        }
    }

    @OnClick(R.id.crop_save_button)
    void onCropButtonClick() {
        bitmap = cropImageContainer.getCroppedImage();
        // Saving runs on the IO scheduler. Both callbacks check isFinishing, so a screen already
        // closed by the cancel button keeps RESULT_CANCELED.
        BitmapUtil.scaleAndSaveBitmap(bitmap).subscribeOn(Schedulers.io()).subscribe(new Action1<File>() {
            @Override
            public void call(File file) {
                if (!isFinishing()) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_FILE_PATH, file.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed save ends the screen with RESULT_CANCELED, the same result the cancel
                // button gives.
                throwable.printStackTrace();
                if (!isFinishing()) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.crop_cancel_button)
    void onCancelButtonClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Through the generated binder, this nulls cropImageContainer.
        ButterKnife.unbind(this);
    }


}
