/*
 * Keeps a single shared queue of file downloads that wait for network type 1. When addTask is
 * called on that network type, the file is downloaded at once. Otherwise the task is serialized to
 * JSON and saved as a key in a file-backed JSON store. The constructor and every
 * connectivity-change event schedule a background job that, on network type 1, takes all stored
 * tasks, clears the store and starts their downloads. Each download checks the file against its
 * MD5 when one was given.
 */
package com.ak.torch.core.loader.splash;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ak.base.event.center.EventCenter;
import com.ak.base.event.core.Event;
import com.ak.base.event.observer.EventObserver;
import com.ak.base.event.observer.EventSubject;
import com.ak.base.file.JsonFileStore;
import com.ak.base.file.Md5Utils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.task.BackgroundTask;
import com.ak.base.task.TaskScheduler;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiDownloadManager implements EventObserver {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WifiDownloadManager instance;

    /**
     * Pending tasks are stored as store keys (their JSON form) with empty values, so identical
     * tasks collapse into one entry.
     */
    private JsonFileStore wifiCache;

    public static WifiDownloadManager getInstance() {
        if (instance == null) {
            synchronized (WifiDownloadManager.class) {
                if (instance == null) {
                    instance = new WifiDownloadManager();
                }
            }
        }
        return instance;
    }

    private WifiDownloadManager() {
        // Creating the singleton registers it for connectivity changes and at once retries tasks
        // saved by an earlier run.
        wifiCache = new JsonFileStore(PathConfig.getSharedDir(), "wifidown");
        EventCenter.getInstance().register(this, ConnectivityManager.CONNECTIVITY_ACTION);
        resumeWaitingTasks();
    }

    @Override
    public boolean getSync() {
        return false;
    }

    @Override
    public void update(EventSubject subject, Event event) {
        if (event.action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            resumeWaitingTasks();
        }
    }

    public static final class DownloadTask {
        public String fileDir;
        public String fileName;
        public String url;
        public String key;
        public String fileMd5;

        private DownloadTask(String url, String fileDir, String fileName, String key) {
            this.url = url;
            this.key = key;
            this.fileDir = fileDir;
            this.fileName = fileName;
        }

        /**
         * Missing keys become empty strings through optString. The key names must match
         * toJsonString, including "fileMD5".
         */
        public DownloadTask(JSONObject data) {
            // Missing keys give empty strings through optString.
            url = data.optString("url");
            key = data.optString("key");
            fileDir = data.optString("fileDir");
            fileName = data.optString("fileName");
            fileMd5 = data.optString("fileMD5");
        }

        public DownloadTask(String url, String fileDir, String fileName, String key, String fileMd5) {
            this(url, fileDir, fileName, key);
            this.fileMd5 = fileMd5;
        }
    }

    /**
     * Synchronized with the drain in resumeWaitingTasks, so a task is either downloaded directly
     * or saved before or after a drain, not in the middle of one.
     */
    public synchronized void addTask(DownloadTask task) {
        if (NetworkUtils.getNetworkType() == 1) {
            FileDownloader.getInstance().download(task.url, task.fileDir, task.fileName, task.key, new Md5VerifyCallback(task.fileMd5));
            ErrorLogger.log("addTask download now");
        } else {
            // Saved right away so the queued task survives a process restart until the next drain.
            wifiCache.put(toJsonString(task), "");
            wifiCache.save();
            ErrorLogger.log("addTask waiting for wifi");
        }
    }

    private static String toJsonString(DownloadTask task) {
        JSONObject object = new JSONObject();
        JsonUtils.put(object, "url", task.url);
        JsonUtils.put(object, "key", task.key);
        JsonUtils.put(object, "fileDir", task.fileDir);
        JsonUtils.put(object, "fileName", task.fileName);
        JsonUtils.put(object, "fileMD5", task.fileMd5);
        return object.toString();
    }

    /**
     * Only schedules the drain; the network check and the reading of the queue happen later when
     * the scheduler runs doTask.
     */
    private synchronized void resumeWaitingTasks() {
        BackgroundTask waitingTask = new BackgroundTask("waitingDown", 1000L) {
            @Override
            protected void doTask() {
                if (NetworkUtils.getNetworkType() == 1) {
                    Iterator<String> it;
                    // under addTask's lock, so no task is queued between the read and the clear
                    synchronized (WifiDownloadManager.this) {
                        it = wifiCache.getAll().keys();
                        wifiCache.clear();
                    }
                    ErrorLogger.log("startWaitingList..");
                    // The queue is cleared before downloads start, so an entry whose JSON cannot
                    // be parsed is dropped without a download.
                    while (it.hasNext()) {
                        try {
                            String key = it.next();
                            DownloadTask task = new DownloadTask(new JSONObject(key));
                            FileDownloader.getInstance().download(task.url, task.fileDir, task.fileName, task.key, new Md5VerifyCallback(
                                    task.fileMd5));
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            @Override
            protected String getTaskDir() {
                return PathConfig.getSingleDir();
            }
        };
        TaskScheduler.getInstance().submit(waitingTask);
    }

    /**
     * Checks a finished download against the expected MD5 and deletes the file if it does not
     * match.
     */
    private static final class Md5VerifyCallback implements DownloadListener2 {
        private String md5;

        public Md5VerifyCallback(String md5) {
            this.md5 = md5;
        }

        @Override
        public void onFailure(String key, String uri) {
        }

        @Override
        public void onSuccess(String key, File file) {
            // An empty or null MD5 skips the check and keeps the file; if the check itself throws,
            // the file is also kept.
            if (!TextUtils.isEmpty(md5)) {
                try {
                    if (!Md5Utils.checkMd5(file, md5)) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
