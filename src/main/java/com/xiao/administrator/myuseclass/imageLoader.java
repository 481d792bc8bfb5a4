/*
 * Loads network images into ImageViews through one shared instance. loadImage stores the path as
 * the view's tag and answers from an in-memory LRU cache when it can; otherwise it queues a task
 * on a shared deque. A fixed set of worker threads block on that deque, taking from the tail or
 * the head by type, then download, downsample and cache the image and pass it to setBitmap.
 * setBitmap applies the image on the main thread only if the view's tag still matches the path.
 */
package com.xiao.administrator.myuseclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：全局只有一个实例（第一次getInstance的参数生效）。
 * threadCount个线程从任务队列里取任务下载图片，LIFO时先处理最新的请求（列表快速滑动时先显示眼前的图片），
 * 解码后的图片按地址缓存在内存里。
 * 请求时把地址记在ImageView的tag里，图片回到UI线程时只有tag还是这个地址才会设置，
 * 所以列表行被复用后旧图片不会盖住新图片。地址为空时什么都不做，保留调用者设置的占位图。
 */
public class imageLoader {
    private static final String TAG = "imageLoader";

    public enum Type {
        FIFO, LIFO
    }

    private static imageLoader mInstance;

    /**
     * Keyed by image URL and sized in bytes through sizeOf.
     */
    private LruCache<String, Bitmap> mLruCache;
    private ExecutorService mThreadPool;
    /**
     * Tasks are always appended at the tail; getTask chooses the end the workers take from, so one
     * deque serves both orders.
     */
    private LinkedBlockingDeque<Runnable> mTaskQueue = new LinkedBlockingDeque<Runnable>();
    private Type mType = Type.LIFO;
    private Handler mUIHandler;

    public static imageLoader getInstance(int threadCount, Type type) {
        // Double-checked creation: later calls return the existing instance and ignore their
        // threadCount and type.
        if (mInstance == null) {
            synchronized (imageLoader.class) {
                if (mInstance == null) {
                    mInstance = new imageLoader(threadCount, type);
                }
            }
        }
        return mInstance;
    }

    private imageLoader(int threadCount, Type type) {
        if (threadCount < 1) {
            threadCount = 1;
        }
        if (type != null) {
            mType = type;
        }
        mUIHandler = new Handler(Looper.getMainLooper());

        // 内存缓存使用最大可用内存的1/8
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The capacity is in bytes because sizeOf reports bytes; a 64 MB heap limit gives an 8 MB
        // cache.
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times the number of rows gives the bitmap's pixel memory, in the
                // same unit as the capacity.
                return value.getRowBytes() * value.getHeight();
            }
        };

        mThreadPool = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            private int count = 0;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, TAG + "-" + (++count));
                // Daemon threads do not keep the JVM alive once the other threads end.
                t.setDaemon(true);
                return t;
            }
        });
        // 每个线程不停地从任务队列里取任务
        for (int i = 0; i < threadCount; i++) {
            // Each submitted runnable holds one pool thread for good, so exactly threadCount
            // workers poll the deque and the pool's own queue stays empty.
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        Runnable task;
                        try {
                            task = getTask();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting, as when the pool is shut down, ends the
                            // worker.
                            return;
                        }
                        // Catching Throwable keeps one failing load from ending this loop; a
                        // thread the pool started as a replacement would have no loop to run.
                        try {
                            task.run();
                        } catch (Throwable e) {
                            Log.e(TAG, "load image error", e);
                        }
                    }
                }
            });
        }
    }

    private Runnable getTask() throws InterruptedException {
        if (mType == Type.LIFO) {
            // With LIFO the most recently requested image is fetched first.
            return mTaskQueue.takeLast();
        }
        return mTaskQueue.takeFirst();
    }

    public void loadImage(String path, ImageView imageView) {
        loadImage(path, imageView, 0, 0);
    }

    /**
     * 加载图片，width、height大于0时图片不超过这个大小，否则不超过ImageView的大小。
     */
    public void loadImage(final String path, final ImageView imageView, int width, int height) {
        if (imageView == null) {
            return;
        }
        // The tag is set even for an empty path, so tasks queued earlier for this view see a
        // mismatch and drop their result.
        imageView.setTag(path);
        if (path == null || path.length() == 0) {
            return;
        }

        Bitmap bm = mLruCache.get(path);
        if (bm != null) {
            setBitmap(path, imageView, bm);
            return;
        }

        // The target size is read here on the calling thread, before the task runs on a worker.
        final int reqWidth = width > 0 ? width : getImageViewWidth(imageView);
        final int reqHeight = height > 0 ? height : getImageViewHeight(imageView);
        mTaskQueue.add(new Runnable() {
            @Override
            public void run() {
                // 行已经被复用，不再需要这张图片
                if (!path.equals(imageView.getTag())) {
                    return;
                }
                // Another queued task may have cached the same path in the meantime, so the cache
                // is checked again before downloading.
                Bitmap bitmap = mLruCache.get(path);
                if (bitmap == null) {
                    bitmap = downloadBitmap(path, reqWidth, reqHeight);
                    // A failed download is not cached, so a later request tries it again.
                    if (bitmap == null) {
                        return;
                    }
                    mLruCache.put(path, bitmap);
                }
                setBitmap(path, imageView, bitmap);
            }
        });
    }

    private void setBitmap(final String path, final ImageView imageView, final Bitmap bitmap) {
        Runnable setTask = new Runnable() {
            @Override
            public void run() {
                // The tag is checked again on the main thread because the view may have been given
                // a new path between the download and the post.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
        // On the main thread the image is set at once, so a cache hit appears without waiting for
        // a posted message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTask.run();
        } else {
            if (mUIHandler.getLooper() != Looper.getMainLooper()) {
                mUIHandler = new Handler(Looper.getMainLooper());
            }
            mUIHandler.post(setTask);
        }
    }

    private Bitmap downloadBitmap(String path, int reqWidth, int reqHeight) {
        try {
            byte[] data = new GetWebCode().getUrlBytes(path);
            if (data == null || data.length == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options without allocating pixels; the
            // second pass decodes with the sample size computed from them.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Log.e(TAG, "download image error:" + path, e);
            return null;
        }
    }

    /**
     * 取2的幂，使解码后的图片宽高都不超过要求的大小。
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // Unknown image bounds or an unknown target size give 1, which means full resolution.
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Example: a 1000x800 image with a 300x300 target goes from 1 to 2 to 4. 1000/2 = 500 is
        // still too wide, while 1000/4 = 250 and 800/4 = 200 both fit, so the result is 4.
        while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private int getImageViewWidth(ImageView imageView) {
        int width = imageView.getWidth();
        // Falls back from the laid-out width to the measured width, then to a positive
        // layout-params width (MATCH_PARENT and WRAP_CONTENT are negative and skipped), and
        // finally to the screen width.
        if (width <= 0) {
            width = imageView.getMeasuredWidth();
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (width <= 0) {
            DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
            width = dm.widthPixels;
        }
        return width;
    }

    private int getImageViewHeight(ImageView imageView) {
        int height = imageView.getHeight();
        // Uses the same fallback chain as getImageViewWidth, ending at the screen height.
        if (height <= 0) {
            height = imageView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
            height = dm.heightPixels;
        }
        return height;
    }
}
