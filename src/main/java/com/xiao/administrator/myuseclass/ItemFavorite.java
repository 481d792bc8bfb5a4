/*
 * Sends add and remove favorite requests to the server, for items and for DaPei entries. Each
 * method reads its endpoint from a ConfigSet, builds a query with an act value and the IDs, and
 * starts a new BackThreadReadWebCode whose listener does nothing. Calls therefore return at once
 * and replies are never examined. FavoriteUrl and DaPeiUrl are overwritten on every call and only
 * hold the endpoint for that call.
 */
package com.xiao.administrator.myuseclass;

import android.app.Activity;
import android.net.Uri;

public class ItemFavorite {
    ConfigSet MySet = new ConfigSet();
    String FavoriteUrl;
    String DaPeiUrl;
    ItemCommission mItemCommission = new ItemCommission();

    /**
     * Calls SaveItemCommission first; that request and the favorite request are separate
     * background tasks, and nothing here waits for the first before starting the second.
     */
    public void AddItemFavorite( Activity mActivity,String UserID,ItemCommissionInfo iteInfo,String SpIDType) {
        //统计佣金收入
        mItemCommission.SaveItemCommission( mActivity,iteInfo);
        FavoriteUrl= MySet.GetItemFavoriteUrl();
        String WebUrl = Uri.parse(FavoriteUrl).buildUpon()
                .appendQueryParameter("act","AddmFavorite")
                .appendQueryParameter("OpenID", iteInfo.OpenID)
                .appendQueryParameter("SpTitle", iteInfo.SpTitle)
                .appendQueryParameter("SpPic", iteInfo.SpPic)
                .appendQueryParameter("SpIDType", SpIDType)
                .appendQueryParameter("MemberID", UserID)
                .build().toString();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {

            @Override
            public void dataFinishSuccessfully(Object data) {

            };
        });
        bReadCode.execute(WebUrl);
    };
    /**
     * Identifies the favorite by OpenID and MemberID only; the other ItemCommissionInfo fields are
     * not sent.
     */
    public void RemoveItemFavorite(String UserID,ItemCommissionInfo  iteInfo) {
        FavoriteUrl= MySet.GetItemFavoriteUrl();
        String WebUrl = Uri.parse(FavoriteUrl).buildUpon()
                .appendQueryParameter("act", "RemovemFavorite")
                .appendQueryParameter("OpenID", iteInfo.OpenID)
                .appendQueryParameter("MemberID", UserID)
                .build().toString();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {

            @Override
            public void dataFinishSuccessfully(Object data) {

            };
        });
        bReadCode.execute(WebUrl);
    };
    /**
     * Uses the ItemsDaPei endpoint rather than the item favorite one, with act AddDapeiFavorite.
     */
    public void AddDaPeiFavorite(String DaPeiID,String userID) {
        DaPeiUrl= MySet.GetItemsDaPeiUrl();
        String WebUrl = Uri.parse(DaPeiUrl).buildUpon()
                .appendQueryParameter("act","AddDapeiFavorite")
                .appendQueryParameter("DaPeiID", DaPeiID)
                .appendQueryParameter("MemberID", userID)
                .build().toString();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {

            @Override
            public void dataFinishSuccessfully(Object data) {

            };
        });
        bReadCode.execute(WebUrl);
    };
    /**
     * Same shape as AddDaPeiFavorite but with act DeleteDapeiFavorite; DaiPeiShowAdapter calls
     * these two when toggling a row.
     */
    public void DeleteDaPeiFavorite(String DaPeiID,String userID) {
        DaPeiUrl= MySet.GetItemsDaPeiUrl();
        String WebUrl = Uri.parse(DaPeiUrl).buildUpon()
                .appendQueryParameter("act", "DeleteDapeiFavorite")
                .appendQueryParameter("DaPeiID", DaPeiID)
                .appendQueryParameter("MemberID", userID)
                .build().toString();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {

            @Override
            public void dataFinishSuccessfully(Object data) {

            };
        });
        bReadCode.execute(WebUrl);
    };
}
