// Stand-in for the cn.bingoogolapple photopicker library (BGAPhotoPicker): only the members this project calls.
package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;

/**
 * 图片加载（替身）：下载回调
 */
public abstract class BGAImageLoader {

    /** 图片加载结果，在主线程回调 */
    public interface DownloadDelegate {

        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String url);
    }
}
