package cn.lorvebex.dfusionlibrary.network;

/**
 * HTTP请求回调
 */
interface HttpRequestCallBack {

    /**
     * 请求成功回调
     *
     * @param body  返回字符串
     * @param bytes 返回字节码
     */
    void onReqSuccess(String body, byte[] bytes);

    /**
     * 请求失败
     *
     * @param message 错误描述
     */
    void onReqFailed(String message);
}
