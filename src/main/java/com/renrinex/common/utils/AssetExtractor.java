/*
 * Unpacks a bundled data.zip asset into an alert_samples folder under the app's files directory
 * once, then tells an optional listener whether it worked. extract treats an existing folder as
 * done and reports success at once on the calling thread. Otherwise an AsyncTask unzips on a
 * background thread and reports from onPostExecute. Any IOException from unzipping is kept in the
 * result field, which the background step writes and the post-execute step reads to choose between
 * onSuccess and onFail.
 */
package com.renrinex.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.renrinex.LeeoApp;
import com.renrinex.common.debug.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetExtractor {
	public interface AssetExtractorListener{
		void onSuccess(AssetExtractor assetExtractor);
		void onFail(AssetExtractor assetExtractor, Exception exception);
	}

	private final Context context;
	private final AssetExtractorListener listener;
    private Exception result;

    public AssetExtractor(Context context) {
		this(context,null);
	}

    public AssetExtractor(Context context, AssetExtractorListener listener) {
		this.context = context;
		this.listener = listener;
	}

	private static final int UNZIP_BUFFER_SIZE = 8 * 1024;

	public void extract() {
        checkPackageVersion();
	}

    public static String getDataFilesPath() {
        // Built from the application context, not from the context given to the constructor.
        return LeeoApp.getAppContext().getApplicationInfo().dataDir + "/files/alert_samples";
    }

    private void checkPackageVersion(){
        File dataDirectory = new File(getDataFilesPath());
        // The existence of the folder alone decides; its contents are not inspected.
        if(dataDirectory.exists()){
            if(listener != null){
                listener.onSuccess(this);
            }
        } else {
            new UnzipAsyncTask().execute();
        }

    }

    private class UnzipAsyncTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            deleteOldFiles();
            unzipDataPackage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With no listener the outcome is dropped, though the files are still written.
            if(listener!=null) {
                if (result == null) {
                    listener.onSuccess(AssetExtractor.this);
                }
                else {
                    listener.onFail(AssetExtractor.this,result);
                }
            }
        }
    }

	public void unzipDataPackage() {
		try {
            InputStream is = context.getAssets().open("data.zip");
            ZipInputStream zis = new ZipInputStream(is);
            try {
                final byte[] buffer = new byte[UNZIP_BUFFER_SIZE];
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    // Entry names are resolved under the data folder, so a nested name such as
                    // sub/x.bin lands in a subfolder there.
                    File path = new File(getDataFilesPath(), ze.getName());
                    File dir = ze.isDirectory() ? path : path.getParentFile();
                    // Parent folders are created on demand, because an entry may come before its
                    // folder entry or the zip may have no folder entry at all.
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException(
                                "Failed to ensure directory: "
                                        + dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;

                    FileOutputStream fo = new FileOutputStream(path);
                    L.i("Extracting file: " + path.getAbsolutePath());
                    try {

                        // Copies the current entry in 8 KB chunks; read returns -1 at the end of
                        // this entry, not at the end of the whole zip.
                        while (true) {
                            final int readBytes = zis.read(buffer);
                            if (readBytes == -1) {
                                break;
                            }
                            fo.write(buffer, 0, readBytes);
                        }
                    } finally {
                        fo.close();
                    }
                }
            } finally {
                zis.close();
            }
        } catch (IOException e) {
            // The first IOException ends the whole extraction; files already written stay on disk.
            result = e;
            e.printStackTrace();
        }
	}

    private void deleteOldFiles(){
        File file = new File(getDataFilesPath());
        file.delete();
    }
}
