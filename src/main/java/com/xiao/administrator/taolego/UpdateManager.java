/*
 * Checks for an app update. CheckUpdate reads a JSON description from the configured URL through a
 * background reader, and CheckVersionJson compares its versionCode with the installed one. When
 * the server's code is higher, ShowUpdateDialog offers to open the download link. Otherwise a
 * toast appears only if the manual-check flag was set to 1 beforehand. mContext serves for the
 * toast, the dialog and starting an activity, so it needs to be an Activity.
 */
package com.xiao.administrator.taolego;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;

import org.json.JSONObject;

/**
 * 检查App更新：从后台读取最新版本信息，有新版本时弹框提示下载。
 * 后台返回 {versionCode, versionName, updateMsg, downloadUrl}。
 * 构造时只保存context（AppSetCenter在onCreate之前就创建了它）。
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private Context mContext;
    ConfigSet MySet = new ConfigSet();
    //手动检查更新标志，1为用户在设置里手动检查，已是最新版本时要提示
    private int shouDongFlag = 0;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Call this before CheckUpdate, because the flag is read only when the response arrives.
     */
    public void SetshouDongFlag(int flag) {
        this.shouDongFlag = flag;
    }

    /**
     * 获取App的版本名称
     */
    public String getVersionName(Context context) {
        // Returns an empty string when the package info cannot be read or has no version name.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取App的版本号
     */
    private int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails, and then any positive versionCode from the server
        // counts as newer.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检查更新，在后台线程读取版本信息
     */
    public void CheckUpdate() {
        String WebUrl = MySet.GetUpdateUrl();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                // data + "" turns a null result into the text "null", which JSONObject rejects, so
                // such a failure is only logged.
                CheckVersionJson(data + "");
            }
        });
        bReadCode.execute(WebUrl);
    }

    private void CheckVersionJson(String JsonStr) {
        int newVersionCode;
        String newVersionName;
        String updateMsg;
        String downloadUrl;
        try {
            // trim strips surrounding whitespace from the response before parsing.
            JSONObject json = new JSONObject(JsonStr.trim());
            // versionCode is required: a missing or non-numeric value throws, and the check ends
            // after logging. The other fields default to empty strings.
            newVersionCode = json.getInt("versionCode");
            newVersionName = json.optString("versionName", "");
            updateMsg = json.optString("updateMsg", "");
            downloadUrl = json.optString("downloadUrl", "");
        } catch (Exception e) {
            Log.e(TAG, "版本信息读取失败：" + JsonStr, e);
            return;
        }

        // Example: server code 5 against installed 4 shows the dialog; 4 against 4 shows the toast
        // on a manual check and nothing otherwise.
        if (newVersionCode > getVersionCode(mContext)) {
            ShowUpdateDialog(newVersionName, updateMsg, downloadUrl);
        } else if (shouDongFlag == 1) {
            Toast.makeText(mContext, "亲，已经是最新版本了！", Toast.LENGTH_SHORT).show();
        }
    }

    private void ShowUpdateDialog(String versionName, String updateMsg, final String downloadUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("发现新版本 " + versionName);
        builder.setMessage(updateMsg);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_VIEW with the download URL hands the link to whichever installed app
                // handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                mContext.startActivity(intent);
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Showing the dialog needs the main thread and a live Activity context.
        builder.create().show();
    }
}
