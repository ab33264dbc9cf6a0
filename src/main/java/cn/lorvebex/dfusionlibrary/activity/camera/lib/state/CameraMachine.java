/*
 * Passes each camera action from the view to the current State, starting in the preview state. It
 * creates one PreviewState and two BorrowState objects, one for pictures and one for videos, and
 * keeps them for its lifetime. The states move the machine between them with setState when a
 * picture is taken, a recording ends, or a result is cancelled or confirmed. They reach the camera
 * through the CameraInterface singleton and report back through getView.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.CameraView;

import java.io.IOException;

/**
 * 相机状态机：预览、已拍照片、已录视频，界面操作交给当前状态
 */
@SuppressWarnings("deprecation")
public class CameraMachine {

    private final Context context;
    private final CameraView view;

    private final State previewState;
    private final State borrowPictureState;
    private final State borrowVideoState;
    /**
     * The only field that changes; each public method delegates to whichever state it holds at the
     * time of the call.
     */
    private State state;

    public CameraMachine(Context context, CameraView view) {
        this.context = context;
        this.view = view;
        previewState = new PreviewState(this);
        borrowPictureState = new BorrowState(this, false);
        borrowVideoState = new BorrowState(this, true);
        state = previewState;
    }

    /**
     * These accessors and setState are package-private, so only the state classes can read the
     * view or change state.
     */
    Context getContext() {
        return context;
    }

    CameraView getView() {
        return view;
    }

    void setState(State state) {
        this.state = state;
    }

    State getPreviewState() {
        return previewState;
    }

    State getBorrowPictureState() {
        return borrowPictureState;
    }

    State getBorrowVideoState() {
        return borrowVideoState;
    }

    /** 开始预览 */
    public void start(SurfaceHolder holder, int width, float screenProp) {
        state.start(holder, width, screenProp);
    }

    /** 对焦 */
    public void foucs(float x, float y, CameraInterface.FocusCallback callback) {
        state.foucs(x, y, callback);
    }

    /** 切换摄像头 */
    public void swtich(SurfaceHolder holder, int width, float screenProp) {
        state.swtich(holder, width, screenProp);
    }

    /** 拍照 */
    public void capture() {
        state.capture();
    }

    /** 开始录像 */
    public void startRecord(Surface surface, Camera.Size videoSize) throws IOException {
        // An IOException from starting the recorder reaches the caller; only PreviewState starts a
        // recording.
        state.record(surface, videoSize);
    }

    /** 结束录像 */
    public void stopRecord() {
        state.stopRecord();
    }

    /** 取消拍摄结果 */
    public void cancle(SurfaceHolder holder, int width, float screenProp) {
        state.cancle(holder, width, screenProp);
    }

    /** 确认拍摄结果 */
    public void confirm() {
        state.confirm();
    }

    /** 缩放 */
    public void zoom(float zoom, int type) {
        state.zoom(zoom, type);
    }

    /** 闪光灯 */
    public void flash(String mode) {
        state.flash(mode);
    }
}
