// Stand-in for the Huawei/Honor system service that answers the "com.uodis.opendevice.OPENIDS_SERVICE" intent
// (package com.huawei.hwid). Its OAID is derived from the device's ANDROID_ID; ad tracking is not limited.
package com.huawei.hwid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OpenIdsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new OpenDeviceIdentifierService.Stub() {
            @Override
            public String getOaid() {
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                return androidId == null ? "" : UUID.nameUUIDFromBytes(("hw-oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
            }

            @Override
            public boolean isOaidTrackLimited() {
                return false;
            }
        };
    }
}
