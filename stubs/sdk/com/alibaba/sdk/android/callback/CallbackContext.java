// Stand-in for the Alibaba SDK's CallbackContext, to which activities forward their results.
// The stand-in services finish their work at once, so no result is ever waiting here.
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {
    private CallbackContext() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing to deliver
    }
}
