// Helper of the Taobao trade SDK stand-ins (ItemService, CartService, PromotionService):
// opens a Taobao mobile page by starting an ACTION_VIEW intent for its address.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class TaobaoPages {
    static final String ITEM_URL = "https://h5.m.taobao.com/awp/core/detail.htm";
    static final String CART_URL = "https://h5.m.taobao.com/mlapp/cart.html";
    static final String PROMOTIONS_URL = "https://h5.m.taobao.com/promotion/list.htm";

    private TaobaoPages() {
    }

    static void open(Activity activity, Uri page) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
