package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;

/**
 * HTTP请求回调
 */
public abstract class HttpRequestHanderCallBack {

    /**
     * 请求成功回调同步方法,必须重写一个
     *
     * @param body 返回json
     */
    public void onReqSuccess(String body) {
    }

    /**
     * 请求成功回调同步方法,必须重写一个
     *
     * @param bytes 返回字节码
     */
    public void onReqSuccess(byte[] bytes) {
    }

    /**
     * 请求失败
     *
     * @param context 上下文
     * @param message 错误描述
     */
    public void onReqFailed(Context context, String message) {
        // By default a failure shows the message as a toast. Both success methods do nothing
        // unless overridden: text for get, post, patch, delete and upload, bytes for download.
        ToastDialog.show(context, message);
    }
}
