// Stand-in for the Alibaba SDK's failure-only callback (used when showing a shop's promotions).
package com.alibaba.sdk.android.callback;

public interface FailureCallback {
    void onFailure(int code, String message);
}
