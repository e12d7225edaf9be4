/*
 * Static helpers for app screens. They copy a bundled alarm sound to external storage off the main
 * thread, show and hide the soft keyboard, and build a support email Intent from string resources
 * and device build fields. They also check or delete files in the app cache directory and strip
 * non-numeric characters from text.
 */
package com.renrinex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renrinex.LeeoApp;
import com.renrinex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Utils {

    /**
     * Matches any character other than an ASCII digit or a dot.
     */
    private static final String NON_NUMERIC_REGEX = "[^0-9.]";

    private Utils() {}

    /**
     * Copies the raw alarm resource to alarm.wav in the external storage root, but only when that
     * file is absent. The callback runs on the main thread in onPostExecute whether the copy
     * succeeded, failed, or was skipped.
     */
    public static void copyWaveFile(final Context context, final CopyFileCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File outFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/alarm.wav");
                if (!outFile.exists()) {
                    try {
                        InputStream in = context.getResources().openRawResource(R.raw.alarm);
                        OutputStream out = new FileOutputStream(outFile);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file after an error. Otherwise the exists()
                        // check on the next call would skip the copy and keep the broken file.
                        outFile.delete();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (callback != null) {
                    callback.onCopyEnd();
                }
            }
        }.execute();
    }

    /**
     * Moves data in 1024-byte chunks until read returns -1, writing only the count actually read.
     * It neither flushes nor closes either stream; the caller owns both.
     */
    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * With SHOW_FORCED, toggleSoftInput shows the keyboard when it is hidden and hides it when it
     * is shown.
     */
    public static void showKeyboard(@NonNull Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * A fragment that is not added has no activity, so the call is skipped rather than passing
     * null on.
     */
    public static void hideKeyboard(@NonNull Fragment fragment) {
        if (fragment.isAdded()) {
            hideKeyboard(fragment.getActivity());
        }
    }

    /**
     * Does nothing when no view in the activity has focus, because hiding needs a window token
     * from a focused view.
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(@NonNull EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * Parses the formatted mailto-style text into a Uri and wraps it in an ACTION_VIEW Intent.
     */
    @NonNull
    public static Intent createContactUsEmailIntent(@NonNull Resources resources) {
        String uriText = createContactUsEmailContent(resources);

        Uri uri = Uri.parse(uriText);
        return new Intent(Intent.ACTION_VIEW).setData(uri);
    }

    @NonNull
    public static String createContactUsEmailContent(@NonNull Resources res) {
        // The format arguments must follow the order of the placeholders in support_email_body:
        // brand, model, SDK level, release name, then the fixed app version text.
        String body = String.format(res.getString(R.string.support_email_body), Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT, Build.VERSION.RELEASE, "2.0.2");
        String uriFormat = res.getString(R.string.support_email_uri);
        // Fills support_email_uri with the address, the subject and the body built above, in that
        // order.
        return String.format(uriFormat, res.getString(R.string.support_email_address), res.getString(R.string.support_email_subject), body);
    }

    /**
     * Resolves the name against the application context's cache directory, so it works without an
     * activity.
     */
    public static boolean FileExistsInCache(String fileName) {
        File file = new File(LeeoApp.getAppContext().getCacheDir(), fileName);
        return file.exists();
    }

    public static boolean deleteCacheFile(String fileName) {
        File file = new File(LeeoApp.getAppContext().getCacheDir(), fileName);
        // Returns false when the file is missing or could not be deleted.
        return file.delete();
    }

    /**
     * Keeps only digits and dots. For example, "(555) 123-4567" becomes "5551234567" and "$1.50"
     * becomes "1.50". A null argument throws NullPointerException.
     */
    public static String removeNonNumberCharacters(String targetText) {
        return targetText.replaceAll(NON_NUMERIC_REGEX, "");
    }

    /**
     * Notified once on the main thread when copyWaveFile finishes its background work.
     */
    public interface CopyFileCallback {
        void onCopyEnd();
    }
}
