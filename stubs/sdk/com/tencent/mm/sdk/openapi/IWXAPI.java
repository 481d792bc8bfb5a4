// Stand-in for the WeChat SDK's IWXAPI: registering the app, sending a request to WeChat and
// reading WeChat's reply from the intent that starts the app's WeChat entry activity.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
