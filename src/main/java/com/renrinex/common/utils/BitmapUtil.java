package com.renrinex.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.renrinex.LeeoApp;
import com.renrinex.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Decoding, orienting and saving of photos, each kept at most MAX_IMAGE_SIZE pixels on its longer
 * side.
 */
public class BitmapUtil {

    private static final int MAX_IMAGE_SIZE = 1024;
    private static final int JPEG_QUALITY = 90;

    /**
     * The bitmap with the EXIF mirroring applied, and the clockwise rotation still needed to show
     * it upright.
     */
    public static class RotateBitmapResult {
        public Bitmap bitmap;
        public int degrees;

        RotateBitmapResult(Bitmap bitmap, int degrees) {
            this.bitmap = bitmap;
            this.degrees = degrees;
        }
    }

    /**
     * Decodes the image subsampled by a power of two, so it is not needlessly larger than
     * MAX_IMAGE_SIZE.
     */
    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Keeps doubling while the next halving would still reach MAX_IMAGE_SIZE. Example: a 4000
        // px side gives 2, since 4000 / 4 = 1000 stops the loop, so about 2000 px is decoded.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A file URI gives its own file; any other URI (such as a gallery content URI) is copied into a
     * new file in the cache directory.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        // A file URI returns the caller's own file. Any other scheme makes a new cache file on
        // each call, and that file belongs to the caller.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = File.createTempFile(Constants.Common.FILE_PICTURE_PREFIX,
                Constants.Common.FILE_PICTURE_EXTENSION, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[Constants.Common.DEFAULT_BUFFOR_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    /**
     * Applies the mirroring of the EXIF orientation and reports its rotation, which
     * rotateBitmapInt then applies.
     */
    public static RotateBitmapResult rotateBitmapByExif(Bitmap bitmap, ExifInterface exif) {
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            // Transpose and transverse are a mirror plus a turn. The horizontal flip is applied
            // here and the turn is left to rotateBitmapInt.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return new RotateBitmapResult(transform(bitmap, -1, 1, 0), 0);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return new RotateBitmapResult(transform(bitmap, 1, -1, 0), 0);
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return new RotateBitmapResult(transform(bitmap, -1, 1, 0), 270);
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return new RotateBitmapResult(transform(bitmap, -1, 1, 0), 90);
            case ExifInterface.ORIENTATION_ROTATE_90:
                return new RotateBitmapResult(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return new RotateBitmapResult(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return new RotateBitmapResult(bitmap, 270);
            default:
                return new RotateBitmapResult(bitmap, 0);
        }
    }

    /**
     * Rotates clockwise by degrees; 0 returns the same bitmap.
     */
    public static Bitmap rotateBitmapInt(Bitmap bitmap, int degrees) {
        return degrees == 0 ? bitmap : transform(bitmap, 1, 1, degrees);
    }

    /**
     * Scales the bitmap down to MAX_IMAGE_SIZE and saves it as a JPEG named after the current
     * time in the app's files directory, when subscribed.
     */
    public static Observable<File> scaleAndSaveBitmap(final Bitmap bitmap) {
        // fromCallable defers the work until subscription, so the subscriber's scheduler decides
        // the thread.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                Bitmap scaled = scaleBitmap(bitmap);
                // The name comes from the current time. Two saves within the pattern's resolution
                // get the same name, and the later one overwrites the earlier file.
                String fileName = Constants.Common.FILE_PICTURE_PREFIX
                        + new SimpleDateFormat(Constants.Common.FILE_PICTURE_DATE_PATTERN, Locale.US).format(new Date())
                        + Constants.Common.FILE_PICTURE_EXTENSION;
                File file = new File(LeeoApp.getAppContext().getFilesDir(), fileName);
                try (OutputStream out = new FileOutputStream(file)) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                }
                return file;
            }
        });
    }

    private static Bitmap scaleBitmap(Bitmap bitmap) {
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images already small enough are returned as they are, not copied.
        if (longerSide <= MAX_IMAGE_SIZE) {
            return bitmap;
        }
        // Example: 3000x2000 gives a factor of about 0.341, so the result is 1024x683.
        float factor = (float) MAX_IMAGE_SIZE / longerSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), true);
    }

    private static Bitmap transform(Bitmap bitmap, float scaleX, float scaleY, int degrees) {
        Matrix matrix = new Matrix();
        // Scaling before rotating applies the flip in the bitmap's own axes first. createBitmap
        // sizes the result to the transformed bounds, so a 90 degree turn swaps width and height.
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
