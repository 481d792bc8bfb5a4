// Stand-in for the Taobao trade SDK's ItemService: opens an item's page (by its open id, carrying
// the affiliate pid) or a given address in a viewer. No payment happens, so no payment callback fires.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class ItemService {

    public void showTaokeItemDetailByOpenItemId(Activity activity, TradeProcessCallback callback,
            TaeWebViewUiSettings settings, String openItemId, int itemType,
            Map<String, String> exParams, TaokeParams taokeParams) {
        Uri.Builder page = Uri.parse(TaobaoPages.ITEM_URL).buildUpon()
                .appendQueryParameter("id", openItemId);
        if (taokeParams != null && taokeParams.pid != null) {
            page.appendQueryParameter("pid", taokeParams.pid);
        }
        if (exParams != null) {
            for (Map.Entry<String, String> e : exParams.entrySet()) {
                page.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        TaobaoPages.open(activity, page.build());
    }

    public void showPage(Activity activity, TradeProcessCallback callback,
            TaeWebViewUiSettings settings, String url) {
        TaobaoPages.open(activity, Uri.parse(url));
    }
}
