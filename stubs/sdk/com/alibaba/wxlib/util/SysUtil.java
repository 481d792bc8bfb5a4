// Stand-in for the Alibaba messaging library's SysUtil. The app always runs in its own main
// process here, never in the messaging service process.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
    private static Application application;

    private SysUtil() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
