/*
 * Holds one android.hardware.Camera together with its MediaRecorder and an accelerometer listener,
 * and carries out the camera work that the state classes ask for. The constructor finds the first
 * back and the first front camera. getInstance creates the instance lazily, and
 * destroyCameraInterface releases everything and drops it. Callers open the camera with
 * doOpenCamera and then call doStartPreview, which stores layoutWidth and screenProp for later use
 * by focusing and recording. Sensor events update rotation, which takePicture and startRecord turn
 * into the orientation of the saved image or video.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.FileUtil;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 相机操作（单例）：打开、预览、切换、闪光灯、缩放、对焦、拍照、录像、重力方向
 */
@SuppressWarnings("deprecation")
public class CameraInterface {

    /** 缩放类型：录像中（平滑缩放） */
    public static final int TYPE_RECORDER = 0x090;
    /** 缩放类型：拍照 */
    public static final int TYPE_CAPTURE = 0x091;

    /**
     * Created lazily; set back to null by destroyCameraInterface, so the next getInstance scans
     * the cameras again.
     */
    private static CameraInterface mCameraInterface;

    /**
     * Null while closed or after a failed open; several methods return early in that case.
     */
    private Camera mCamera;
    /** 当前、后置、前置摄像头 id，-1 为未知（此时用 Camera.open() 打开默认后置摄像头） */
    private int selectedCamera;
    /**
     * Id of the first back-facing camera and of the first front-facing camera found; -1 when there
     * is no camera facing that way.
     */
    private int backCamera = -1;
    private int frontCamera = -1;

    /**
     * True from startPreview until preview stops, so doStartPreview knows to stop it first and
     * handleFocus only focuses on a live preview.
     */
    private boolean isPreviewing = false;
    /**
     * Values from the last doStartPreview, reused by focusArea and by startRecord when no video
     * size is given.
     */
    private int layoutWidth;
    private float screenProp;
    /**
     * Requested flash mode; it is kept even while the camera is closed and applied again on every
     * doStartPreview.
     */
    private String flashMode;

    /**
     * Set from startRecord until stopRecord, a failed start or doDestroyCamera; isRecorder is true
     * only after start() succeeded.
     */
    private MediaRecorder mediaRecorder;
    private boolean isRecorder = false;
    /**
     * videoPath is the file of the current recording; saveVideoPath is the directory used for both
     * pictures and videos.
     */
    private String videoPath;
    private String saveVideoPath;

    private RotationListener rotationListener;
    /**
     * Kept so destroyCameraInterface can unregister the listener through the same manager.
     */
    private SensorManager sensorManager;
    /** 界面图标的旋转角度：0、90、-90、180 */
    private int rotation = 0;

    /** 相机已打开 */
    public interface CameraOpenOverCallback {
        void cameraHasOpened();
    }

    /** 重力方向旋转变化 */
    public interface RotationListener {
        void changed(int fromDegrees, int toDegrees);
    }

    /** 对焦完成 */
    public interface FocusCallback {
        void focusSuccess();
    }

    /** 拍照完成，path 为图片文件（保存失败为 null） */
    public interface TakePictureCallback {
        void captureResult(String path, boolean isVertical);
    }

    /** 录像结束，url 为视频文件（录像无效为 null） */
    public interface StopRecordCallback {
        void recordResult(String url);
    }

    /**
     * Scans every camera once; when several face the same way, the lowest id wins. The back camera
     * is selected first when there is one. With no cameras at all, selectedCamera stays -1 and
     * openCamera falls back to Camera.open().
     */
    private CameraInterface() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (frontCamera == -1) frontCamera = i;
            } else if (backCamera == -1) {
                backCamera = i;
            }
        }
        selectedCamera = backCamera != -1 ? backCamera : frontCamera;
    }

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * 释放相机与传感器并丢弃单例
     */
    public static synchronized void destroyCameraInterface() {
        if (mCameraInterface != null) {
            mCameraInterface.doDestroyCamera();
            // This step is skipped when registerSensorManager was never called.
            if (mCameraInterface.sensorManager != null) {
                mCameraInterface.sensorManager.unregisterListener(mCameraInterface.sensorEventListener);
            }
            mCameraInterface = null;
        }
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    /**
     * 切换摄像头的按钮：只有一个摄像头时隐藏
     */
    public void setSwitchView(ImageButton switchView) {
        // switchCamera needs both a back id and a front id, so the button is shown only when both
        // exist.
        switchView.setVisibility(backCamera != -1 && frontCamera != -1 ? View.VISIBLE : View.GONE);
    }

    public void setRotationListener(RotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    /**
     * 注册重力传感器
     */
    public void registerSensorManager(Context context) {
        // The manager is stored for destroyCameraInterface; normal delay is enough, because only
        // coarse changes of direction are used.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(sensorEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 注销重力传感器
     */
    public void unregisterSensorManager(Context context) {
        // Looks the manager up again from the given context instead of using the stored one.
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        manager.unregisterListener(sensorEventListener);
    }

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // With the phone upright in portrait, y is about +9.8 m/s² and x is near 0; tilting it
            // sideways moves gravity onto x.
            float x = event.values[0];
            float y = event.values[1];
            // 手机近乎平放时保持原方向
            if (Math.abs(x) < 3 && Math.abs(y) < 3) {
                return;
            }
            int to;
            // The axis with the larger magnitude decides: x=8, y=4 gives 90, x=-8 gives -90, y=9
            // gives 0 and y=-9 gives 180.
            if (Math.abs(x) > Math.abs(y)) {
                // 左侧朝下时 x 为正：图标顺时针转 90°保持正立
                to = x > 0 ? 90 : -90;
            } else {
                to = y > 0 ? 0 : 180;
            }
            // Only real changes are reported, and the listener receives both the previous angle
            // and the new one.
            if (to != rotation) {
                int from = rotation;
                rotation = to;
                if (rotationListener != null) {
                    rotationListener.changed(from, to);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 打开相机（已打开则直接回调）
     */
    public synchronized void doOpenCamera(CameraOpenOverCallback callback) {
        // No second open while a camera is held. The callback runs only if a camera ends up open,
        // so a failed open gives no callback.
        if (mCamera == null) {
            openCamera();
        }
        if (mCamera != null && callback != null) {
            callback.cameraHasOpened();
        }
    }

    private void openCamera() {
        try {
            // Camera.open throws RuntimeException when it cannot connect; mCamera then stays null.
            mCamera = selectedCamera == -1 ? Camera.open() : Camera.open(selectedCamera);
        } catch (RuntimeException e) {
            LogUtil.e("打开相机失败：" + e);
            mCamera = null;
        }
    }

    /**
     * 在 holder 上（重新）开始预览，预览尺寸取 screenProp（高/宽）比例、不窄于 width 的最小尺寸
     */
    public synchronized void doStartPreview(SurfaceHolder holder, int width, float screenProp) {
        if (mCamera == null) {
            return;
        }
        // The preview is stopped before its size changes; all parameters below are set again on
        // every call.
        if (isPreviewing) {
            mCamera.stopPreview();
        }
        this.layoutWidth = width;
        this.screenProp = screenProp;
        Camera.Parameters params = mCamera.getParameters();
        // Camera sizes are landscape, so their short side (height) is compared against the width
        // of the portrait view.
        Camera.Size previewSize = chooseSize(params.getSupportedPreviewSizes(), width, screenProp);
        params.setPreviewSize(previewSize.width, previewSize.height);
        // With Integer.MAX_VALUE no size counts as large enough, so chooseSize takes the largest
        // size among those closest to the ratio.
        Camera.Size pictureSize = chooseSize(params.getSupportedPictureSizes(), Integer.MAX_VALUE, screenProp);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        if (isSupported(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // A flash mode chosen while the camera was closed takes effect here; a null or unsupported
        // mode leaves the camera's default.
        if (isSupported(params.getSupportedFlashModes(), flashMode)) {
            params.setFlashMode(flashMode);
        }
        params.setJpegQuality(100);
        mCamera.setParameters(params);
        // The display orientation is set before startPreview so the portrait view shows the image
        // upright.
        mCamera.setDisplayOrientation(displayOrientation());
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtil.e("预览失败：" + e);
        }
        mCamera.startPreview();
        isPreviewing = true;
    }

    /**
     * 停止预览并释放相机
     */
    public synchronized void doDestroyCamera() {
        // The recorder is released before the camera because startRecord handed the camera to it.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
            isRecorder = false;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared even when no camera was held, so the next doStartPreview does not stop a preview
        // that is not running.
        isPreviewing = false;
    }

    /**
     * 前后摄像头切换
     */
    public synchronized void switchCamera(SurfaceHolder holder, int width, float screenProp) {
        // Both facings are needed; otherwise nothing changes.
        if (backCamera == -1 || frontCamera == -1) {
            return;
        }
        selectedCamera = selectedCamera == backCamera ? frontCamera : backCamera;
        // The current camera must be released before the other one can be opened; the preview then
        // restarts with the same layout values.
        doDestroyCamera();
        openCamera();
        doStartPreview(holder, width, screenProp);
    }

    /**
     * 闪光灯模式（Camera.Parameters.FLASH_MODE_*），相机不支持时只记下
     */
    public synchronized void setFlashMode(String flashMode) {
        // Stored first, so doStartPreview can apply it after a later open or switch.
        this.flashMode = flashMode;
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (isSupported(params.getSupportedFlashModes(), flashMode)) {
            params.setFlashMode(flashMode);
            mCamera.setParameters(params);
        }
    }

    /**
     * 缩放：每次按手指距离变化的方向放大或缩小十分之一
     *
     * @param zoom 手指距离变化（正为放大）
     * @param type TYPE_CAPTURE 或 TYPE_RECORDER
     */
    public synchronized void setZoom(float zoom, int type) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        // The step is a tenth of the range but at least 1, and the result is clamped to 0..max.
        // For example, max 60, current 30 and zoom>0 give 36; max 5 gives a step of 1. A zoom of
        // exactly 0 counts as zooming out.
        int max = params.getMaxZoom();
        int step = Math.max(1, max / 10);
        int next = Math.min(max, Math.max(0, params.getZoom() + (zoom > 0 ? step : -step)));
        // Smooth zoom animates while recording; otherwise the zoom index is set directly.
        if (type == TYPE_RECORDER && params.isSmoothZoomSupported()) {
            mCamera.startSmoothZoom(next);
        } else {
            params.setZoom(next);
            mCamera.setParameters(params);
        }
    }

    /**
     * 在界面坐标 (x, y) 处自动对焦（仅预览中）
     */
    public synchronized void handleFocus(Context context, float x, float y, final FocusCallback callback) {
        // Focus happens only during a live preview, not while a taken picture or a finished
        // recording is shown.
        if (mCamera == null || !isPreviewing) {
            return;
        }
        final Camera.Parameters params = mCamera.getParameters();
        // Without auto-focus the callback still fires at once.
        if (!isSupported(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
            callback.focusSuccess();
            return;
        }
        if (params.getMaxNumFocusAreas() > 0) {
            // One area with weight 800 (the Camera API allows 1..1000) around the touch point,
            // used only when the camera accepts focus areas.
            params.setFocusAreas(Collections.singletonList(new Camera.Area(focusArea(context, x, y), 800)));
        }
        // The current mode, continuous-picture when doStartPreview could set it, is saved so the
        // callback can restore it.
        final String oldFocusMode = params.getFocusMode();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // Any running focus is cancelled before the switch to auto mode and the start of a new
        // focus.
        mCamera.cancelAutoFocus();
        mCamera.setParameters(params);
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // 对焦后恢复原对焦模式（如连续对焦）
                synchronized (CameraInterface.this) {
                    // The callback can arrive after a switch or release, so the mode is restored
                    // only on the camera that is still current, and only if it was not auto
                    // already.
                    if (mCamera == camera && !oldFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        Camera.Parameters p = camera.getParameters();
                        p.setFocusMode(oldFocusMode);
                        camera.setParameters(p);
                    }
                }
                callback.focusSuccess();
            }
        });
    }

    /**
     * 界面上一点周围的区域换算为相机的 -1000~1000 坐标
     */
    private Rect focusArea(Context context, float x, float y) {
        // Takes a square one fifth of the view width wide, centred on the touch. The forward
        // matrix maps camera space (-1000..1000, centre 0) to view pixels: it mirrors for the
        // front camera, rotates by the display orientation, scales 2000 units to the view size and
        // moves the origin to the view centre. Its inverse maps the square back, so a touch at the
        // centre of the view lands around camera (0,0).
        int width = layoutWidth > 0 ? layoutWidth : context.getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width * screenProp);
        int half = width / 10;
        RectF rect = new RectF(x - half, y - half, x + half, y + half);
        Matrix matrix = new Matrix();
        matrix.setScale(isFront() ? -1 : 1, 1);
        matrix.postRotate(displayOrientation());
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(rect);
        // Camera areas must lie within -1000..1000, so squares near the edge of the view are
        // clamped.
        return new Rect(clamp(rect.left), clamp(rect.top), clamp(rect.right), clamp(rect.bottom));
    }

    private static int clamp(float value) {
        return (int) Math.max(-1000, Math.min(1000, value));
    }

    /**
     * 拍照，按手机方向转正后存到保存目录
     */
    public synchronized void takePicture(final TakePictureCallback callback) {
        if (mCamera == null) {
            return;
        }
        // Angle and pose are taken when the shutter is pressed, so turning the phone before the
        // data arrives does not change the result.
        final int pictureRotation = pictureRotation();
        final boolean isVertical = rotation == 0 || rotation == 180;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops its preview after taking a picture, so the flag is cleared
                // here.
                isPreviewing = false;
                // Pictures go into saveVideoPath, the same directory as videos, named by the
                // capture time in milliseconds.
                String path = new File(saveVideoPath, "picture_" + System.currentTimeMillis() + ".jpg").getPath();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                boolean saved;
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(pictureRotation);
                    // Rotating by pictureRotation makes the saved image upright for how the phone
                    // was held; saveBitmap then writes it as JPEG.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    saved = FileUtil.saveBitmap(path, bitmap);
                } else {
                    // 解不出图片时原样保存相机给的数据
                    saved = FileUtil.saveData(path, data);
                }
                // isVertical is true for rotation 0 or 180, that is, when the phone was held in
                // portrait.
                callback.captureResult(saved ? path : null, isVertical);
            }
        });
    }

    /**
     * 录像尺寸：比例为 screenProp、不窄于 width 的最小尺寸（相机未打开为 null）
     */
    public synchronized Camera.Size getVideoSize(float screenProp, int width) {
        if (mCamera == null) {
            return null;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> sizes = params.getSupportedVideoSizes();
        if (sizes == null) {
            // 没有单独的录像尺寸时，录像用预览尺寸
            sizes = params.getSupportedPreviewSizes();
        }
        return chooseSize(sizes, width, screenProp);
    }

    /**
     * 开始录像到保存目录
     *
     * @param videoSize 录像尺寸，null 时按预览的比例选择
     */
    public synchronized void startRecord(Surface surface, Camera.Size videoSize) throws IOException {
        // A second start while recording is ignored.
        if (isRecorder) {
            return;
        }
        if (videoSize == null) {
            // Falls back to the values from the last doStartPreview.
            videoSize = getVideoSize(screenProp, layoutWidth);
        }
        new File(saveVideoPath).mkdirs();
        videoPath = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it;
        // it is locked again on failure and in stopRecord.
        mCamera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(mCamera);
        // MediaRecorder needs the sources before the output format, and the encoders, size and
        // output file after it.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
        // Four bits per pixel each second; for example, 1280×720 gives 3,686,400 bits/s.
        mediaRecorder.setVideoEncodingBitRate(videoSize.width * videoSize.height * 4);
        // The same angle as for pictures, stored in the MP4 as an orientation hint; the frames
        // themselves are not rotated.
        mediaRecorder.setOrientationHint(pictureRotation());
        mediaRecorder.setPreviewDisplay(surface);
        mediaRecorder.setOutputFile(videoPath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecorder = true;
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            mCamera.lock();
            FileUtil.deleteFile(videoPath);
            throw e;
        }
    }

    /**
     * 结束录像并停止预览（录得的视频将在同一画面上播放）
     */
    public synchronized void stopRecord(StopRecordCallback callback) {
        // Ignored unless a recording started successfully.
        if (!isRecorder) {
            return;
        }
        String url = videoPath;
        try {
            // MediaRecorder.stop throws RuntimeException when no valid data was recorded.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 时间过短没有录到数据
            LogUtil.e("录像无效：" + e);
            FileUtil.deleteFile(videoPath);
            url = null;
        }
        // Release, reset and relock run in both outcomes, so the camera can be used for preview
        // again.
        mediaRecorder.release();
        mediaRecorder = null;
        isRecorder = false;
        mCamera.lock();
        // After an invalid recording the preview keeps running, so PreviewState only has to reset
        // the view.
        if (url != null) {
            mCamera.stopPreview();
            isPreviewing = false;
        }
        // The callback runs on this thread while the instance lock is still held.
        callback.recordResult(url);
    }

    private boolean isFront() {
        // False when the id is unknown, so the default camera is treated as back-facing.
        return selectedCamera != -1 && selectedCamera == frontCamera;
    }

    private int cameraOrientation() {
        if (selectedCamera == -1) {
            // Unknown id: no sensor rotation is assumed.
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(selectedCamera, info);
        return info.orientation;
    }

    /** 竖屏界面的预览方向 */
    private int displayOrientation() {
        // Front images are mirrored, so their angle counts the other way: a front sensor at 270
        // gives 90, and a back sensor at 90 stays 90.
        return isFront() ? (360 - cameraOrientation()) % 360 : cameraOrientation();
    }

    /** 按当前手机方向把相机画面转正所需的顺时针角度 */
    private int pictureRotation() {
        // Turns -90 into 270 so both formulas stay in 0..359. Back sensor 90: rotation 0 gives 90,
        // rotation 90 gives 0, rotation -90 gives 180. Front sensor 270 with rotation 90 gives 0.
        int angle = (rotation + 360) % 360;
        return isFront() ? (cameraOrientation() + angle) % 360 : (cameraOrientation() - angle + 360) % 360;
    }

    private static boolean isSupported(List<String> values, String value) {
        // A null list, which means the feature is not supported, and a null value both count as
        // unsupported.
        return values != null && value != null && values.contains(value);
    }

    /**
     * 在 sizes（横向的宽×高）中选宽高比最接近 rate 的尺寸，其中取短边不小于 minHeight 的最小者，都不够时取最大者
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int minHeight, float rate) {
        // screenProp is the portrait view's height/width, which matches a landscape size's
        // width/height. The first size is the starting choice, and an empty list gives null.
        // Example with rate 1.777 and minHeight 1080: 1920×1080 beats 3840×2160 (both large
        // enough, smaller wins), and both beat 1440×1080 (ratio 1.333).
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - rate);
            float bestDiff = Math.abs((float) best.width / best.height - rate);
            // A size replaces best outright only when its ratio is closer by more than 0.01.
            // Within 0.01, a large-enough size beats one that is not, the smaller wins among
            // large-enough sizes, and the larger wins when none is large enough.
            if (diff < bestDiff - 0.01f) {
                best = size;
            } else if (diff <= bestDiff + 0.01f) {
                boolean enough = size.height >= minHeight;
                boolean bestEnough = best.height >= minHeight;
                if (enough && (!bestEnough || size.height < best.height) || !enough && !bestEnough && size.height > best.height) {
                    best = size;
                }
            }
        }
        return best;
    }
}
