/*
 * Reports an item's commission figures to the server. SaveItemCommission builds a GetItemDetail
 * request on the item detail URL from an ItemCommissionInfo, sends it with BackThreadReadWebCode
 * and ignores the reply.
 */
package com.xiao.administrator.myuseclass;

import android.app.Activity;
import android.net.Uri;

public class ItemCommission {
    ConfigSet MySet = new ConfigSet();
    private String MyItemDetailUrl= MySet.GetItemDetailUrl();

    /**
     * Sends nothing unless JiFeng is non-null, non-empty and not "0". The query carries OpenID,
     * Price, JiFeng, Commission and CommissionRate.
     */
    public void SaveItemCommission( Activity mActivity,ItemCommissionInfo ItemInfo) {
        //统计佣金收入
        if(ItemInfo.JiFeng!=null && ItemInfo.JiFeng.length()>0 && !("0").equals(ItemInfo.JiFeng)){
            String WebUrl = Uri.parse(MyItemDetailUrl).buildUpon()
                    .appendQueryParameter("act","GetItemDetail")
                    .appendQueryParameter("OpenID", ItemInfo.OpenID)
                    .appendQueryParameter("Price", ItemInfo.Price)
                    .appendQueryParameter("JiFeng", ItemInfo.JiFeng)
                    .appendQueryParameter("Commission", ItemInfo.Commission)
                    .appendQueryParameter("ItemCommissionRate", ItemInfo.CommissionRate)
                    .build().toString();
            BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
            // The listener is empty, so the call is fire-and-forget and the server's reply is
            // dropped.
            bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {

                @Override
                public void dataFinishSuccessfully(Object data) {

                };
            });
            bReadCode.execute(WebUrl);
        };
    }
}
