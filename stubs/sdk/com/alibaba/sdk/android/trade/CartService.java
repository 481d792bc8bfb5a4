// Stand-in for the Taobao trade SDK's CartService: opens the Taobao cart page in a viewer.
// No payment happens, so no payment callback fires.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public class CartService {

    public void showCart(Activity activity, TradeProcessCallback callback) {
        Uri page = Uri.parse(TaobaoPages.CART_URL);
        TaobaoPages.open(activity, page);
    }
}
