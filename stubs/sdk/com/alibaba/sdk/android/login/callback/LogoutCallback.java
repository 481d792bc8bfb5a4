// Stand-in for the Taobao login SDK's logout callback.
package com.alibaba.sdk.android.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
