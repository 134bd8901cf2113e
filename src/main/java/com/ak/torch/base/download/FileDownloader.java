/*
 * Downloads URLs into local files on a shared pool of worker threads and reports each outcome to a
 * listener by task key. download checks the URL, drops a request whose key is already in flight,
 * and returns a previously saved file found in the target directory. Otherwise it registers a
 * DownloadTask in the tasks map and queues it. The task streams the body into a .tmp file and
 * renames it into place. onSuccess and onFailure both remove the key, so a finished key can be
 * requested again.
 */
package com.ak.torch.base.download;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ak.base.text.StringHelper;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.bean.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * 文件下载器
 *
 */
public class FileDownloader {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FileDownloader instance;
    private ThreadPoolExecutor executor = null;
    private ConcurrentHashMap<String, DownloadTask> tasks = null;

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("ConstantConditions")
    private FileDownloader() {
        // At most five downloads run at once, and more wait in the queue. Letting core threads
        // time out means all five exit after 10 idle seconds.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        executor.setKeepAliveTime(10, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        tasks = new ConcurrentHashMap<>();
    }

    /**
     * The lock makes the key check and the put atomic, so two calls with the same key cannot both
     * queue a task. With no key given, url plus saveDir is used. A duplicate request returns
     * without calling its listener. Invalid URLs and cache hits call back on the calling thread,
     * while queued tasks call back on a worker thread.
     */
    public synchronized final void download(String url, String saveDir, String fileName, String key, DownloadListener2 listener) {
        key = TextUtils.isEmpty(key) ? url + saveDir : key;
        if (!URLUtil.isNetworkUrl(url)) {
            onFailure(key, "url invalid", listener);
            return;
        }
        if (tasks.containsKey(key)) {
            return;
        }
        //已缓存的文件
        ValueHolder<File> v = findCachedFile(saveDir, url);

        if (v.mode == ValueHolder.Mode.FIRST) {
            onSuccess(key, v.value, listener);
            return;
        }
        DownloadTask task = new DownloadTask(url, key, saveDir, fileName, listener);
        tasks.put(key, task);
        executor.execute(task);
    }

    /**
     * The argument is looked up as a task key. executor.remove only drops a task still waiting in
     * the queue, whose key is then free again; one already running goes on to the end.
     */
    public synchronized final void cancel(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null && executor.remove(task)) {
            tasks.remove(url);
        }
    }

    /**
     * 查询已缓存文件
     *
     * @return FIRST：已找到，value 为缓存文件  SECOND：未找到
     */
    private static ValueHolder<File> findCachedFile(String cacheDir, String url) {
        // listFiles gives null when the directory is missing or unreadable, which is reported as
        // SECOND. Otherwise the first match in listing order wins.
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        ValueHolder<File> v = new ValueHolder<>();
        v.mode = ValueHolder.Mode.SECOND;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (isMatchingFile(files[i].getName(), url)) {
                    v.mode = ValueHolder.Mode.FIRST;
                    v.value = files[i];
                    return v;
                }
            }
            return v;
        } else {
            return v;
        }
    }



    /**
     * The second argument is the URL as findCachedFile passes it. Names of four characters or
     * fewer, and names ending in .tmp, are rejected, so a partial download never counts as cached.
     * Generated names begin with hash(url), so they match; a caller-given fileName matches only if
     * it contains that hash.
     */
    public static boolean isMatchingFile(String name, String fileName) {
        return name.length() > 4
                && !(name.substring(name.length() - 4, name.length()).equals(".tmp"))
                && name.contains(StringHelper.hash(fileName));
    }

    /**
     * Removing the key before notifying frees it, so a listener may start the same download again
     * from its callback.
     */
    private void onFailure(String taskKey, String msg, DownloadListener2 listener) {
        tasks.remove(taskKey);
        if (listener != null) {
            listener.onFailure(taskKey, msg);
        }
        ErrorLogger.log("sdownload failed:" + taskKey + "\n" + msg);
    }

    private void onSuccess(String taskKey, File f, DownloadListener2 listener) {
        tasks.remove(taskKey);
        if (listener != null) {
            listener.onSuccess(taskKey, f);
        }
        ErrorLogger.log("sdownload completed:" + taskKey);
    }

    private final class DownloadTask implements Runnable {
        private String url;
        private String taskKey;
        private String saveDir;
        private String fileName;
        private DownloadListener2 listener;
        private File tempFile;
        private File targetFile;
        private InputStream inputStream;
        private FileOutputStream outputStream;
        private HttpURLConnection connection;

        public DownloadTask(String url, String taskKey, String saveDir, String fileName, DownloadListener2 listener) {
            this.url = url;
            this.taskKey = taskKey;
            this.saveDir = saveDir;
            this.fileName = fileName;
            this.listener = listener;
        }

        @Override
        public final void run() {
            try {
                URL target = new URL(url);
                if (target.getProtocol().equalsIgnoreCase("HTTPS")) {
                    connection = (HttpsURLConnection) target.openConnection();
                } else {
                    connection = (HttpURLConnection) target.openConnection();
                }

                connection.setRequestMethod("GET");
                connection.setInstanceFollowRedirects(true);
                // Without a given name, the file is named hash(url) plus an extension. Reading a
                // header field sends the request, so setRequestMethod has to come before it.
                if (TextUtils.isEmpty(fileName)) {
                    String extension = null;
                    StringBuilder b = new StringBuilder();
                    b.append(StringHelper.hash(url));
                    b.append(".");

                    String type = connection.getHeaderField("Content-Type");
                    if (!TextUtils.isEmpty(type)) {
                        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                        if (TextUtils.isEmpty(extension)) {
                            //mimeTypeMap无法识别webp
                            if (type.equals("image/webp")) {
                                extension = "webp";
                            }
                        }

                    }
                    // Fallback when Content-Type gives nothing. Take attachment; filename=a.b.apk:
                    // no semicolon follows filename=, so the name runs to the end, and the text
                    // after the last dot, apk, is used. A name with no dot yields the whole name,
                    // and a missing filename falls back to the URL's extension.
                    if (TextUtils.isEmpty(extension)) {
                        type = connection.getHeaderField("Content-Disposition");
                        if (!TextUtils.isEmpty(type) && type.contains("filename=")) {
                            type = type.replace("\"", "");
                            int index = type.indexOf("filename=");
                            int end = type.indexOf(";", index);
                            type = type.substring(index + 9, end > 0 ? end : type.length());
                            int pos = type.lastIndexOf(".") + 1;
                            if (type.length() > pos && !TextUtils.isEmpty(type = type.substring(pos))) {
                                extension = type;
                            } else {
                                extension = MimeTypeMap.getFileExtensionFromUrl(url);
                            }
                        } else {
                            extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        }
                    }
                    b.append(extension);
                    fileName = b.toString();
                }
                // saveDir is joined without a separator, so it has to end in one, as the
                // PathConfig getters do.
                targetFile = new File(saveDir + fileName);
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                    if (!targetFile.getParentFile().exists()) {
                        //创建失败
                        onFailure(taskKey, "mkdir fail:" + targetFile.getParentFile().getAbsolutePath(), listener);
                        return;
                    }
                }

                // A file already at the final name counts as done, so the body is not read.
                if (targetFile.exists()) {
                    //已下载
                    onSuccess(taskKey, targetFile, listener);
                    return;
                }
                // The .tmp suffix keeps the partial file out of isMatchingFile. A leftover one
                // from an earlier failed run is deleted and recreated empty.
                tempFile = new File(targetFile.getPath() + ".tmp");
                if (tempFile.exists()) {
                    //之前下载失败
                    tempFile.delete();
                }
                tempFile.createNewFile();
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                // Another task with a different key can write the same target while this one
                // copies. If that file landed first, it is reported instead.
                if (targetFile.exists()) {
                    //下载完成后已存在  异步情况
                    onSuccess(taskKey, targetFile, listener);
                    return;
                }
                if (tempFile.renameTo(targetFile)) {
                    onSuccess(taskKey, targetFile, listener);
                } else {
                    onFailure(taskKey, "rename fail:" + targetFile.getAbsolutePath(), listener);
                }
            } catch (Throwable t) {
                // tempFile is still null if the failure happened before it was assigned, so only
                // an existing partial file is deleted.
                if (tempFile != null) {
                    tempFile.delete();
                }
                onFailure(taskKey, "exception:" + Log.getStackTraceString(t), listener);
            } finally {
                // Both streams are closed and the connection released on every path, including the
                // early returns above; a close error is ignored.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

}
