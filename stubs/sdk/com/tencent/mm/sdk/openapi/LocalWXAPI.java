// Stand-in implementation of the WeChat SDK's IWXAPI. There is no WeChat here: sendReq keeps the
// request it was given (readable through LocalWXAPI.getLastReq()) and reports it as sent.
// WeChat's reply comes back in the intent that starts the app's WeChat entry activity: its error
// code is the int extra EXTRA_ERR_CODE ("_wxapi_baseresp_errcode"); handleIntent hands a BaseResp
// with that code to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class LocalWXAPI implements IWXAPI {
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static volatile BaseReq lastReq;

    private final String appId;

    LocalWXAPI(String appId) {
        this.appId = appId;
    }

    /** The last request any LocalWXAPI was asked to send, or null. */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return true;
    }

    /** False, without calling the handler, when the intent carries no reply from WeChat. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
