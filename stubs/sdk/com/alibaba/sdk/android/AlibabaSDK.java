// Stand-in for the Alibaba SDK entry point: it hands out one shared instance of each service
// the app asks for and reports its initialisation as done at once.
package com.alibaba.sdk.android;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.PromotionService;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    private AlibabaSDK() {
    }

    /** Sets up the WebView cookie sync (the app syncs login cookies through it) and reports onSuccess at once. */
    public static void asyncInit(Context context, InitResultCallback callback) {
        CookieSyncManager.createInstance(context);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The shared instance of the given service, or null for a service this stand-in lacks. */
    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            service = create(type);
            if (service == null) {
                return null;
            }
            services.put(type, service);
        }
        return type.cast(service);
    }

    private static Object create(Class<?> type) {
        if (type == LoginService.class) return new LoginService();
        if (type == ItemService.class) return new ItemService();
        if (type == CartService.class) return new CartService();
        if (type == PromotionService.class) return new PromotionService();
        if (type == CloudPushService.class) return new CloudPushService();
        return null;
    }
}
