/*
 * Base for background sync services. From creation until destruction, the service calls start() on
 * the main thread right away and then every five seconds. The uploading flag, shared by start()
 * and setUploadingIsNo(), keeps one upload at a time. A subclass overriding start() can call
 * super.start(), upload only when it returns true, and call setUploadingIsNo() when the upload
 * ends.
 */
package cn.lorvebex.dfusionlibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.lorvebex.dfusionlibrary.network.HttpCheck;

/**
 * 数据同步服务基类
 * 服务存在期间每隔 INTERVAL 毫秒调用一次 start()；子类在 start() 中开始一次上传，上传结束时调用 setUploadingIsNo()
 */
public abstract class SynchrodataService extends Service {

    /**
     * 两次同步之间的间隔（毫秒）
     */
    private static final long INTERVAL = 5000;

    /**
     * 是否正在上传
     */
    private boolean uploading = false;

    /**
     * Bound to the main looper, so each scheduled start() runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            start();
            // Rescheduling after start() returns means the five-second gap counts from the end of
            // each call; removing the callback in onDestroy ends the chain.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(loop);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(loop);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开始一次同步：正在上传或没有网络时返回 false，否则标记为正在上传并返回 true
     */
    public boolean start() {
        // If an upload never calls setUploadingIsNo(), every later tick returns false.
        if (uploading || !HttpCheck.isNetworkAvailable(this))
            return false;

        uploading = true;
        return true;
    }

    /**
     * 一次上传结束（成功或失败）
     */
    public void setUploadingIsNo() {
        uploading = false;
    }
}
