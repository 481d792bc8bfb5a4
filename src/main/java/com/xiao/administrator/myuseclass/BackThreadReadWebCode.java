/*
 * Fetches the text behind one URL off the UI thread. execute(url) passes params[0] to
 * GetWebCode.ReadCode in doInBackground, and onPostExecute hands a non-null result to the
 * DataFinishListener on the UI thread. Register the listener with setFinishListener before calling
 * execute.
 */
package com.xiao.administrator.myuseclass;

import android.os.AsyncTask;

public class BackThreadReadWebCode extends AsyncTask<String, Integer, String> {
    public interface DataFinishListener {
        public void dataFinishSuccessfully(Object data);
    }
    DataFinishListener dataFinishListener;
    public void setFinishListener(DataFinishListener dataFinishListener) {
        this.dataFinishListener = dataFinishListener;
    }
    @Override
    protected void onPreExecute() {
        // 任务启动，可以在这里显示一个对话框，这里简单处理
    }

    @Override
    protected String doInBackground(String... params) {
        //  后台运行的子线程，这些方法不能直接去更新UI哦
        String WebUrl = params[0]; //获取链接参数
        GetWebCode GCode =new GetWebCode();
        return GCode.ReadCode(WebUrl);

    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result skips the listener, so the caller gets no callback at all in that case.
        if (result != null) {
           dataFinishListener.dataFinishSuccessfully(result);
        }
    }
}
