/*
 * Application entry point that initializes the Alibaba messaging library and OneSDK once per
 * process, then registers for cloud push. In the process that SysUtil identifies as the TCMS
 * service process, onCreate returns right after SysUtil.setApplication and skips all other setup.
 * Push registration runs only inside the success callback of the async OneSDK init, so
 * CloudPushService is requested only after AlibabaSDK reports success; a failed init is only
 * logged.
 */
package com.xiao.administrator.taolego;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.wxlib.util.SysUtil;

public class Myapplication extends Application {
    private static final String TAG = "Myapplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process, including the one that returns early below.
        SysUtil.setApplication(this);
        if (SysUtil.isTCMSServiceProcess(this)) { //保护代码
            return;
        }
        // Initializes the messaging library with this application and an app key, and turns on its
        // log output.
        YWAPI.init(this, "YOUR_APP_KEY");
        YWAPI.enableSDKLogOutput(true);
        initOneSDK(this);
    }

    // 初始化OneSDK
    private void initOneSDK(final Context applicationContext) {
        Log.d(TAG, "init onesdk");

        AlibabaSDK.asyncInit(applicationContext, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "init onesdk success");
                initCloudChannel(applicationContext);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "init onesdk failed : " + message);
            }
        });

    }

    private void initCloudChannel(Context applicationContext) {
        Log.i("abc:", "init cloudchannel");
        final CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
        // If AlibabaSDK returns no push service, registration is skipped without any log.
        if (cloudPushService != null) {
            cloudPushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess() {
                    // The device ID is read only after registration succeeds; a failure is logged
                    // with its code and message and is not retried.
                    Log.d("abc:", "init cloudchannel success :" + cloudPushService.getDeviceId());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d("abc:", "init cloudchannel failerr:"
                        + errorCode + " - errorMessage:" + errorMessage);
                }
            });
        }
    }
}
