/*
 * A job listener for downloads started from a LockerWebView. It keeps the same status-bar
 * notification as DownloadNotifier, and also calls the page's easoulocker JavaScript functions
 * with the ad id on start, progress and finish. When its job finishes or fails, it unregisters the
 * job and clears the manager's listener. Later downloads then fall back to DownloadNotifier until
 * a listener is set again.
 */
package com.fennelin.locker.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fennelin.locker.tracker.AppInstallTracker;
import com.fennelin.locker.util.Utils;
import com.fennelin.locker.view.LockerWebView;

public class WebDownloadListener implements DownloadJobListener {
    private NotificationManager notificationManager = null;
    private DownloadManager downloadManager = null;
    /**
     * May be null; the executeScript calls are guarded against that.
     */
    private LockerWebView webView;
    private Notification notification;
    private PendingIntent pendingIntent;

    private Context context;

    public WebDownloadListener(Context context, LockerWebView webView) {
        this.webView = webView;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        downloadManager = DownloadManager.getInstance(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onFinish(DownloadJob job) {
        if (webView != null) {
            // The ad id is inserted between single quotes in the script, such as
            // downloadFinish('42').
            webView.executeScript("easoulocker.downloadFinish('" + job.getAd().getId() + "')");
        }
        // Looked up before removeJob, which unregisters the URL that getJobId needs.
        notificationManager.cancel(downloadManager.getJobId(job));
        webView.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
        Utils.installApk(context, job.getDestinationPath());
        AppInstallTracker.getInstance().startTracker(job.getAd().getPn(), job.getAd());
        downloadManager.removeJob(job);
        // Clears the listener for jobs started after this point; jobs already running keep their
        // own listener reference.
        downloadManager.setListener(null);
    }

    @Override
    public void onFail(DownloadJob job) {
        notificationManager.cancel(downloadManager.getJobId(job));
        downloadManager.removeJob(job);
        // Same clearing as onFinish, so a failed web download also returns the manager to its
        // default listener.
        downloadManager.setListener(null);
    }

    @Override
    public void onProgress(DownloadJob job) {
        // Reuses the notification and intent created in onStart.
        notification = Utils.setLatestEventInfo(notification, context, job.getAd().getName(), "正在下载: " + job.getProgress() + "%",
                pendingIntent);
        notificationManager.notify(downloadManager.getJobId(job), notification);

        if (webView != null) {
            // Progress is passed as a number, such as updateProgress('42',50).
            webView.executeScript("easoulocker.updateProgress('" + job.getAd().getId() + "'," + job.getProgress()
                    + ")");
        }
    }

    @Override
    public void onStart(DownloadJob job) {
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = job.getAd().getName();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // 获取PendingIntent对象
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        // 为notification设置
        notification = Utils.setLatestEventInfo(notification, context, job.getAd().getName(), "正在下载: " + 0 + "%", pendingIntent);
        // Keyed by job id, so progress updates replace this notification.
        notificationManager.notify(downloadManager.getJobId(job), notification);

        if (webView != null) {
            // notifyStart calls this before resetting progress, so on a first run this passes 0.
            webView.executeScript("easoulocker.startToDownload('" + job.getAd().getId() + "'," + job.getProgress()
                    + ")");
        }
    }
}
