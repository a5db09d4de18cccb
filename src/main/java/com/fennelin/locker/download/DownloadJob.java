/*
 * Holds the state of one ad download: the ad, the destination path, the byte counts and a 0–100
 * percentage. DownloadTask reports the total size and the bytes received so far; the job turns
 * these into a percentage and forwards start, progress, finish and failure to its listener.
 * start() must run before notifyProgress or notifyFinish, because both read the task it creates.
 * Equality and hashing depend only on the ad.
 */
package com.fennelin.locker.download;

import com.fennelin.locker.data.Ad;

public class DownloadJob {
    /**
     * Optional; every notify method checks it for null.
     */
    private com.fennelin.locker.download.DownloadJobListener listener;
    /**
     * Null until start() runs.
     */
    private DownloadTask task;
    private Ad ad;
    private int progress;
    private String destinationPath;
    private int downloadedSize;
    /**
     * From Content-Length, which HttpURLConnection reports as -1 when unknown.
     */
    private int totalSize;

    public DownloadJob(Ad ad, String writeDestination) {
        this.ad = ad;
        destinationPath = writeDestination;
        progress = 0;
    }

    public Ad getAd() {
        return ad;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * The listener is notified only when the integer percentage changes, not on every 1 KB chunk.
     * The long multiplication avoids int overflow: 30,000,000 × 100 exceeds the int range, but as
     * a long, 30,000,000 × 100 / 60,000,000 gives 50.
     */
    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
        int oldProgress = progress;
        // An unknown (-1) or zero length leaves the progress at 0.
        progress = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
        if (progress != oldProgress) {
            notifyProgress();
        }
    }

    public void setListener(DownloadJobListener listener) {
        this.listener = listener;
    }

    /**
     * Each call creates and executes a new AsyncTask. The notify methods are called from its
     * doInBackground, so listener callbacks run on a background thread.
     */
    public void start() {
        task = new DownloadTask(this);
        task.execute();
    }

    /**
     * Progress is reset after onStart, so the listener sees the earlier value (0 from the
     * constructor on a first run).
     */
    public void notifyStart() {
        if (listener != null) {
            listener.onStart(this);
        }
        progress = 0;
    }

    /**
     * Skipped when the task was cancelled; progress is set to 100 only after the listener has run.
     */
    public void notifyFinish() {
        if (!task.isCancelled()) {
            if (listener != null) {
                listener.onFinish(DownloadJob.this);
            }
            progress = 100;
        }
    }

    /**
     * Unlike finish and progress, failure is reported even if the task was cancelled.
     */
    public void notifyFail() {
        if (listener != null) {
            listener.onFail(DownloadJob.this);
        }
    }

    public void notifyProgress() {
        if (!task.isCancelled()) {
            if (listener != null) {
                listener.onProgress(DownloadJob.this);
            }
        }
    }

    /**
     * Uses only the ad, matching equals, so two jobs for the same ad hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ad == null) ? 0 : ad.hashCode());
        return result;
    }

    /**
     * Jobs are equal when their ads are equal, or both null. DownloadManager.removeJob relies on
     * this when it calls List.remove.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DownloadJob other = (DownloadJob) obj;
        if (ad == null) {
            if (other.ad != null)
                return false;
        } else if (!ad.equals(other.ad))
            return false;
        return true;
    }
}
