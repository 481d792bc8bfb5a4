// Helper of the Taobao trade SDK stand-ins (ItemService, CartService, PromotionService):
// opens a Taobao mobile page by starting an ACTION_VIEW intent for its address.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

class TaobaoPages {
    static final String ITEM_URL = "https://h5.m.taobao.com/awp/core/detail.htm";
    static final String CART_URL = "https://h5.m.taobao.com/mlapp/cart.html";
    static final String PROMOTIONS_URL = "https://h5.m.taobao.com/promotion/list.htm";

    /** Unable to open the page (no app on the device handles it). */
    static final int ERROR_NO_VIEWER = 1002;

    private TaobaoPages() {
    }

    /** Starts the page; false when no activity can show it. */
    static boolean open(Activity activity, Uri page) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
