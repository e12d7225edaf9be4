/*
 * Checks whether a phone number is in the device contacts and offers a bundled vCard for adding.
 * The static checks query ContactsContract's phone lookup, guarded by the contacts permission. For
 * adding, makeFileAccessible copies a raw resource to a .vcf file in external storage and emits
 * that file. sendIntentRequest then opens the file with a vCard viewer for a result. A flag set by
 * sendIntentRequest blocks further launches until markAddingVcardEnd clears it, so a caller should
 * clear it when the ADD_VCARD_REQUEST_CODE result returns.
 */
package com.renrinex.emergencyContacts.emergencyContactMain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renrinex.common.activities.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Subscriber;

public class LeeoCallerIDHelper {

    /**
     * The request code that the viewer's result comes back with in the activity's
     * onActivityResult.
     */
    public static final int ADD_VCARD_REQUEST_CODE = 1234;
    private static final String VCARD_EXTENSION = ".vcf";
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    private final Activity context;
    private final Resources resource;
    /**
     * True from a launch until markAddingVcardEnd is called; while it is set, sendIntentRequest
     * does nothing.
     */
    private boolean vcardIsAdding = false;

    public LeeoCallerIDHelper(Activity context) {
        this.context = context;
        this.resource = context.getResources();
    }

    /**
     * Returns false without querying when the permission is missing, because && skips the lookup.
     */
    public static boolean checkLeeoCaller(BaseActivity activity, String phone) {
        // The lookup needs the contacts permission, so it is checked on every call
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED && isLeeoCallerIDAdded(activity, phone);
    }

    /**
     * Any exception from the query yields false, and so does a null cursor. Otherwise the number
     * counts as present when the lookup returns at least one row, and the cursor is closed
     * afterwards.
     */
    public static boolean isLeeoCallerIDAdded(BaseActivity context, String number){
        // The number is URI-encoded before it is appended to the filter URI, so characters such as
        // '+' or spaces survive in the path.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        boolean contactExist = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return contactExist;
        }
        if (cursor != null) {
            contactExist = cursor.getCount() > 0;
            cursor.close();
        }
        return contactExist;
    }

    public Observable<File> makeFileAccessible(final int resourceId) {
        // Nothing runs until subscription, and the work then runs on the subscribing thread, so a
        // caller can move the file copy off the main thread with subscribeOn.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                // The resource entry name becomes the file name: an entry named card is written to
                // the external storage root as card.vcf.
                final String resourceName = tryGetResourceName(resourceId);
                // The isUnsubscribed checks skip the copy and the emission once the subscriber has
                // gone.
                if (!subscriber.isUnsubscribed()) {
                    if (TextUtils.isEmpty(resourceName)) {
                        subscriber.onError(new Throwable("Resources Not Found Exception"));
                    }
                    final String fileName = resourceName + VCARD_EXTENSION;
                    final String filePath = getFilePathForName(fileName);
                    final File file = tryCopyVCardFile(resourceId, filePath);

                    if (!subscriber.isUnsubscribed()) {
                        if (file == null) {
                            subscriber.onError(new Throwable("Cannot create vcard accessible file"));
                        }

                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        }
                    }
                }
            }
        });
    }

    public void sendIntentRequest(File file) {
        if(!vcardIsAdding){
            vcardIsAdding = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file URI together with the text/x-vcard type lets an app that views vCards open
            // the card.
            intent.setDataAndType(Uri.fromFile(file), "text/x-vcard");
            context.startActivityForResult(intent, ADD_VCARD_REQUEST_CODE);
        }
    }

    /**
     * Clears the flag so that the next sendIntentRequest can launch again.
     */
    public void markAddingVcardEnd(){
        vcardIsAdding = false;
    }

    /**
     * Returns null when the copy throws IOException, and makeFileAccessible reports that null as
     * an error.
     */
    private File tryCopyVCardFile(int resourceId, String destFile) {
        File copiedFile = null;
        try {
            copiedFile = rawCopy(resourceId, destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copiedFile;
    }

    /**
     * Returns null for an unknown id instead of throwing.
     */
    private String tryGetResourceName(int resourceId) {
        String resourceName = null;
        try {
            resourceName = resource.getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return resourceName;
    }

    /**
     * Overwrites any existing file at the path. It copies in 1024-byte chunks until read returns 0
     * or -1: a 2500-byte resource takes reads of 1024, 1024 and 452 bytes before the end.
     */
    private File rawCopy(int inFileResId, String outFilePath) throws IOException {
        final File outFile = new File(outFilePath);
        final InputStream inStream = resource.openRawResource(inFileResId);
        final FileOutputStream outStream = new FileOutputStream(outFile);
        try {
            byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
            int bytesRead;
            do {
                bytesRead = inStream.read(buf);
                if (bytesRead > 0) {
                    outStream.write(buf, 0, bytesRead);
                }
            } while (bytesRead > 0);
        } finally {
            // Both streams are closed; if closing the output throws, the input is still closed
            // before the exception is rethrown.
            try {
                if (outStream != null) outStream.close();
            } catch (Throwable ex) {
                if (inStream != null) inStream.close();
                throw ex;
            }
            if (inStream != null) inStream.close();
        }
        return outFile;
    }

    /**
     * The file sits directly at the root of external storage.
     */
    private String getFilePathForName(String name) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + name;
    }
}
