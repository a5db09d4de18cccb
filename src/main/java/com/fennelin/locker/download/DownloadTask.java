/*
 * An AsyncTask that downloads an ad's APK. It streams the URL into the destination path plus
 * ".tmfile", updates the job's byte count for each chunk, then renames the temp file to the
 * destination. It reports finish or failure to the job. All job notifications are made inside
 * doInBackground, on the worker thread.
 */
package com.fennelin.locker.download;

import android.os.AsyncTask;

import com.fennelin.locker.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "DownloadTask";
    private DownloadJob job;
    private String tempFilePath;

    public DownloadTask(DownloadJob job) {
        this.job = job;
    }

    /**
     * A stale temp file is deleted first; if that fails, the method returns false without
     * connecting. Otherwise it returns true once the stream reaches its end.
     */
    public Boolean downloadFile(DownloadJob job) throws IOException {
        tempFilePath = job.getDestinationPath() + ".tmfile";
        if (fileExists(tempFilePath)) {
            boolean delete = new File(tempFilePath).delete();
            if (!delete) {
                Logger.warn(TAG, "fail delete tmep file = %s ", tempFilePath);
                return false;
            }
        }

        URL u = new URL(job.getAd().getDurl());
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        // 120000 ms is two minutes, for both connecting and each read.
        connection.setConnectTimeout(120000);
        connection.setReadTimeout(120000);
        connection.setRequestMethod("GET");
        connection.connect();
        // -1 when the server sends no Content-Length, which keeps the job's progress at 0.
        job.setTotalSize(connection.getContentLength());

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tempFilePath);
            InputStream in = connection.getInputStream();
            if (in == null) {
                return false;
            }

            // Each chunk read updates the job. For a 2048-byte file read in two full chunks, the
            // progress goes 50 and then 100.
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
                job.setDownloadedSize(job.getDownloadedSize() + length);
            }
        } finally {
            // Runs on both the normal and the exception path.
            if (outputStream != null) {
                outputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }

    private boolean fileExists(String downloadTempFile) {
        return new File(downloadTempFile).exists();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Called before any network access, so the listener's onStart, which builds the
        // notification, runs before any onProgress.
        job.notifyStart();
        boolean saved = false;
        try {
            if (downloadFile(job) && tempFilePath != null) {
                File destinationTempFile = new File(tempFilePath);
                // The complete file appears under the .apk name only after a successful rename.
                if (destinationTempFile.renameTo(new File(job.getDestinationPath()))) {
                    Logger.debug(TAG, "rename to = %s", job.getDestinationPath());
                    saved = true;
                } else {
                    Logger.warn(TAG, "fail rename to = %s", job.getDestinationPath());
                }
            }
        } catch (IOException e) {
            // An IOException leaves saved false, so the job is reported as failed.
            Logger.verboseWithThrowable(TAG, e, "doInBackground");
        }
        // Only a saved file is handed on for install; otherwise the job is let go.
        if (saved) {
            job.notifyFinish();
        } else {
            job.notifyFail();
        }
        return null;
    }
}
