package cn.lorvebex.dfusionlibrary.activity.camera.lib.listener;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;

/**
 * 拍摄按钮区监听
 */
public interface CaptureLayoutListener {

    /** 点击拍摄按钮 */
    void captureButtonClick();

    /** 拍照/录像切换 */
    void captureStateChanged(JCameraView.CurrentType type);

    /** 返回 */
    void back();

    /** 打开相册 */
    void openLibrary();

    /** 取消拍摄结果 */
    void cancel();

    /** 确认拍摄结果 */
    void confirm();

    /** 拍摄模式已切换（在 captureStateChanged 之后） */
    void takephotoModelChanged(JCameraView.CurrentType type);
}
