/*
 * Checks the Alibaba SDK login state and reports a member's ID and user name to a server URL taken
 * from ConfigSet. CheckInsertOrUpdateMember builds a query with act=MemberLogin and hands it to
 * ReadCodeTask, which fetches it off the UI thread through GetWebCode; the response is not used.
 */
package com.xiao.administrator.myuseclass;

import android.net.Uri;
import android.os.AsyncTask;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;

public class Member {
    ConfigSet MySet =new ConfigSet();
    private String MemberUrl =MySet.GetMemberUrl();

    /**
     * Any exception while getting the service or session, including a null session, leaves the
     * result false.
     */
    public boolean CheckUserLogin() {
        boolean isUserlog = false;
        try {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            Session MySession = loginService.getSession();
            isUserlog = MySession.isLogin();
        } catch (Exception e) {
        }
        return isUserlog;
    }
    ////////////////////////////////////////////------验证用户是否存在------
    public void CheckInsertOrUpdateMember(String MemberID,String MemberUser){
        // Uri.Builder percent-encodes each value, so names with spaces or non-ASCII characters
        // survive in the query string.
        String WebUrl = Uri.parse(MemberUrl).buildUpon()
                .appendQueryParameter("act", "MemberLogin")
                .appendQueryParameter("MemberID", MemberID)
                .appendQueryParameter("MemberUser",MemberUser)
                .build().toString();
        // An AsyncTask instance can run only once, so each call creates a new task.
        new Member.ReadCodeTask().execute(WebUrl);
    }

    //读取Web代码
    public class ReadCodeTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {//后台任务开始执行之前，进行UI显示
        }
        @Override
        protected String doInBackground(String... params) {
            // Only the first URL is read; any further arguments are ignored.
            String WebUrl = params[0];
            GetWebCode GCode = new GetWebCode();
            return GCode.ReadCode(WebUrl);
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {//显示异步任务执行的进度
        }
        @Override
        protected void onPostExecute(String result) {//运行在UI线程中，后台任务执行之后，通过返回值作为参数
        }
    }
}
