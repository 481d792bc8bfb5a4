// Stand-in for the Baidu auto-update SDK's callback for when an update check ends.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
