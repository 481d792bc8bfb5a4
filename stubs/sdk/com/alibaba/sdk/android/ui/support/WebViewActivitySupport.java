// Stand-in for the Alibaba SDK's web-view support, which holds the login cookies its pages set.
// No page of the SDK runs here, so it never holds any cookie.
package com.alibaba.sdk.android.ui.support;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivitySupport {
    private static final WebViewActivitySupport instance = new WebViewActivitySupport();

    private WebViewActivitySupport() {
    }

    public static WebViewActivitySupport getInstance() {
        return instance;
    }

    /** Cookie values by address; empty. */
    public Map<String, String[]> getCookies() {
        return new HashMap<String, String[]>();
    }
}
