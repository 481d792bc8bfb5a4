// Stand-in for the Alibaba push SDK's CloudPushService: registering succeeds at once, and the
// device id is a random id made the first time it is asked for.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }
}
