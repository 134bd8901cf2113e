package com.ak.torch.base.notify;

/**
 * Constants of the download notifications.
 */
public final class NotifyConstants {
    /**
     * Part of the notification click actions; matches NotificationHelper.init("torch").
     */
    public static final String SDK_NAME = "torch";
    /**
     * Added to the download's file id for the posted notification id.
     */
    public static final int NOTIFICATION_ID_BASE = 20000;
}
