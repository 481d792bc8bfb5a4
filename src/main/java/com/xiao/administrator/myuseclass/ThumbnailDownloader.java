/*
 * Downloads thumbnail images on its own background thread and delivers each as a Bitmap to a
 * listener, on the thread of the Handler passed in. Callers queue a token with a URL: requestMap
 * keeps the latest URL per token, a message carries the token to the background Handler, and
 * handleRequest downloads and decodes before posting back. The response side drops a result whose
 * token was given a new URL or cleared meanwhile, so a token reused for a new URL does not receive
 * the older image.
 */
package com.xiao.administrator.myuseclass;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailDownloader<Token> extends HandlerThread{
    private static final String TAG="ThumbnailDownloader";
    private static final int MESSAGE_DOWNLOAD =0;

    Handler mHandler ;
    /**
     * Synchronized because it is written on the caller's thread, read on the download thread and
     * changed on the response thread.
     */
    Map<Token,String> requestMap= Collections.synchronizedMap(new HashMap<Token , String>() );
    Handler mResponseHandler ;
    Listener<Token> mListener ;

    public interface Listener <Token>{
        void onThumbnailDownloaded (Token token, Bitmap thumbnail);
    }

        public void setListener ( Listener<Token> listener){
            mListener = listener;
        }

        public ThumbnailDownloader(Handler responseHandler){
            super( TAG);
            mResponseHandler = responseHandler;
        }

        @SuppressLint("HandlerLeak")
        @Override
        protected void onLooperPrepared (){
            // Created here because the looper exists only after the thread has started;
            // queueThumbnail and clearQueue use it, so they must be called after that point.
            mHandler = new Handler(){
                @Override
                public void handleMessage ( Message msg ){
                    if (msg.what ==MESSAGE_DOWNLOAD){

                        Token token =(Token) msg.obj;
                        // Skips tokens removed by clearQueue or already delivered.
                        if( requestMap.get(token )!= null){
                            Log.i(TAG, "Got a request for url:"+ requestMap.get(token) );
                            handleRequest( token);
                        }


                    }
                }
            };

        }

        public void queueThumbnail (Token token, String url){

            Log.i(TAG,"Got an URL:" + url);
            if (url != null && !url.isEmpty())
            {
                try {
                    requestMap.put(token,url);
                    // Any exception, such as mHandler not existing yet, is only printed, and the
                    // URL stays in requestMap.
                    mHandler.obtainMessage(MESSAGE_DOWNLOAD,token).sendToTarget();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }

    private void handleRequest (final Token token){

        try {
            final String url = requestMap.get(token);
            if (url == null){
                return;
            }

            // An IOException from the download ends the request with a log entry and nothing
            // delivered.
            byte []bitmapBytes = new GetWebCode().getUrlBytes(url);
            final Bitmap bitmap= BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

            Log.i(TAG,"Bitmap created");
            mResponseHandler.post(new Runnable(){
                public void run(){
                    // Reference comparison with the String read above: if queueThumbnail stored
                    // another URL for this token, or clearQueue emptied the map, the bitmap is
                    // dropped.
                    if (requestMap.get(token)!= url){
                        return;
                    }
                    //如果token 对应的 url 没有被改变，就去掉 当前 url
                    requestMap.remove(token);
                    // mListener must be set before results arrive; it can receive null when
                    // BitmapFactory cannot decode the bytes.
                    mListener.onThumbnailDownloaded(token, bitmap);
                } //end of run();

            });
        }catch (IOException ioe) {
            Log.e(TAG, "Error downloading img", ioe);
        }

    }

      public void clearQueue() {

          // Pending messages go first, then the map; results already posted find no entry and are
          // dropped in run().
          mHandler.removeMessages (MESSAGE_DOWNLOAD);
          requestMap.clear();

      }
}
