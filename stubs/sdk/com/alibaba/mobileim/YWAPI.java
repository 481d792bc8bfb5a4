// Stand-in for the Alibaba instant-messaging SDK's YWAPI: setup calls that have nothing to do here.
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {
    private YWAPI() {
    }

    public static void init(Application application, String appKey) {
    }

    public static void enableSDKLogOutput(boolean enable) {
    }
}
