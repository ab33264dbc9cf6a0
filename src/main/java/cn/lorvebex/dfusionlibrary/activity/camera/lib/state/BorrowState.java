/*
 * Handles the camera while a taken picture or a recorded video is on screen. Focus, switch,
 * capture, record and zoom do nothing here. Start, cancel and confirm move the machine back to its
 * preview state. Flash changes still reach the camera, so the setting is kept for the next
 * preview.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;

/**
 * 已拍照片或已录视频的状态：确认或取消
 */
@SuppressWarnings("deprecation")
class BorrowState implements State {

    private final CameraMachine machine;
    /** true 为已录视频，false 为已拍照片 */
    private final boolean video;

    BorrowState(CameraMachine machine, boolean video) {
        this.machine = machine;
        this.video = video;
    }

    /** 界面已回到预览（如暂停后恢复）：重新预览 */
    @Override
    public void start(SurfaceHolder holder, int width, float screenProp) {
        // The state is switched before the preview restarts, so later actions go to PreviewState.
        machine.setState(machine.getPreviewState());
        CameraInterface.getInstance().doStartPreview(holder, width, screenProp);
    }

    @Override
    public void foucs(float x, float y, CameraInterface.FocusCallback callback) {
    }

    @Override
    public void swtich(SurfaceHolder holder, int width, float screenProp) {
    }

    @Override
    public void capture() {
    }

    @Override
    public void record(Surface surface, Camera.Size videoSize) {
    }

    @Override
    public void stopRecord() {
    }

    @Override
    public void cancle(SurfaceHolder holder, int width, float screenProp) {
        // Switching first means any call made during resetState already goes to PreviewState.
        machine.setState(machine.getPreviewState());
        // 录像模式下 resetState 自己停止播放并重新开始预览；拍照后在这里重新预览
        if (!video) {
            // takePicture stopped the preview, so it has to restart after a photo.
            CameraInterface.getInstance().doStartPreview(holder, width, screenProp);
        }
        machine.getView().resetState();
    }

    @Override
    public void confirm() {
        machine.setState(machine.getPreviewState());
        machine.getView().confirmState();
    }

    @Override
    public void zoom(float zoom, int type) {
    }

    @Override
    public void flash(String mode) {
        CameraInterface.getInstance().setFlashMode(mode);
    }
}
