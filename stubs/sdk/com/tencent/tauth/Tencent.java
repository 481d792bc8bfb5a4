// Stand-in for the QQ SDK's Tencent: a share hands its bundle on with startActivityForResult
// (request code REQUEST_SHARE; action ACTION_SHARE_TO_QQ or ACTION_SHARE_TO_QZONE; extras the
// bundle) and keeps the listener. When the result comes back, onActivityResultData reports
// onComplete with a JSONObject for RESULT_OK and onCancel otherwise.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_SHARE = 10100;
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";
    public static final String EXTRA_APP_ID = "com.tencent.tauth.extra.APP_ID";

    private static IUiListener pendingListener;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QQ, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QZONE, params, listener);
    }

    private void share(Activity activity, String action, Bundle params, IUiListener listener) {
        Intent intent = new Intent(action);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra(EXTRA_APP_ID, appId);
        synchronized (Tencent.class) {
            pendingListener = listener;
        }
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * Reports the outcome of a share to the listener given (or, if null, the one the share kept).
     * Returns false, reporting nothing, for a request code that is not a share's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        IUiListener target;
        synchronized (Tencent.class) {
            target = listener != null ? listener : pendingListener;
            pendingListener = null;
        }
        if (target != null) {
            if (resultCode == Activity.RESULT_OK) {
                target.onComplete(new JSONObject());
            } else {
                target.onCancel();
            }
        }
        return true;
    }
}
