/*
 * The default job listener. It mirrors a download in a status-bar notification whose id is the
 * manager's job id. On finish it cancels the notification, launches the APK install, starts
 * install tracking for the ad's package and unregisters the job. On failure it only cancels and
 * unregisters. onStart must run first, since it creates the notification and PendingIntent that
 * onProgress reuses.
 */
package com.fennelin.locker.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fennelin.locker.tracker.AppInstallTracker;
import com.fennelin.locker.util.Utils;

public class DownloadNotifier implements DownloadJobListener {
    private NotificationManager notificationManager = null;
    private DownloadManager downloadManager = null;
    private Notification notification;
    private PendingIntent pendingIntent;
    private Context context;

    public DownloadNotifier(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        downloadManager = DownloadManager.getInstance(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onStart(DownloadJob job) {
        // A new notification for each start; FLAG_AUTO_CANCEL removes it when it is tapped.
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = job.getAd().getName();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // 获取PendingIntent对象
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        // 为notification设置
        notification = Utils.setLatestEventInfo(notification, context, job.getAd().getApn(), "正在下载: " + 0 + "%", pendingIntent);
        // The job id keys the notification, so onProgress replaces this same notification and
        // onFinish or onFail can cancel it.
        notificationManager.notify(downloadManager.getJobId(job), notification);
    }

    @Override
    public void onProgress(DownloadJob job) {
        // 为notification设置
        notification = Utils.setLatestEventInfo(notification, context, job.getAd().getName(), "正在下载: " + job.getProgress() + "%",
                pendingIntent);
        // Reuses the notification built in onStart and updates only its text.
        notificationManager.notify(downloadManager.getJobId(job), notification);

    }

    @Override
    public void onFinish(DownloadJob job) {
        // Cancelled before removeJob, because getJobId needs the URL still registered.
        notificationManager.cancel(downloadManager.getJobId(job));
        // The destination path is the final .apk that DownloadTask renamed the temp file to.
        Utils.installApk(context, job.getDestinationPath());
        AppInstallTracker.getInstance().startTracker(job.getAd().getPn(), job.getAd());
        downloadManager.removeJob(job);
    }

    @Override
    public void onFail(DownloadJob job) {
        notificationManager.cancel(downloadManager.getJobId(job));
        // The same order as onFinish: the id is looked up before the job is unregistered.
        downloadManager.removeJob(job);
    }
}
