/*
 * Posts and deletes reviews by calling a server URL from ConfigSet, with the action named in the
 * act parameter. Each method builds its own query, runs it through a fresh BackThreadReadWebCode
 * and, when that listener fires, shows a short toast with the Context given to the constructor.
 */
package com.xiao.administrator.myuseclass;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class SendReview {
    ConfigSet MySet = new ConfigSet();
    private String ReViewUrl ;

    private Context mContext;

    /**
     * The context is kept for the toasts, so it must still be usable when a request finishes; the
     * URL is read once here.
     */
    public SendReview (Context context){
        mContext = context;
        ReViewUrl  =MySet.GetReViewUrl();
    }

        public void SendReviewContent(String SendType, String FromID, String ReViewContent, String userID, String userName,String UserPic) {
            // Uri.Builder percent-encodes each value, so review text with spaces or Chinese
            // characters can be passed as is.
            String WebUrl = Uri.parse(ReViewUrl).buildUpon()
                    .appendQueryParameter("act", "SendReView")
                    .appendQueryParameter("SendType", SendType)
                    .appendQueryParameter("UserPic", UserPic)
                    .appendQueryParameter("userID", userID)
                    .appendQueryParameter("userName", userName)
                    .appendQueryParameter("FromID", FromID)
                    .appendQueryParameter("ReViewContent", ReViewContent)
                    .build().toString();

            BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
            bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(Object data) {
                    // The returned data is not checked; any call of this listener shows the thanks
                    // message.
                    Toast.makeText(mContext, "感谢您的评论！",Toast.LENGTH_SHORT).show();
                }
            });
            bReadCode.execute(WebUrl);
        }

        /**
         * The user ID goes in under the name UserID here, but as userID in SendReviewContent.
         */
        public void DeleteReView(String ID,String UserID) {
            String WebUrl = Uri.parse(ReViewUrl).buildUpon()
                    .appendQueryParameter("act", "DeleteView")
                    .appendQueryParameter("UserID", UserID)
                    .appendQueryParameter("ID", ID)
                    .build().toString();

            BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
            bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(Object data) {
                    // As above, shown without looking at the returned data.
                    Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
                }
            });
            bReadCode.execute(WebUrl);
        }
 }
