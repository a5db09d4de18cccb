/*
 * A process-wide singleton that starts ad APK downloads, derives their file paths and tracks
 * active jobs by download URL. startDownload builds a job with a path from getDownloadPath. It
 * registers the job through addJob, which rejects a URL already in progress, attaches either the
 * listener that was set or a new DownloadNotifier, and starts the job. Listeners later call
 * getJobId for a notification id and removeJob when the job ends. The job list and id map are
 * static and guarded by one lock.
 */
package com.fennelin.locker.download;

import android.content.Context;

import com.fennelin.locker.data.Ad;
import com.fennelin.locker.util.CryptoUtils;
import com.fennelin.locker.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 负责下载所有广告
 */
public class DownloadManager {
    // 单例，下载管理器
    private static DownloadManager instance;

    /**
     * The application context, so the singleton keeps no Activity alive.
     */
    private Context context;
    // 下载的apk的存放文件夹
    private static String downloadDir = "";
    /**
     * When null, each new job gets its own DownloadNotifier. WebDownloadListener sets this back to
     * null when its job ends.
     */
    private DownloadJobListener listener;
    // 下载任务表
    private static ArrayList<DownloadJob> jobs;
    // 下载任务id表，<durl, jid>
    private static Map<String, Integer> jobIds = new HashMap<String, Integer>();
    /**
     * An instance lock guards the static collections; only one instance is ever created, by
     * getInstance.
     */
    private Lock lock = new ReentrantLock();
    // 最近分配的下载任务id
    private static int lastJobId = 668668;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that concurrent first calls create a single instance, together with the job
     * list. Context arguments on later calls are ignored.
     */
    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
            jobs = new ArrayList<DownloadJob>();
        }
        return instance;
    }

    /**
     * 开始下载逻辑
     * 
     * @param ad 广告
     */
    public void startDownload(Ad ad) {
        // The path, and its directory, are created before the duplicate check.
        DownloadJob downloadJob = new DownloadJob(ad, getDownloadPath(ad.getDurl()));
        // If the URL is already registered, nothing else happens and the existing job keeps
        // running.
        if (addJob(downloadJob)) {
            if (listener == null) {
                downloadJob.setListener(new DownloadNotifier(context));
            } else {
                downloadJob.setListener(listener);
            }
            downloadJob.start();
        }
    }

    /**
     * Builds the directory, then "/", then the file name from getApkFileName, then ".apk". The
     * directory is created if it is missing, and the result of mkdirs is ignored.
     */
    public String getDownloadPath(String durl) {
        String downloadDir = getDownloadDir();
        File downloadDirFile = new File(downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }
        StringBuilder filePathBuilder = new StringBuilder(downloadDir);
        filePathBuilder.append("/").append(getApkFileName(durl));
        filePathBuilder.append(".apk");
        return filePathBuilder.toString();
    }

    /**
     * True when a file or directory of any kind exists at the path.
     */
    public boolean isFileExists(String filePath) {
        File fileChecked = new File(filePath);
        if (fileChecked != null && fileChecked.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Counts as partial only when the temp file with DownloadTask's ".tmfile" suffix exists and a
     * job for the URL is still registered.
     */
    public boolean hasPartialDownload(String durl) {
        String tempFilePath = getDownloadPath(durl) + ".tmfile";
        File fileChecked = new File(tempFilePath);
        if (fileChecked != null && fileChecked.exists() && findJob(durl) != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取下载目录
     */
    public String getDownloadDir() {
        // Cached in a static field after the first success. While external storage is unavailable
        // the value stays "", and the lookup is retried on the next call.
        if ("".equals(downloadDir)) {
            // The app's own folder on external storage: other apps cannot replace a package there.
            File externalStorageDirFile = context.getExternalFilesDir(null);
            if (externalStorageDirFile != null) {
                downloadDir = externalStorageDirFile.getAbsolutePath() + "/eslockcache";
            }
        }
        return downloadDir;
    }

    /**
     * 根据下载链接获取apk文件名
     * 
     * @param durl 下载链接
     */
    public String getApkFileName(String durl) {
        // Takes the last path segment of the URL and passes it, with the package name, to
        // CryptoUtils.encrypt; the result becomes the file name. A null or empty URL, or an empty
        // segment, gives "" without encrypting.
        try {
            String filename = "";
            if (durl != null && !"".equals(durl)) {
                if (durl.endsWith(".apk")) {
                    filename = durl.substring(durl.lastIndexOf("/") + 1).replace(".apk", "");
                } else if (durl.endsWith("/")) {
                    long time = System.currentTimeMillis();
                    String trimmedUrl = (durl + time).replace("/" + time, "");
                    filename = trimmedUrl.substring(trimmedUrl.lastIndexOf("/") + 1);
                } else {
                    filename = durl.substring(durl.lastIndexOf("/") + 1);
                }
                if (!"".equals(filename)) {
                    return CryptoUtils.encrypt(context.getPackageName(), filename);
                }
            }
            return filename;
        } catch (Exception exc) {
            // Any exception, including from encrypt, is logged and the method returns "".
            Logger.verboseWithThrowable("DownloadManager", exc, "getApkFilenameEncryptedFromStream");
        }
        return "";
    }

    /**
     * 添加下载任务
     * 
     * @param addedJob 下载任务
     * @return 添加成功返回true，失败返回false
     */
    public boolean addJob(DownloadJob addedJob) {
        // The scan and the insert happen under one lock, so two jobs for the same URL cannot both
        // be added.
        lock.lock();
        try {
            for (DownloadJob dJob : jobs) {
                if (dJob.getAd().getDurl().equals(addedJob.getAd().getDurl())) {
                    return false;
                }
            }
            jobs.add(addedJob);
            // Pre-increment, so the first job gets lastJobId + 1. A rejected duplicate consumes no
            // id.
            jobIds.put(addedJob.getAd().getDurl(), ++lastJobId);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 查找出下载链接匹配的任务
     * 
     * @param durl 下载链接
     */
    public DownloadJob findJob(String durl) {
        lock.lock();
        try {
            for (DownloadJob job : jobs) {
                Ad ad = job.getAd();
                // Jobs with a null ad are skipped; durl must not be null.
                if (ad != null && durl.equals(ad.getDurl()))
                    return job;
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    public void removeJob(DownloadJob addedJob) {
        lock.lock();
        try {
            // List.remove uses DownloadJob.equals, so it removes the first job with an equal ad.
            jobs.remove(addedJob);
            jobIds.remove(addedJob.getAd().getDurl());
        } finally {
            lock.unlock();
        }
    }

    public int getJobId(DownloadJob job) {
        lock.lock();
        try {
            // Unboxing throws NullPointerException when the URL is not registered, so listeners
            // must call this before removeJob.
            return jobIds.get(job.getAd().getDurl());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Applies to every later startDownload call until it is replaced or cleared.
     */
    public void setListener(DownloadJobListener downloadJobListener) {
        this.listener = downloadJobListener;
    }
}
