package cn.lorvebex.dfusionlibrary.activity.camera.lib.listener;

/**
 * 相机结果监听
 */
public interface JCameraListener {

    /** 拍照确认，url 为图片路径 */
    void captureSuccess(String url);

    /** 录像确认，url 为视频路径 */
    void recordSuccess(String url);

    /** 打开相册 */
    void openLibrary();

    /** 返回 */
    void back();
}
