/*
 * getDeviceIds registers this object with the MSA library and logs the init code. When the library
 * calls OnSupport, the OAID is passed on to the stored callback.
 */
package com.ak.torch.base.oaid;

import android.content.Context;

import com.ak.base.log.ErrorLogger;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the MSA library for the device ids and hands the OAID to the callback.
 */
public final class MiitHelper implements IIdentifierListener {
    private final AppIdsUpdater callback;

    public MiitHelper(AppIdsUpdater callback) {
        this.callback = callback;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, this);
        ErrorLogger.info("MSA InitSdk: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // An unsupported device, a null supplier and a null OAID all become "", so the callback
        // never receives null.
        String oaid = isSupport && supplier != null ? supplier.getOAID() : "";
        if (callback != null) {
            callback.OnIdsAvalId(oaid == null ? "" : oaid);
        }
    }
}
