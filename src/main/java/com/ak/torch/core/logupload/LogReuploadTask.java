/*
 * Periodically resends log entries cached on disk. The constructor sets a four-hour interval and
 * thirty-second delay and starts polling; schedule registers an instance with TaskScheduler. Each
 * poll subscribes to network changes, and a connectivity change with network type 1 runs execute
 * directly. execute loads LogCache with a new LogCacheConfig, decodes entries in the
 * LogPayloadEncoder format, holds back those under thirty minutes old, and removes each entry
 * before UploadTask sends it; the callbacks are empty, so nothing here puts an entry back after a
 * failed send.
 */
package com.ak.torch.core.logupload;

import android.content.Intent;
import android.util.Base64;

import com.ak.base.event.core.Event;
import com.ak.base.observer.core.Observable;
import com.ak.base.event.core.Observer;
import com.ak.base.event.receiver.NetworkObservable;
import com.ak.base.http.HttpResponse;
import com.ak.base.io.CryptoUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.task.PollingTask;
import com.ak.base.task.TaskScheduler;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.core.report.IAdAction;
import com.ak.torch.core.report.IParser;
import com.ak.torch.core.report.ReportClient;
import com.lucan.ajtools.annotations.AJDebug;

import java.util.List;

/**
 * 将本地缓存的日志（base64格式）重新提交给服务器，
 * 定时轮询执行，网络变化时也会执行
 */
public final class LogReuploadTask extends PollingTask implements Observer {

    @AJDebug
    private LogReuploadTask() {
        // 60 × 60 × 4 × 1000 = 14,400,000 ms, four hours; setInterval sets the same value.
        super("log_reupload_task", 60 * 60 * 4 * 1000);//增加定时任务属性
        setInterval(1000L * 60 * 60 * 4);

        ErrorLogger.debug("日志重新上传任务，启动");

        // The first run waits 30,000 ms.
        setDelay(1000 * 30);
        start();
    }

    public static void schedule() {
        PollingTask task = new LogReuploadTask();
        TaskScheduler.getInstance().add(task);
    }

    /**
     * 发送网络请求
     */
    final class UploadTask {
        private String url;
        private String body;

        public UploadTask(String url, String str) {
            this.url = url;
            this.body = str;
        }

        public final void upload(boolean compress) {
            ReportClient.send(this.url, this.body, compress, false, false, "", new IAdAction() {
                /**
                 * 上报成功
                 */
                public void onSuccess(IParser parser, HttpResponse response) {
                }

                /**
                 * 上报失败
                 */
                public void onFailure(int error) {
                }

            });
        }
    }

    @Override
    public final void update(Observable event, Event data) {
        if (event instanceof NetworkObservable) {
            String action = ((Intent) data.data).getAction();
            // 执行准备上传动作
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Only network type 1 starts an immediate run; other types wait for the next poll.
                if (NetworkUtils.getNetworkType() == 1)
                    execute();
            }
        }
    }

    @Override
    protected final void poll() {
        ErrorLogger.debug("日志重新上传任务，轮询");
        // 监听网络变化
        NetworkObservable.getInstance().addObserver(this);
        super.poll();
    }

    @Override
    protected final void execute() {
        ErrorLogger.debug("日志重新上传任务，开始执行");
        LogCache cache = LogCache.getInstance();
        // A fresh config each run resets the memoized date and paths, so the directory reflects
        // the current day.
        cache.setConfig(new LogCacheConfig());
        cache.load();

        List<String> logs = cache.getLogs();

        // An entry that fails to decode, decrypt or parse is dropped from the cache, and the loop
        // goes on with the next one.
        for (String content : logs) {
            try {
                byte[] bytes = Base64.decode(content, Base64.NO_WRAP | Base64.URL_SAFE);
                bytes = CryptoUtils.decrypt(bytes);

                String[] split = new String(bytes).split("@@@@params@@@@");

                // An entry needs at least url and body; shorter ones are skipped and stay in the
                // cache.
                if (split == null || split.length < 2) continue;

                String url = split[0];
                String str = split[1];

                if (!LogPayloadEncoder.isValidUrl(url)) continue;

                // Entries with only url and body are sent compressed.
                boolean compress = true;

                if (split.length >= 3) {
                    long fileTime = Long.parseLong(split[2]);

                    // Example: an entry stamped at 1,000,000 ms is held until 2,800,000 ms, 30
                    // minutes later, and stays cached until then.
                    if (TimeUtils.currentTimeMillis() < fileTime + 30 * 60 * 1000)
                        continue;

                    compress = Boolean.parseBoolean(split[3]);
                }

                // Removal precedes the send, so the next run will not pick up an entry already
                // handed to UploadTask.
                LogCache.getInstance().remove(content);
                ErrorLogger.debug("日志重新上传任务，开始上传");
                new LogReuploadTask.UploadTask(url, str).upload(compress);
            } catch (Throwable t) {
                ErrorLogger.error(t);
                LogCache.getInstance().remove(content);
            }
        }
    }

    @Override
    protected final String getTaskDir() {
        return PathConfig.getSingleDir();
    }

    @Override
    public final boolean getSync() {
        return false;
    }

}
