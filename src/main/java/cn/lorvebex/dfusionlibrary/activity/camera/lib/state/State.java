/*
 * Lists the actions that CameraMachine passes on to its current state; each implementation decides
 * whether an action uses the camera, changes state or is ignored. record can throw IOException
 * when the recorder fails to start.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;

import java.io.IOException;

/**
 * 相机状态：各状态下对界面操作的响应
 */
@SuppressWarnings("deprecation")
interface State {

    void start(SurfaceHolder holder, int width, float screenProp);

    void foucs(float x, float y, CameraInterface.FocusCallback callback);

    void swtich(SurfaceHolder holder, int width, float screenProp);

    void capture();

    void record(Surface surface, Camera.Size videoSize) throws IOException;

    void stopRecord();

    void cancle(SurfaceHolder holder, int width, float screenProp);

    void confirm();

    void zoom(float zoom, int type);

    void flash(String mode);
}
