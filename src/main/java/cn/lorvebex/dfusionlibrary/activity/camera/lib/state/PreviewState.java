/*
 * Handles actions while the live preview runs, passing most of them to the CameraInterface
 * singleton. There are two ways out of this state. A taken picture moves the machine to the
 * picture BorrowState and shows the picture. A valid recording moves it to the video BorrowState
 * and plays the video. Cancel and confirm do nothing, because there is no result yet.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;

import java.io.IOException;

/**
 * 预览状态：可拍照、录像、切换、对焦、缩放
 */
@SuppressWarnings("deprecation")
class PreviewState implements State {

    private final CameraMachine machine;

    PreviewState(CameraMachine machine) {
        this.machine = machine;
    }

    @Override
    public void start(SurfaceHolder holder, int width, float screenProp) {
        CameraInterface.getInstance().doStartPreview(holder, width, screenProp);
    }

    @Override
    public void foucs(float x, float y, CameraInterface.FocusCallback callback) {
        CameraInterface.getInstance().handleFocus(machine.getContext(), x, y, callback);
    }

    @Override
    public void swtich(SurfaceHolder holder, int width, float screenProp) {
        CameraInterface.getInstance().switchCamera(holder, width, screenProp);
    }

    @Override
    public void capture() {
        CameraInterface.getInstance().takePicture(new CameraInterface.TakePictureCallback() {
            @Override
            public void captureResult(String path, boolean isVertical) {
                // Runs from the camera's picture callback; path is null when saving failed and is
                // passed on unchanged.
                machine.setState(machine.getBorrowPictureState());
                machine.getView().showPicture(isVertical, path);
            }
        });
    }

    @Override
    public void record(Surface surface, Camera.Size videoSize) throws IOException {
        CameraInterface.getInstance().startRecord(surface, videoSize);
    }

    @Override
    public void stopRecord() {
        CameraInterface.getInstance().stopRecord(new CameraInterface.StopRecordCallback() {
            @Override
            public void recordResult(String url) {
                // After an invalid recording the machine stays in this state, and stopRecord left
                // the preview running.
                if (url == null) {
                    // 录像无效：回到预览
                    machine.getView().resetState();
                } else {
                    // stopRecord stopped the preview, so the view can play the file on the same
                    // screen.
                    machine.setState(machine.getBorrowVideoState());
                    machine.getView().playVideo(url);
                }
            }
        });
    }

    @Override
    public void cancle(SurfaceHolder holder, int width, float screenProp) {
    }

    @Override
    public void confirm() {
    }

    @Override
    public void zoom(float zoom, int type) {
        CameraInterface.getInstance().setZoom(zoom, type);
    }

    @Override
    public void flash(String mode) {
        CameraInterface.getInstance().setFlashMode(mode);
    }
}
