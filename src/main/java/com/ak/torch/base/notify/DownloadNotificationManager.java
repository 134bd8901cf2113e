/*
 * Tracks one DownloadNotification per file id and posts it to the system NotificationManager. Each
 * public update method checks that notifications are enabled, fetches the entry or creates it
 * through getOrCreateNotification, applies the state change to the entry's builder, then calls
 * notify with the entry's id, which replaces the earlier notification for that file.
 * cancelNotification removes both the entry and the posted notification, so a later update for
 * that file starts a fresh one. Exceptions inside these calls are caught and dropped, so callers
 * get no error signal.
 */
package com.ak.torch.base.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.os.CountDownTimer;

import com.ak.base.component.receiver.ActionReceiverRegistry;
import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.AppUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 通知栏管理器
 */
public final class DownloadNotificationManager {

    /**
     * Keyed by raw file id; entries stay until cancelNotification removes them.
     */
    private ConcurrentHashMap<Integer, DownloadNotification> notifications;

    private final NotificationManager notificationManager;

    /**
     * Registers the five tap actions with the shared receiver registry so broadcasts from any
     * notification built here can be received.
     */
    public DownloadNotificationManager() {

        notifications = new ConcurrentHashMap<>();

        notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);


        // 注册广播
        ActionReceiverRegistry.getInstance().registerAction(DownloadNotification.actionPause);
        ActionReceiverRegistry.getInstance().registerAction(DownloadNotification.actionRunning);
        ActionReceiverRegistry.getInstance().registerAction(DownloadNotification.actionFinish);
        ActionReceiverRegistry.getInstance().registerAction(DownloadNotification.actionError);
        ActionReceiverRegistry.getInstance().registerAction(DownloadNotification.actionNotInstall);

    }


    /**
     * 获取或者创建下载通知栏
     *
     * @param fileId  文件ID
     * @param appName 真实应用名称
     */
    public synchronized DownloadNotification getOrCreateNotification(int fileId, String appName) {
        // Returns null when notifications are disabled or anything throws, so callers must expect
        // null.
        try {

            if (!AppUtils.isNotificationEnabled()) {
                return null;
            }

            // A new entry is posted at once with its initial start-of-download title, ticker and
            // download icon.
            if (!notifications.containsKey(fileId)) {
                DownloadNotification notification = new DownloadNotification(fileId, appName);

                notifications.put(fileId, notification);

                notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());

                return notification;
            } else {

                ErrorLogger.debug("重复添加下载通知...");

                // For an existing id the builder is reused and only the terminal flag is cleared,
                // so a repeated download can show progress; the appName passed now is ignored.
                DownloadNotification notification = notifications.get(fileId);
                if (notification != null) {
                    notification.reset();
                }
                return notification;
            }
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 暂停下载
     */
    public final void pauseDownload(int fileId, String targetUrl) {
        try {

            if (!AppUtils.isNotificationEnabled()) {
                return;
            }

            DownloadNotification notification = notifications.get(fileId);

            // When an entry must be created here, the targetUrl argument becomes the app name
            // shown in its titles.
            if (notification == null) {
                notification = getOrCreateNotification(fileId, targetUrl);
            }

            notification.pause();
            // notify must follow the state change, since pause only edits the builder.
            notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
        } catch (Exception e) {

        }
    }


    /**
     * 下载继续
     *
     * @param fileId
     * @param targetUrl
     */
    public final void continueDownload(int fileId, String targetUrl) {

        try {
            if (!AppUtils.isNotificationEnabled()) {
                return;
            }

            DownloadNotification notification = notifications.get(fileId);

            if (notification == null) {
                notification = getOrCreateNotification(fileId, targetUrl);
            }

            notification.onContinue();
            notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());

        } catch (Exception e) {

        }

    }


    /**
     * 下载完成
     *
     * @param fileId
     * @param targetUrl
     */
    public final void completeDownload(int fileId, String targetUrl) {

        if (!AppUtils.isNotificationEnabled()) {
            return;
        }

        DownloadNotification notification = notifications.get(fileId);

        if (notification == null) {
            notification = getOrCreateNotification(fileId, targetUrl);
        }

        final DownloadNotification downloadNotification = notification;

        // Completion goes through a 200 ms CountDownTimer whose ticks do nothing; onFinish marks
        // the entry complete and posts it, so progress updates arriving before then still show and
        // later ones are dropped by the completed flag.
        new CountDownTimer(200, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    downloadNotification.complete();
                    notificationManager.notify(downloadNotification.getNotificationId(), downloadNotification.getBuilder().build());
                } catch (Exception e) {

                }
            }
        }.start();

    }


    /**
     * 下载失败
     *
     * @param fileId
     * @param targetUrl
     */
    public final void failDownload(int fileId, String targetUrl) {
        try {

            if (!AppUtils.isNotificationEnabled()) {
                return;
            }

            DownloadNotification notification = notifications.get(fileId);

            if (notification == null) {
                notification = getOrCreateNotification(fileId, targetUrl);
            }

            notification.fail();
            notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());

        } catch (Exception e) {

        }

    }


    /**
     * 安装提示
     *
     * @param fileId
     * @param targetUrl
     */
    public final void showInstallNotice(int fileId, String targetUrl) {

        try {

            if (!AppUtils.isNotificationEnabled()) {
                return;
            }

            DownloadNotification notification = notifications.get(fileId);

            if (notification == null) {
                notification = getOrCreateNotification(fileId, targetUrl);
            }

            // The targetUrl text is shown as the title of the install notice.
            notification.showInstallNotice(targetUrl);
            notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());

        } catch (Throwable e) {

        }
    }


    /**
     * 更新通知栏进度条
     *
     * @param fileId
     * @param progress  进度
     * @param targetUrl
     */
    public final void updateProgress(int fileId, int progress, String targetUrl) {
        try {
            if (!AppUtils.isNotificationEnabled()) {
                return;
            }

            DownloadNotification notification = notifications.get(fileId);
            if (notification == null) {
                notification = getOrCreateNotification(fileId, targetUrl);
            }

            // Progress is clamped to 0..100 inside setProgress and ignored once the entry is
            // terminal, but the notification is still reposted.
            notification.setProgress(progress);
            notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
        } catch (Exception e) {

        }
    }


    /**
     * 在通知栏中取消通知
     *
     * @param fileId
     */
    public final void cancelNotification(int fileId) {
        try {
            if (!AppUtils.isNotificationEnabled()) {
                return;
            }

            DownloadNotification notification = notifications.get(fileId);

            if (notification != null) {
                // The two-argument remove drops the entry only if it still maps to this object;
                // cancel uses the same id the entry was posted with.
                notifications.remove(fileId, notification);
                notificationManager.cancel(notification.getNotificationId());
            }
        } catch (Exception e) {

        }
    }

}
