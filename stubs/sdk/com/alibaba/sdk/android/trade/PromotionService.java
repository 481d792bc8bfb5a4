// Stand-in for the Taobao trade SDK's PromotionService: opens the promotions page of a shop
// (type "shop", id the seller's nick) in a viewer.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.sdk.android.callback.FailureCallback;

public class PromotionService {

    public void showPromotions(Activity activity, String type, String id, FailureCallback callback) {
        Uri page = Uri.parse(TaobaoPages.PROMOTIONS_URL).buildUpon()
                .appendQueryParameter("type", type)
                .appendQueryParameter("id", id)
                .build();
        TaobaoPages.open(activity, page);
    }
}
