/*
 * Downloads an ad's APK into the APK directory and drives it to install. A start call looks up the
 * task row by download url and installs at once if the file is already complete. Otherwise it
 * registers a Task in the running map and runs it on AsyncExecutor. The worker writes the row,
 * resumes a partial file with a Range request, streams the data while checking the task's stop
 * flag, verifies the MD5, then marks the task finished and installs it. pause and cancel either
 * set the running task's flag or change the stored row directly, and package events and
 * notification clicks come back through update().
 */
package com.ak.torch.download.extend;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.a.model.DownloadTaskInfo;
import com.ak.base.app.AppContext;
import com.ak.base.component.receiver.ActionReceiverRegistry;
import com.ak.base.file.Md5Utils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.net.HttpRequest;
import com.ak.base.observer.core.DataObserver;
import com.ak.base.observer.core.Observable;
import com.ak.base.observer.core.ObserverEvent;
import com.ak.base.observer.receiver.PackageObservable;
import com.ak.base.text.StringHelper;
import com.ak.base.utils.AppUtils;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.download.AdCacheManager;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdExt;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.notify.DownloadNotification;
import com.ak.torch.base.notify.DownloadNotificationManager;
import com.ak.torch.base.util.HookInstallUtil;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.cache.ResponseCacheManager;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download engine. It fetches an ad's APK over HTTP into PathConfig.getApkDir(), resuming a
 * partial file, keeps each task in the downloadTask table (key = download url), shows the
 * download notification, tells AdCacheManager's observers, reports the ad's tk_dl_begin,
 * tk_dl_done and tk_ins urls and starts the installer. Downloads the user started are
 * notified and installed; a pre-download runs silently.
 */
public final class DownloadExtend implements DataObserver {
    // Task status in the table (TorchConstants.DownloadStatus).
    private static final int DOWNLOADING = 1;
    /**
     * These are the status values stored in the row; the integers passed with them to setStatus
     * are separate observer event codes.
     */
    private static final int PAUSED = 2;
    private static final int FINISHED = 3;
    private static final int ERROR = 4;
    private static final int CANCELED = 5;
    private static final int INSTALLED = 6;

    /**
     * Created when the class loads, so the constructor's registration for package events is in
     * place from the first getInstance() on.
     */
    private static final DownloadExtend INSTANCE = new DownloadExtend();

    /**
     * The downloads running now, by task key.
     */
    private final ConcurrentHashMap<String, Task> running = new ConcurrentHashMap<>();
    /**
     * Created on first use by notifications(); it stays null in a process that only pre-downloads.
     */
    private DownloadNotificationManager notifications;

    private static final class Task {
        final AdBase ad;
        final String url;
        /**
         * True for a download the user asked for, which gets the notification and is installed on
         * completion.
         */
        final boolean user;
        /**
         * The stop asked for: 0 none, PAUSED or CANCELED.
         */
        volatile int stop;

        Task(AdBase ad, String url, boolean user) {
            this.ad = ad;
            this.url = url;
            this.user = user;
        }
    }

    private DownloadExtend() {
        PackageObservable.getInstance().addObserver(this);
    }

    public static DownloadExtend getInstance() {
        return INSTANCE;
    }

    /**
     * Cancels every running download.
     */
    public void clearAll() {
        // Only running tasks are listed, and each gets the CANCELED flag. A task that ends before
        // its turn falls through to deleting its stored row and file.
        for (String key : running.keySet()) {
            cancel(key);
        }
    }

    public void cancel(AdBase ad) {
        cancel(ad.getAdData().getDownloadUrl());
    }

    /**
     * Pre-downloads the ad's app (no notification, no install) and keeps the ad in the
     * pre-cache.
     */
    public void start(AdBase ad) {
        ResponseCacheManager.getInstance().cache(ad);
        // The running map and the table are keyed by the download url, so a pre-download and a
        // later user download of the same url share one row and one file.
        start(ad, ad.getAdData().getDownloadUrl(), false);
    }

    /**
     * A download the user asked for (code 104001): the ad's key and the APK url, "" for the ad's
     * own download url. The last argument is always 0.
     */
    public void start(String adKey, String url, int type) {
        AdBase ad = ResponseCache.get(adKey);
        if (ad == null) {
            ErrorLogger.warn("download: no ad for key " + adKey);
            return;
        }
        start(ad, TextUtils.isEmpty(url) ? ad.getAdData().getDownloadUrl() : url, true);
    }

    public void resume(AdBase ad) {
        start(ad, ad.getAdData().getDownloadUrl(), true);
    }

    /**
     * Pauses the running download of the task key; a task an earlier run left downloading is
     * marked paused.
     */
    public void pause(String key) {
        // A running task only gets the flag; the worker sees it before its next buffer read and
        // stores PAUSED itself.
        Task task = running.get(key);
        if (task != null) {
            task.stop = PAUSED;
            return;
        }
        // A row left DOWNLOADING with no task running in this process is marked PAUSED with event
        // 3 so it can be resumed; any other status is left alone.
        DownloadTaskInfo info = AdCacheManager.getInstance().getTaskInfo(key);
        if (info != null && info.getStatus() == DOWNLOADING) {
            setStatus(info, PAUSED, 3);
        }
    }

    private void cancel(String key) {
        Task task = running.get(key);
        if (task != null) {
            task.stop = CANCELED;
            return;
        }
        // With nothing running, the row, the partial or complete file and the notification are
        // removed at once.
        DownloadTaskInfo info = AdCacheManager.getInstance().getTaskInfo(key);
        if (info != null) {
            remove(info);
        }
    }

    private void start(final AdBase ad, String url, boolean user) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final DownloadTaskInfo info = AdCacheManager.getInstance().getTaskInfo(url);
        // A finished or installed row counts only if its file still exists; otherwise the download
        // runs again over the same row.
        if (info != null && (info.getStatus() == FINISHED || info.getStatus() == INSTALLED) && file(info).exists()) {
            if (user) {
                install(info);
            }
            return;
        }
        final Task task = new Task(ad, url, user);
        // Only one download per url runs at a time. A second call while one runs is dropped,
        // including a user call during a silent pre-download, which then stays without
        // notification or install.
        if (running.putIfAbsent(url, task) != null) {
            return;
        }
        AsyncExecutor.execute(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    run(task, info);
                } finally {
                    // Frees the url even when run throws, so a later start can try again.
                    running.remove(task.url);
                }
                return null;
            }
        });
    }

    private void run(Task task, DownloadTaskInfo info) {
        AdCacheManager cache = AdCacheManager.getInstance();
        // Any existing row, whatever its status, makes this a resume: it sends event 4 instead of
        // 2 and no tk_dl_begin report.
        boolean resumed = info != null;
        if (info == null) {
            AdExt app = task.ad.getAdData().getAppInfo();
            // A new row is keyed by url, and its file name is a hash of the url. extra keeps the
            // ad's tk_ins array as text for update(). String.valueOf turns a missing array into
            // the text "null", which update() later fails to parse and only logs.
            info = new DownloadTaskInfo().setKey(task.url).setUrl(task.url)
                    .setMarkId(task.ad.getAdData().getKey())
                    .setMimeType("application/vnd.android.package-archive")
                    .setFileName(StringHelper.hash(task.url))
                    .setFilePath(PathConfig.getApkDir())
                    .setPackageName(app.packageName)
                    .setTag(app.appName)
                    .setAppMd5(app.appInfo.optString("app_md5"))
                    .setExtra(String.valueOf(task.ad.getJson().optJSONArray("tk_ins")))
                    .setStartTime(System.currentTimeMillis());
            cache.getDao().insertIfAbsent(info);
            // Re-read so that info is the stored row, whose task id names the notification and is
            // how a notification click finds the row.
            DownloadTaskInfo stored = cache.getTaskInfo(task.url);
            if (stored != null) {
                info = stored;
            }
        }
        final int fileId = info.getTaskId();
        final String appName = info.getTag();
        File file = file(info);
        // User downloads get a notification, and a resumed one is also switched back to the
        // downloading state.
        if (task.user) {
            notifications().getOrCreateNotification(fileId, appName);
            if (resumed) {
                notifications().continueDownload(fileId, appName);
            }
        }
        setStatus(info, DOWNLOADING, resumed ? 4 : 2);
        // task.ad can be null when a notification click restarts a task whose ad is no longer in
        // ResponseCache.
        if (!resumed && task.ad != null) {
            report(task.ad.getJson().optJSONArray("tk_dl_begin"));
        }

        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            long done = file.length();
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(GlobalConfig.loadTimeout);
            conn.setReadTimeout(GlobalConfig.showTimeout);
            // Requests bytes from the offset already on disk; for example, a 3,000,000-byte
            // partial file sends "Range: bytes=3000000-".
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http status " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole file is sent again.
                done = 0;
            }
            long length = conn.getContentLength();
            // For a 206 with Content-Length 2,000,000 after 3,000,000 bytes on disk, total is
            // 5,000,000. An unknown length gives -1, and progress then stays 0.
            long total = length < 0 ? -1 : done + length;
            info.setFileSize(total);
            int percent = -1;
            // Appends only for a 206 with data already on disk; after a 200, done is 0, so the
            // file is overwritten from the start.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                // The stop flag is checked before each read, so a pause or cancel takes effect
                // after at most one more 8 KB buffer.
                while (task.stop == 0 && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    // Observers and the notification hear only a changed percent, at most once per
                    // percent point; at 3,500,000 of 5,000,000 bytes that is 70.
                    if (p != percent) {
                        percent = p;
                        cache.notifyStatus(info, 5, p);
                        if (task.user) {
                            notifications().updateProgress(fileId, p, appName);
                        }
                    }
                }
            }
            // Cancel drops the row, the file and the notification, while pause keeps the partial
            // file for a Range resume.
            if (task.stop == CANCELED) {
                remove(info);
                return;
            }
            if (task.stop == PAUSED) {
                setStatus(info, PAUSED, 3);
                if (task.user) {
                    notifications().pauseDownload(fileId, appName);
                }
                return;
            }
            // Checked only when the row has an MD5. A mismatch deletes the file, so the next
            // attempt starts from zero, and goes down the error path.
            if (!TextUtils.isEmpty(info.getAppMd5()) && !Md5Utils.checkMd5(file, info.getAppMd5())) {
                file.delete();
                throw new IOException("md5 mismatch");
            }
        } catch (Exception e) {
            ErrorLogger.warn(e);
            // An error keeps the row and any partial file, so a retry from the notification
            // resumes from where it stopped.
            setStatus(info, ERROR, 7);
            if (task.user) {
                notifications().failDownload(fileId, appName);
            }
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        info.setFinishTime(System.currentTimeMillis());
        // The package name read from the APK lets update() find this row when the package event
        // arrives.
        if (TextUtils.isEmpty(info.getPackageName())) {
            PackageInfo archive = AppContext.getContext().getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            if (archive != null) {
                info.setPackageName(archive.packageName);
            }
        }
        // FINISHED is sent with progress 100 as event 6.
        setStatus(info, FINISHED, 6);
        if (task.ad != null) {
            report(task.ad.getJson().optJSONArray("tk_dl_done"));
        }
        if (task.user) {
            // completeDownload starts a timer, which needs the main looper.
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    notifications().completeDownload(fileId, appName);
                }
            });
            // The install starts on the worker thread, while the notification update is posted to
            // the main thread.
            install(info);
        }
    }

    /**
     * Stores the status and tells the observers the matching event (-1 for none).
     */
    private static void setStatus(DownloadTaskInfo info, int status, int event) {
        info.setStatus(status);
        AdCacheManager.getInstance().getDao().update(info);
        if (event != -1) {
            // Progress is 100 for FINISHED and 0 for every other status; event -1 only stores the
            // row.
            AdCacheManager.getInstance().notifyStatus(info, event, status == FINISHED ? 100 : 0);
        }
    }

    private void remove(DownloadTaskInfo info) {
        AdCacheManager.getInstance().getDao().deleteByKey(info.getKey());
        file(info).delete();
        notifications().cancelNotification(info.getTaskId());
    }

    private static File file(DownloadTaskInfo info) {
        // The path and name are joined with no separator, so the stored path has to end with one.
        return new File(info.getFilePath() + info.getFileName());
    }

    /**
     * Hands the APK to the host's installer hook, or else to the system installer through the
     * SDK's provider.
     */
    private static void install(DownloadTaskInfo info) {
        File file = file(info);
        // When the host's hook returns true, it handles the install and the system installer is
        // not started.
        if (HookInstallUtil.installHook(file.getAbsolutePath())) {
            return;
        }
        Uri uri = new Uri.Builder().scheme("content").authority(GlobalConfig.getProviderAuthority())
                .path(file.getAbsolutePath()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, info.getMimeType());
        // NEW_TASK is needed to start an activity from a non-activity context, and the read grant
        // lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppUtils.startActivity(intent);
    }

    /**
     * Sends a GET to each tracking url; a failure is only logged.
     */
    private static void report(JSONArray urls) {
        // A null array sends nothing; a failing url is logged, and the next one is still tried.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            HttpRequest request = new HttpRequest(urls.optString(i), (String) null);
            request.setRequestMethod(2);
            request.setConnectTimeout(GlobalConfig.loadTimeout);
            request.setReadTimeout(GlobalConfig.showTimeout);
            try {
                request.send(false);
            } catch (IOException e) {
                ErrorLogger.warn(e);
            }
        }
    }

    /**
     * Synchronized because worker threads and the observer callback can reach it at the same time.
     * The first call also registers for notification actions, so clicks are handled only after a
     * notification has been needed.
     */
    private synchronized DownloadNotificationManager notifications() {
        if (notifications == null) {
            notifications = new DownloadNotificationManager();
            ActionReceiverRegistry.getInstance().addObserver(this);
        }
        return notifications;
    }

    /**
     * An app installed marks its task installed and reports its tk_ins urls; a notification
     * click pauses a running download, resumes a paused or failed one and installs a finished
     * one.
     */
    @Override
    public void update(Observable obj, ObserverEvent arg) {
        Intent intent = (Intent) arg.data;
        if (obj instanceof PackageObservable) {
            // The intent data is the package uri, so its scheme-specific part is the package name.
            String pkg = intent.getData().getSchemeSpecificPart();
            DownloadTaskInfo info = AdCacheManager.getInstance().getDao().query("package_name=?", new String[]{pkg});
            // Only a row not yet INSTALLED is handled: it is stored as INSTALLED with no observer
            // event, and then the tk_ins urls kept in extra are reported.
            if (info != null && info.getStatus() != INSTALLED) {
                setStatus(info, INSTALLED, -1);
                try {
                    report(new JSONArray(info.getExtra()));
                } catch (Exception e) {
                    ErrorLogger.warn("no tk_ins urls stored for " + pkg);
                }
                notifications().cancelNotification(info.getTaskId());
            }
            return;
        }
        int fileId = intent.getIntExtra("notificationId", -1);
        // The notification id is the row's task id, and an unknown id is ignored.
        DownloadTaskInfo info = AdCacheManager.getInstance().getDao().query("task_id=?", new String[]{String.valueOf(fileId)});
        if (info == null) {
            return;
        }
        String action = intent.getAction();
        if (DownloadNotification.actionRunning.equals(action)) {
            pause(info.getKey());
        } else if (DownloadNotification.actionPause.equals(action) || DownloadNotification.actionError.equals(action)) {
            // Pause and error actions restart the row's url as a user download, with the ad found
            // by its mark id.
            start(ResponseCache.get(info.getMarkId()), info.getUrl(), true);
        } else if (DownloadNotification.actionFinish.equals(action) || DownloadNotification.actionNotInstall.equals(action)) {
            install(info);
        }
    }

    @Override
    public boolean getSync() {
        return false;
    }
}
