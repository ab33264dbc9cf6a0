// Stand-in for the cn.bingoogolapple photopicker library (BGAPhotoPicker): only the members this project calls.
package cn.bingoogolapple.photopicker.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载（替身）：在后台读取 http 地址或本地路径的图片，在主线程回调
 */
public class BGAImage {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 加载图片，最长边缩到不超过屏幕最长边
     */
    public static void download(final String url, final BGAImageLoader.DownloadDelegate delegate) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Unlike the library, whose download passes the path to whichever image-loading library it
        // finds on the classpath, this stub fetches and decodes the image itself. It does this on
        // its own pool of three threads, shrinks the image to fit the screen, and posts the result
        // to the main thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url, maxSize);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            delegate.onSuccess(url, bitmap);
                        } else {
                            delegate.onFailed(url);
                        }
                    }
                });
            }
        });
    }

    /**
     * 读取并解码图片（按 2 的幂缩小到最长边不超过 maxSize），失败返回 null
     */
    private static Bitmap decode(String url, int maxSize) {
        byte[] data;
        try {
            data = read(url);
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] read(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
