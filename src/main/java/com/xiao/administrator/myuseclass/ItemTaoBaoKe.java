/*
 * Opens a product's detail page through the Alibaba trade SDK with affiliate parameters attached.
 * Both public methods build the same web-view settings and TaokeParams, set pid to the code
 * ConfigSet gave when this object was constructed, and pass the item's OpenID to ItemService.
 * showTaokeItemDetail first records the item through ItemCommission and derives a display type
 * from the shop type, while showTaokeItemDetailByOpenID records nothing and passes 1.
 */
package com.xiao.administrator.myuseclass;

import android.app.Activity;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public class ItemTaoBaoKe {
    ConfigSet MySet = new ConfigSet();
    ItemCommission mItemCommission=new ItemCommission();
    /**
     * Depends on MySet being initialised first, which the field order guarantees; it is read once
     * per instance and both methods reuse it as the pid.
     */
    private String AlimamaCode=MySet.GetAlimamaCode();

    public void showTaokeItemDetail(Activity mActivity,ItemCommissionInfo itemInfo) {
        //记录淘宝商品的详细信息
        mItemCommission.SaveItemCommission(mActivity,itemInfo);
        //商品详情的显示类型，ShopType 为 "B" 时取 2，否则取 1
        int ShopTypeView=1;
        // Calling equals on the literal means a null ShopType gives 1 instead of throwing.
        if ("B".equals(itemInfo.ShopType)) {
            ShopTypeView = 2;
        }
        //构造参数
        TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = AlimamaCode;
        taokeParams.unionId = "null";
        //调用方式
        ItemService itemService = AlibabaSDK.getService(ItemService.class);
        // Both callbacks are empty, so neither a payment result nor a failure code reaches the
        // caller.
        itemService.showTaokeItemDetailByOpenItemId(mActivity, new TradeProcessCallback(){

            @Override
            public void onPaySuccess(TradeResult tradeResult) {

            }

            @Override
            public void onFailure(int code, String msg) {
                if(code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code){

                }
            }
        }, taeWebViewUiSettings, itemInfo.OpenID, ShopTypeView, null, taokeParams);
    }
    /**
     * Same request as above for callers that hold only an OpenID: nothing is recorded and the
     * display type is fixed at 1.
     */
    public void showTaokeItemDetailByOpenID(Activity mActivity,String OpenID){
        TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = AlimamaCode;
        taokeParams.unionId = "null";
        //调用方式
        ItemService itemService = AlibabaSDK.getService(ItemService.class);
        itemService.showTaokeItemDetailByOpenItemId(mActivity, new TradeProcessCallback(){

            @Override
            public void onPaySuccess(TradeResult tradeResult) {

            }

            @Override
            public void onFailure(int code, String msg) {
                if(code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code){

                }
            }
        }, taeWebViewUiSettings, OpenID, 1, null, taokeParams);
    }
}
