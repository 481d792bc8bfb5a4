/*
 * Fetches a URL with an HTTP GET into a byte array. getUrlBytes does the network work, readParse
 * decodes the bytes as UTF-8, and ReadCode turns readParse's errors into null. readBitMap
 * separately decodes a packaged resource into a compact bitmap.
 */
package com.xiao.administrator.myuseclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读取网页代码和图片数据。这里的方法都会联网，只能在后台线程里调用（readBitMap除外）。
 */
public class GetWebCode {
    private static final String TAG = "GetWebCode";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * 读取网页代码（UTF-8），读取失败时返回null。
     */
    public String ReadCode(String Url) {
        // Any failure, including a non-200 status or a timeout, is logged with the URL and becomes
        // null, so callers check for null instead of catching.
        try {
            return readParse(Url);
        } catch (Exception e) {
            Log.e(TAG, "ReadCode error:" + Url, e);
            return null;
        }
    }

    /**
     * 读取网页代码（UTF-8），读取失败时抛出异常。
     */
    public String readParse(String Url) throws Exception {
        byte[] data = getUrlBytes(Url);
        return new String(data, "UTF-8");
    }

    /**
     * 读取链接返回的全部字节，返回码不是200时抛出IOException。
     */
    public byte[] getUrlBytes(String Url) throws IOException {
        URL url = new URL(Url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("GET");
        try {
            // Only exactly 200 passes; any other status, including other 2xx codes such as 204,
            // raises IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + Url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at the end of the stream; each chunk is appended in memory, so
                // the whole body is held at once.
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                out.close();
                return out.toByteArray();
            } finally {
                // The inner finally closes the stream before the outer one disconnects, on success
                // and on failure alike.
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 以最省内存的方式读取本地图片资源（用作图片占位）。
     */
    public Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and has no alpha, which halves the
        // memory used by opaque placeholders.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // decodeStream returns null when the data cannot be decoded, so callers may receive
            // null.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
