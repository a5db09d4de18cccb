/*
 * Callbacks that a DownloadJob makes, from its download thread, as its download starts,
 * progresses, finishes or fails.
 */
package com.fennelin.locker.download;

public interface DownloadJobListener {
    public void onStart(DownloadJob job);

    public void onProgress(DownloadJob job);

    public void onFinish(DownloadJob job);

    public void onFail(DownloadJob job);
}
