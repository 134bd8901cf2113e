package com.ak.torch.base.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ak.base.app.AppContext;

/**
 * Creates the "ak_channel" channel the download notifications of the SDK post to. The name
 * passed is the one NotifyConstants.SDK_NAME holds.
 */
public final class NotificationHelper {

    public static void init(String sdkName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("ak_channel", "ak_name", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
