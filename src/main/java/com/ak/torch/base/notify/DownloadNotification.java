/*
 * Holds one download's status-bar notification. The constructor prepares a
 * NotificationCompat.Builder, with a low-importance channel on Android O and later when AppUtils
 * allows it, and the state methods rewrite its title, icon, progress and tap intent. No method
 * here posts anything, so the caller must build the builder and pass it to NotificationManager
 * after each change. A completed flag, set by complete, fail and showInstallNotice, makes pause,
 * onContinue and setProgress do nothing until reset clears it; all mutators are synchronized, so
 * the flag and builder change together.
 */
package com.ak.torch.base.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.AppUtils;

/**
 * 下载通知栏
 */

public final class DownloadNotification {

    // 文件ID
    private int notificationId;
    // 应用名称
    private String appName;

    /**
     * True after a terminal state (finished, failed or install notice), which stops the running
     * states from overwriting that title.
     */
    private boolean completed = false;


    /**
     * One broadcast action per state is placed on the tap intent, so a receiver can tell which
     * state was tapped; the manager registers all five.
     */
    public static final String actionPause = "com.ak." + NotifyConstants.SDK_NAME + ".engine.download.notification_click_action_pause";
    public static final String actionRunning = "com.ak." + NotifyConstants.SDK_NAME + ".engine.download.notification_click_action_running";
    public static final String actionFinish = "com.ak." + NotifyConstants.SDK_NAME + ".engine.download.notification_click_action_finish";
    public static final String actionError = "com.ak." + NotifyConstants.SDK_NAME + ".engine.download.notification_click_action_error";
    public static final String actionNotInstall = "com.ak." + NotifyConstants.SDK_NAME + ".engine.download.notification_click_action_not_install";


    /**
     * Notification.Channel
     **/
    private String channelId = "ak_channel";

    /**
     * Notification.Channel.name
     **/
    private String channelName = "ak_name";


    /**
     * 通知生成器
     */
    private NotificationCompat.Builder builder;


    /**
     * An empty or null appName becomes an empty string, so titles show the fixed text with nothing
     * inserted rather than "null".
     */
    public DownloadNotification(int fileId, String appName) {
        notificationId = fileId;
        if (TextUtils.isEmpty(appName)) {
            this.appName = "";
        } else {
            this.appName = appName;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.useNotificationChannel()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(AppContext.getContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(AppContext.getContext());
        }

        // 手机状态栏的图标
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        // 设置为true后点击才消失
        builder.setAutoCancel(false);
        // 通知第一次出现在手机状态栏上的提示
        builder.setTicker("开始下载");
        // 通知栏标题
        builder.setContentTitle("应用" + this.appName + "开始下载");

        completed = false;

    }

    /**
     * Adds NotifyConstants.NOTIFICATION_ID_BASE to the file id, so file 7 gives base plus 7; the
     * same value is the posting id and the PendingIntent request code.
     */
    public final int getNotificationId() {
        return NotifyConstants.NOTIFICATION_ID_BASE + notificationId;
    }

    public final NotificationCompat.Builder getBuilder() {
        return builder;
    }

    /**
     * 暂停
     */
    public synchronized void pause() {
        if (!completed) {
            showNotification("应用" + appName + "下载(暂停中)", actionPause);
        }
    }

    /**
     * 继续
     */
    public synchronized void onContinue() {

        ErrorLogger.debug("setContinue");

        if (!completed) {
            showNotification("应用" + appName + "正在下载...", actionRunning);
        }
    }


    /**
     * 下载完毕
     */
    public synchronized void complete() {

        ErrorLogger.debug("setCompleted");

        // The flag is set first so later setProgress or pause calls cannot replace the finished
        // title, and the bar is pinned to full.
        completed = true;
        // 替换通知栏上的图标
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setProgress(100, 100, false);

        showNotification("应用" + appName + "下载完成", actionFinish);
    }


    /**
     * Marks the download terminal without touching the icon or progress, so the bar keeps its last
     * value.
     */
    public synchronized void fail() {
        completed = true;
        showNotification("应用" + appName + "下载失败", actionError);
    }


    /**
     * 设置通知栏进度
     *
     * @param progress 进度
     */
    public synchronized void setProgress(int progress) {

        ErrorLogger.debug("setProgress:" + progress);

        // The value is clamped to 0..100, so 130 shows as full and -5 as empty. Like pause, it does
        // nothing once completed, so the final title and action stay.
        if (completed) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }

        if (progress < 0) {
            progress = 0;
        }

        builder.setProgress(100, progress, false);
        showNotification("应用" + appName + "正在下载...", actionRunning);
    }


    /*
     * @param contentTitle 通知栏标题
     * @param action       Intent.action
     */
    private synchronized void showNotification(String contentTitle, String action) {
        // The tap intent carries the raw file id and app name as extras so the receiver can find
        // the download.
        Intent intentAction = new Intent(action);
        intentAction.putExtra("notificationId", notificationId);
        intentAction.putExtra("name", appName);

        // Limits the broadcast to this app's own package.
        intentAction.setPackage(AppContext.getContext().getPackageName());

        // Using the notification id as request code keeps each download's PendingIntent separate,
        // and FLAG_UPDATE_CURRENT replaces the extras when a matching intent is built again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), getNotificationId(), intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(contentTitle);
        builder.setContentIntent(pendingIntent);
    }


    /**
     * Clears the terminal flag so a restarted download can show progress again; the title and icon
     * stay until the next state call.
     */
    public synchronized void reset() {
        completed = false;
    }

    /**
     * Shows the given text as the title with the done icon and a full bar, and counts as terminal
     * like complete.
     */
    public synchronized void showInstallNotice(String installTip) {
        ErrorLogger.debug("setInstallNotice");

        completed = true;
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setProgress(100, 100, false);
        showNotification(installTip, actionNotInstall);
    }

}
