/*
 * getOaid stores the callback and binds the Huawei id service. onServiceConnected then reads the
 * OAID and its limit-tracking flag, reports success or failure, and unbinds in every case. A bind
 * that fails or throws reports failure at once.
 */
package com.ak.torch.base.oaid.huawei;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ak.base.log.ErrorLogger;
import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

/**
 * Reads the OAID from the Huawei/Honor open-device-id service, bound over AIDL.
 */
public final class HwOaidAidlUtil implements ServiceConnection {
    private final Context context;
    private HwOaidCallback callback;

    public HwOaidAidlUtil(Context context) {
        this.context = context;
    }

    public void getOaid(HwOaidCallback cb) {
        // The callback is kept in a field because the answer arrives in onServiceConnected;
        // calling getOaid again before the connection replaces it.
        callback = cb;
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        boolean bound = false;
        try {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
        // A bindService that returns false and one that throws both end here, because bound is
        // still false in either case.
        if (!bound) {
            cb.onFail("bind huawei oaid service failed");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            OpenDeviceIdentifierService ids = OpenDeviceIdentifierService.Stub.asInterface(service);
            if (ids == null) {
                callback.onFail("huawei oaid service is null");
            } else {
                callback.onSuccess(ids.getOaid(), ids.isOaidTrackLimited());
            }
        } catch (Throwable e) {
            callback.onFail(String.valueOf(e.getMessage()));
        } finally {
            // Runs in finally, so the service is released after the single read whether the read
            // succeeded or threw.
            context.unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
