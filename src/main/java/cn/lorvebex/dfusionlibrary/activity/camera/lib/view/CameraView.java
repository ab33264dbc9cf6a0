package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

/**
 * 相机界面，由状态机驱动
 */
public interface CameraView {

    /** 回到预览状态 */
    void resetState();

    /** 确认拍摄结果 */
    void confirmState();

    /** 显示拍得的图片 */
    void showPicture(boolean isVertical, String path);

    /** 播放录得的视频 */
    void playVideo(String path);

    /** 停止播放 */
    void stopVideo();
}
