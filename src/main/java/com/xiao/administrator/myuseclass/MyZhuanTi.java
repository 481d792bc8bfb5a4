/*
 * Sends a favourite action for a topic to a server URL from ConfigSet, passing actType, the topic
 * ID and the user ID as query parameters. The request runs in the background through
 * BackThreadReadWebCode and its reply is not used.
 */
package com.xiao.administrator.myuseclass;

import android.net.Uri;

public class MyZhuanTi {
    ConfigSet MySet = new ConfigSet();
    String ZhuanTiUrl =MySet.GetZhuanTiUrl();

    public void ActFavoriteZhuanT(String actType,String ZhuanTiID,String UserID){
        String WebUrl = Uri.parse(ZhuanTiUrl).buildUpon()
                .appendQueryParameter("act", "AddmFavorite")
                .appendQueryParameter("actType", actType)
                .appendQueryParameter("ZhuanTiID",ZhuanTiID)
                .appendQueryParameter("userID", UserID)
                .build().toString();

        BackThreadReadWebCode bReadCode =new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
            }
        });
        bReadCode.execute(WebUrl);
    }
}
