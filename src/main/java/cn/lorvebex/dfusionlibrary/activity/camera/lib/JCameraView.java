/*
 * Runs a full-screen camera screen for photos and video clips. The preview area takes the screen
 * width and a 4:3 height unless the screen is already close to 4:3. Toggles for grid, timer, flash
 * and camera switch, plus the capture layout's buttons, are turned into calls on a CameraMachine.
 * The machine reports back through the CameraView methods (showPicture, playVideo, resetState,
 * confirmState), which update the UI and notify an optional JCameraListener. The host must call
 * onResume and onPause. The fields currentType, isVideoClickFirst and path decide what each button
 * press does, and the countdown and recording clock re-post themselves on Handlers.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.CaptureLayoutListener;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.JCameraListener;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.state.CameraMachine;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.FileUtil;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.LogUtil;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.CameraView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.CaptureLayout;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.GridView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.LoadingView;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.ScreenTool;

import java.io.IOException;
import java.util.Date;

/**
 * 自适应屏幕比例 View
 */
@SuppressWarnings("deprecation")
public class JCameraView extends FrameLayout implements CameraInterface.CameraOpenOverCallback, SurfaceHolder.Callback, CameraView {
    private static final String TAG = "JCameraView";
	private final Context mContext;

    /**
     * Limits which capture types resetCaptureLayout is offered; setTakeModel maps ONLY_RECORDER to
     * VIDEO and the other two values to PHOTO.
     */
    public enum TakeModel {
        ONLY_CAPTURE,
        ONLY_RECORDER,
        BOTH
    }

    /**
     * Selects the photo or video branch in captureButtonClick, resetState and confirmState.
     */
    public enum CurrentType {
        PHOTO,
        VIDEO
    }

    /**
     * Receives every camera action from this view; it is built in initData before initView runs,
     * because setFlashRes in initView already calls machine.flash.
     */
    private CameraMachine machine;
    private GridView mGridView;
    private CheckBox mNavigationGrid;
    private CheckBox mNavigationTimer;
    private CheckBox mNavigationFlashLamp;
    private ImageButton mNavigationCamera;
    private CaptureLayout mCaptureLayout;
    private TextView mVideoTime;
    private TextView mCountdown;
    private LoadingView mLoadingView;
    private ImageView mPhotoView;
    private LinearLayout mNavigationLayout;
    /**
     * May stay null; every call site checks it before use.
     */
    private JCameraListener jCameraLisenter;

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Pixel size given to the preview frame, video view and grid. screenProp is the
     * height-to-width ratio passed along with the width to the machine and CameraInterface.
     */
    private int layout_width;
    private int layout_height;
    private float screenProp = 0.0f;
    /**
     * Wall-clock milliseconds taken in startTimer; TimerRunnable subtracts it to get the elapsed
     * seconds.
     */
    private long startTime;

    /**
     * Used only as two states compared in setFlashRes and the flash click handler; their numeric
     * values carry no other meaning here.
     */
    private static final int TYPE_FLASH_ON = 0x021;
    private static final int TYPE_FLASH_OFF = 0x023;

    private int type_flash = TYPE_FLASH_OFF;

    /**
     * The last file reported by showPicture or playVideo; cancel deletes it and confirmState hands
     * it to the listener.
     */
    private String path;
    /**
     * Set only in takephotoModelChanged while in VIDEO mode, so it is still null at startRecord if
     * that callback has not run yet.
     */
    private Camera.Size videoSize;
    private TakeModel takeModel = TakeModel.BOTH;
    private CurrentType currentType = CurrentType.PHOTO;

    //是否点击录制
    private boolean isVideoClickFirst = true;

    /**
     * Pinch distance in pixels that counts as one zoom step. It is the layout width over 16, so a
     * width of 1080 gives 67.
     */
    private int zoomGradient = 0;
    /**
     * firstTouch marks that the next two-finger move sets a new baseline distance, which is stored
     * in firstTouchLength.
     */
    private boolean firstTouch = true;
    private float firstTouchLength = 0;

    /**
     * 监听重力方向旋转变化
     */
    private final CameraInterface.RotationListener rotationListener = new CameraInterface.RotationListener() {
        // Turns ten controls together from the old angle to the new one over 500 ms. playVideo
        // later reads mNavigationGrid's rotation to pick a scaling mode, so that choice depends on
        // this animation.
        @Override
        public void changed(int fromDegrees, int toDegrees) {
            ObjectAnimator animator0 = ObjectAnimator.ofFloat(mNavigationGrid, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(mNavigationTimer, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(mNavigationFlashLamp, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(mNavigationCamera, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(mCaptureLayout.btn_return, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator5 = ObjectAnimator.ofFloat(mCaptureLayout.btn_image, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator6 = ObjectAnimator.ofFloat(mCaptureLayout.btn_video, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator7 = ObjectAnimator.ofFloat(mCaptureLayout.btn_photo, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator8 = ObjectAnimator.ofFloat(mCountdown, "rotation", fromDegrees, toDegrees);
            ObjectAnimator animator9 = ObjectAnimator.ofFloat(mVideoTime, "rotation", fromDegrees, toDegrees);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator0, animator1, animator2, animator3, animator4, animator5, animator6, animator7, animator8, animator9);
            set.setDuration(500);
            set.start();
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initData must run before initView, because initView sizes views from layout_width and
     * layout_height and uses machine. The styled attributes are recycled without being read. A
     * first focus request is then sent for the preview centre.
     */
    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.CameraView, defStyleAttr, 0).recycle();
        initData();
        initView();
        setFocusViewWidthAnimation(layout_width / 2.0f, layout_height / 2.0f);
    }

    /**
     * A portrait 1080x1920 screen gives 1920/1080 ≈ 1.78, which is far from 1.33, so screenProp
     * becomes 4/3 and the height 1440. On a landscape screen both sides are first set to the
     * screen height, giving a square ratio of 1. That also takes the 4:3 branch, so a screen 1080
     * high yields 1080x1440.
     */
    private void initData() {
        int width = ScreenTool.getScreenWidth(mContext);
        int height = ScreenTool.getScreenHeight(mContext);
        layout_width = width;
        layout_height = height;
        if (layout_width > layout_height) {
            layout_width = ScreenTool.getScreenHeight(mContext);
            layout_height = ScreenTool.getScreenHeight(mContext);
        }
        // The 0.01 tolerance keeps a measured ratio that is already about 4:3, for example
        // 1440/1080, instead of forcing it.
        if (Math.abs(layout_height / (float) layout_width - 4.0 / 3) > 0.01) {
            screenProp = 4.0f / 3;
            layout_height = (int) (layout_width * screenProp);
        } else {
            screenProp = layout_height / (float) layout_width;
        }
        zoomGradient = (int) (layout_width / 16f);
        machine = new CameraMachine(getContext(), this);
    }

    @SuppressWarnings("ResourceAsColor")
    private void initView() {
        setWillNotDraw(false);
        // Inflating with this as root attaches the layout directly to this FrameLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.camera_view, this);
        FrameLayout displayView = (FrameLayout) view.findViewById(R.id.preview_frame);
        LayoutParams params = (LayoutParams) displayView.getLayoutParams();
        params.width = layout_width;
        params.height = layout_height;
        displayView.setLayoutParams(params);
        VideoView videoView = (VideoView) view.findViewById(R.id.video_preview);
        // The video view reuses the same params object as the preview frame, so both get identical
        // sizes.
        videoView.setLayoutParams(params);
        // The surface callbacks of this holder store mSurfaceHolder and open the camera, so
        // preview and playback both draw onto this VideoView's surface.
        videoView.getHolder().addCallback(this);
        mVideoTime = (TextView) view.findViewById(R.id.video_time);
        mVideoTime.setVisibility(View.GONE);
        mCountdown = (TextView) view.findViewById(R.id.countdown_text);
        mCountdown.setVisibility(View.GONE);
        mPhotoView = (ImageView) view.findViewById(R.id.image_photo);
        mNavigationLayout = (LinearLayout) view.findViewById(R.id.navigation_layout);
        mNavigationGrid = (CheckBox) view.findViewById(R.id.navigation_grid);
        mNavigationTimer = (CheckBox) view.findViewById(R.id.navigation_timer);
        mNavigationFlashLamp = (CheckBox) view.findViewById(R.id.navigation_flash);
        mNavigationCamera = (ImageButton) view.findViewById(R.id.navigation_camera);
        mGridView = (GridView) view.findViewById(R.id.image_grid_view);
        ViewGroup.LayoutParams gridParams = mGridView.getLayoutParams();
        gridParams.width = layout_width;
        gridParams.height = layout_height;
        mGridView.setLayoutParams(gridParams);
        mCaptureLayout = (CaptureLayout) view.findViewById(R.id.capture_layout);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.GONE);

        view.findViewById(R.id.navigation_grid_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row is clickable, so the checkbox state is flipped by hand before the
                // grid visibility is re-applied.
                mNavigationGrid.setChecked(!mNavigationGrid.isChecked());
                updateGridView();
            }
        });
        view.findViewById(R.id.navigation_timer_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationTimer.setChecked(!mNavigationTimer.isChecked());
            }
        });
        // Applies the starting OFF state to the checkbox and the camera before any click can
        // change it.
        setFlashRes();
        view.findViewById(R.id.navigation_flash_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press switches the state between on and off, then applies the new
                // mode.
                if (type_flash == TYPE_FLASH_ON) {
                    type_flash = TYPE_FLASH_OFF;
                } else {
                    type_flash = TYPE_FLASH_ON;
                }
                setFlashRes();
            }
        });
        view.findViewById(R.id.navigation_camera_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current surface and sizes to the machine so it can switch cameras and
                // restart preview itself.
                machine.swtich(mSurfaceHolder, layout_width, screenProp);
            }
        });

        mCaptureLayout.setCaptureLayoutListener(new CaptureLayoutListener() {

            @Override
            public void captureButtonClick() {
                if (currentType == CurrentType.PHOTO) {
                    // Controls are hidden before the optional countdown so they stay hidden during
                    // the whole five seconds.
                    mCaptureLayout.hideCaptureControls();
                    if (mNavigationTimer.isChecked()) {
                        startCountdown(new CountdownTimeListner() {
                            @Override
                            public void complected() {
                                captureForTakephoto();
                            }
                        });
                    } else {
                        captureForTakephoto();
                    }
                } else {
                    // The first press starts recording, directly or after the countdown. A later
                    // press hides the UI, shows loading, stops the clock and then calls
                    // stopRecord. isVideoClickFirst becomes false only after startRecord succeeds,
                    // so a failed start leaves the next press as a start again.
                    if (isVideoClickFirst) {
                        if (mNavigationTimer.isChecked()) {
                            // During the countdown the clock is hidden. When it finishes, the
                            // clock and capture button come back so the same button can stop the
                            // recording.
                            mVideoTime.setVisibility(View.GONE);
                            mCaptureLayout.hideCaptureControls();
                            startCountdown(new CountdownTimeListner() {
                                @Override
                                public void complected() {
                                    captureForVideoStart();
                                    mVideoTime.setVisibility(View.VISIBLE);
                                    mCaptureLayout.showCaptureButnVisibility();
                                }
                            });
                        } else {
                            captureForVideoStart();
                        }
                    } else {
                        mNavigationLayout.setVisibility(INVISIBLE);
                        mGridView.setVisibility(GONE);
                        mCaptureLayout.hiddenCaptureButnVisibility();
                        mLoadingView.setVisibility(VISIBLE);
                        stopTimer();
                        machine.stopRecord();
                    }
                }
            }

            @Override
            public void captureStateChanged(CurrentType type) {
                // currentType must be set first because resetState branches on it.
                currentType = type;
                resetState();
            }

            @Override
            public void back() {
                if (jCameraLisenter != null) {
                    jCameraLisenter.back();
                }
            }

            @Override
            public void openLibrary() {
                if (jCameraLisenter != null) {
                    jCameraLisenter.openLibrary();
                }
            }

            @Override
            public void cancel() {
                // The last captured file is deleted before the machine is told to cancel and given
                // the surface to resume with.
                FileUtil.deleteFile(path);
                machine.cancle(mSurfaceHolder, layout_width, screenProp);
            }

            @Override
            public void confirm() {
                machine.confirm();
            }

            @Override
            public void takephotoModelChanged(CurrentType type) {
                // The passed type is not read; the check uses the currentType field, so the video
                // size is fetched only when that field is already VIDEO.
                if (currentType == CurrentType.VIDEO) {
                    videoSize = CameraInterface.getInstance().getVideoSize(screenProp, layout_width);
                    if (videoSize != null) {
                        Log.e(TAG, "=== current videoSize：(w,h)=(" + videoSize.width + "," + videoSize.height + ") ===");
                    }
                }
            }
        });
    }

    /**
     * Hides every control and shows the loading view. The result arrives later through
     * showPicture, which hides the loading view again.
     */
    private void captureForTakephoto() {
        mNavigationLayout.setVisibility(GONE);
        mGridView.setVisibility(GONE);
        mCaptureLayout.hiddenCaptureButnVisibility();
        mCaptureLayout.hiddenReturnBtnVisibility();
        mCaptureLayout.hiddenPhotoBtnVisibility();
        mLoadingView.setVisibility(View.VISIBLE);
        machine.capture();
    }

    /**
     * The clock starts before startRecord. If startRecord throws, the clock is stopped, the
     * message is shown as a toast and the listener is asked to go back, and isVideoClickFirst
     * stays true.
     */
    private void captureForVideoStart() {
        try {
            mNavigationLayout.setVisibility(INVISIBLE);
            mCaptureLayout.hiddenReturnBtnVisibility();
            mCaptureLayout.hiddenPhotoBtnVisibility();
            mLoadingView.setVisibility(GONE);
            startTimer();
            machine.startRecord(mSurfaceHolder.getSurface(), videoSize);
            isVideoClickFirst = false;
        } catch (Exception e) {
            e.printStackTrace();
            stopTimer();
            ToastDialog.show(mContext, e.getMessage());
            if (jCameraLisenter != null) {
                jCameraLisenter.back();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Called once the camera opens; preview starts on whatever holder surfaceCreated has stored by
     * then.
     */
    @Override
    public void cameraHasOpened() {
        CameraInterface.getInstance().doStartPreview(mSurfaceHolder, layout_width, screenProp);
    }

    /**
     * The UI is reset first. Then the sensor and rotation hooks are registered, the camera is
     * opened and the machine is started with the current holder. surfaceCreated also opens the
     * camera, so both paths request an open.
     */
    public void onResume() {
        resetState();
        CameraInterface.getInstance().registerSensorManager(mContext);
        CameraInterface.getInstance().setSwitchView(mNavigationCamera);
        CameraInterface.getInstance().setRotationListener(rotationListener);
        CameraInterface.getInstance().doOpenCamera(this);
        machine.start(mSurfaceHolder, layout_width, screenProp);
    }

    public void onPause() {
        // Players are released before resetState. In VIDEO mode resetState calls stopVideo again,
        // which then finds both players null.
        stopVideo();
        resetState();
        CameraInterface.getInstance().unregisterSensorManager(mContext);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A one-finger press is consumed only inside the focus area. Returning false elsewhere
        // declines the gesture, so the later UP and MOVE events of that touch do not reach this
        // view.
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            if (event.getPointerCount() == 1) {
                if (handlerFoucs(event.getX(), event.getY())) {
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                } else {
                    return false;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            firstTouch = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // A single-finger move clears the baseline, so putting a second finger down again
            // starts a fresh pinch.
            if (event.getPointerCount() == 1){
                firstTouch = true;
            }
            if(event.getPointerCount() == 2){
                float result = 0;
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                float fingerDistance = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
                // The first two-finger move only stores the baseline; zoom starts on a later move
                // once the spread reaches zoomGradient.
                if (firstTouch){
                    firstTouchLength = fingerDistance;
                    firstTouch = false;
                }
                result = fingerDistance - firstTouchLength;
                // The cast applies to result before the division, so any change smaller than
                // zoomGradient gives 0. For example, a 70 px spread with a step of 67 gives 1,
                // which sends zoom(70, TYPE_CAPTURE) and re-arms the baseline for the next step.
                int gradient = (int) result / zoomGradient;
                if (gradient != 0){
                    firstTouch = true;
                    machine.zoom(result, CameraInterface.TYPE_CAPTURE);
                }
            }
            break;
        }
        return true;
    }

    @SuppressWarnings("SameParameterValue")
	private boolean handlerFoucs(float x, float y) {
        // Only y is checked: the touch must lie below the navigation bar's layout height and above
        // the preview's bottom edge. x is ignored.
        if (y > mNavigationLayout.getLayoutParams().height && y < layout_height) {
            return true;
        }
        return false;
    }

    private void setFocusViewWidthAnimation(float x, float y) {
        // The focus result is not acted on; the callback body is empty.
        machine.foucs(x, y, new CameraInterface.FocusCallback() {
            @Override
            public void focusSuccess() {
            }
        });
    }

    private void updateGridView() {
        if (mNavigationGrid.isChecked()) {
            mGridView.setVisibility(VISIBLE);
        } else {
            mGridView.setVisibility(GONE);
        }
    }

    public void setSaveVideoPath(String path) {
        CameraInterface.getInstance().setSaveVideoPath(path);
    }

    public void setJCameraLisenter(JCameraListener jCameraLisenter) {
        this.jCameraLisenter = jCameraLisenter;
    }

    /**
     * 设置拍摄的模式
     *
     * @param model --> 仅拍照,仅录像,两者都拥有
     */
    public void setTakeModel(TakeModel model) {
        // Only the fields change; the capture layout picks up the new model the next time
        // resetState runs.
        takeModel = model;
        switch (takeModel) {
        case ONLY_CAPTURE:
        case BOTH:
            currentType = CurrentType.PHOTO;
            break;
        case ONLY_RECORDER:
            currentType = CurrentType.VIDEO;
            break;
            default:
        }
    }

    public void setCountdown(Boolean countdown) {
        // The Boolean is unboxed, so passing null throws a NullPointerException.
        mNavigationTimer.setChecked(countdown);
    }

    @Override
    public void resetState() {
        isVideoClickFirst = true;
        mVideoTime.setText(formaterTime(0));
        if (currentType == CurrentType.VIDEO) {
            stopVideo();
            machine.start(mSurfaceHolder, layout_width, screenProp);
            mVideoTime.setVisibility(VISIBLE);
            mVideoTime.setText(formaterTime(0));
        } else {
            mPhotoView.setVisibility(INVISIBLE);
            mVideoTime.setVisibility(GONE);
        }
        mNavigationLayout.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mCaptureLayout.resetCaptureLayout(takeModel, currentType);
        updateGridView();
    }

    @Override
    public void confirmState() {
        if (currentType == CurrentType.VIDEO) {
            stopVideo();
            machine.start(mSurfaceHolder, layout_width, screenProp);
            if (jCameraLisenter != null){
                jCameraLisenter.recordSuccess(path);
            }
        } else {
            mPhotoView.setVisibility(INVISIBLE);
            if (jCameraLisenter != null){
                jCameraLisenter.captureSuccess(path);
            }
        }
        mCaptureLayout.resetCaptureLayout(takeModel, currentType);
    }

    /**
     * 拍照显示图片
     */
    @Override
    public void showPicture(boolean isVertical, String path) {
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.path = path;
        mPhotoView.setImageBitmap(BitmapFactory.decodeFile(path));
        mPhotoView.setVisibility(VISIBLE);
        mCaptureLayout.startTypeBtnAnimator();
        mLoadingView.setVisibility(GONE);
    }

    @Override
    public void playVideo(final String path) {
        // UI changes run on the calling thread, while the player setup and the blocking prepare
        // run on a new thread. Playback loops through setLooping, and the completion listener also
        // calls start.
        this.path = path;
        mVideoTime.setVisibility(GONE);
        mCaptureLayout.startTypeBtnAnimator();
        mLoadingView.setVisibility(GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A player left from an earlier clip is reset and reused; stopVideo releases
                    // it and sets the field to null, so the next clip builds a new one.
                    if (mMediaPlayer == null){
                        mMediaPlayer = new MediaPlayer();
                    } else {
                        mMediaPlayer.reset();
                    }
                    mMediaPlayer.setDataSource(JCameraView.this.path);
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                    // 设置视频的拉伸方式和居中方式
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // At 0 or 180 degrees the video is scaled to fit; at 90 or 270 it is
                        // scaled and cropped to fill the surface.
                        if (mNavigationGrid.getRotation() == 0 || mNavigationGrid.getRotation() == 180) {
                            mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        } else {
                            mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        }
                    }
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.d(TAG, "=== 视频播放开始 ===");
                            mp.start();
                        }
                    });
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.d(TAG, "=== 视频播放完成 ===");
                            mp.start();
                        }
                    });
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void stopVideo() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (countdownSound != null){
            if (countdownSound.isPlaying()){
                countdownSound.stop();
            }
            countdownSound.release();
            countdownSound = null;
        }
    }

    /**
     * 切换闪关灯
     */
    private void setFlashRes() {
        // Setting type_flash again inside each case keeps the same value. The checkbox is
        // unchecked for ON and checked for OFF, and any other value does nothing.
        switch (type_flash) {
        case TYPE_FLASH_ON:
            type_flash = TYPE_FLASH_ON;
            mNavigationFlashLamp.setChecked(false);
            machine.flash(Camera.Parameters.FLASH_MODE_ON);
            break;
        case TYPE_FLASH_OFF:
            type_flash = TYPE_FLASH_OFF;
            mNavigationFlashLamp.setChecked(true);
            machine.flash(Camera.Parameters.FLASH_MODE_OFF);
            break;
            default:
        }
    }
    
    
    
    
    /**
     * The Handler is created on the first countdown and posts to the thread that created it.
     * countdownTime holds the seconds still to show.
     */
    private Handler countdownHandler = null;
    private CountdownRunnable countdownRunnable = null;
    private int countdownTime = 0;
    private MediaPlayer countdownSound = null;
    
    interface CountdownTimeListner{
    	void complected();
    }
    
    private CountdownTimeListner countdownTimeListner = null;

    /**
     * 开始倒计时
     */
    private void startCountdown(CountdownTimeListner countdownTimeListner) {
        // The sound player is created and prepared once and reused until stopCountdown or
        // stopVideo releases it. With countdownTime at 5, the direct run shows "5" at once, then
        // "4" through "1" one second apart, and the listener fires about five seconds after the
        // start.
        this.countdownTimeListner = countdownTimeListner;
        if (countdownHandler == null){
        	countdownHandler = new Handler();
        }
        if (countdownRunnable == null){
        	countdownRunnable = new CountdownRunnable();
        }
        if (countdownSound == null){
        	countdownSound = new MediaPlayer();
        	countdownSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	try {
        		AssetFileDescriptor fescriptor = mContext.getAssets().openFd("sounc_count_down.wav");
        		countdownSound.setDataSource(fescriptor.getFileDescriptor(), fescriptor.getStartOffset(), fescriptor.getLength());
        		fescriptor.close();
				countdownSound.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        countdownSound.start();
        countdownTime = 5;
        mCountdown.setVisibility(VISIBLE);
        countdownRunnable.run();
    }
    
    /**
     * 结束倒计时
     */
    private void stopCountdown(){
        // The runnable is dropped after removing its callbacks, so the next startCountdown creates
        // a new one. The listener is called last, after the overlay is hidden.
        if (countdownHandler != null && countdownRunnable != null){
        	countdownHandler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
        // stopVideo may have released the sound already when the view paused mid-countdown.
        if (countdownSound != null) {
            countdownSound.stop();
            countdownSound.release();
            countdownSound = null;
        }
        mCountdown.setVisibility(GONE);
        if (countdownTimeListner != null) {
            countdownTimeListner.complected();
        }
    }
    
    private class CountdownRunnable implements Runnable{

		@Override
		public void run() {
			// Each tick displays the current value, posts itself one second later and then
			// decrements. The tick that finds zero ends the countdown instead of showing "0".
			if (countdownTime == 0){
				stopCountdown();
			} else {
				mCountdown.setText(String.valueOf(countdownTime));
				countdownHandler.postDelayed(this, 1000);
				countdownTime--;
			}
		}
    	
    }
    
    
    
    
    private Handler timerHandler = null;
    private TimerRunnable timerRunnable = null;

    /**
     * 开始录像计时
     */
    private void startTimer() {
        // startTime is set before the first run, so the first tick shows "00:00". Each tick
        // recomputes the time from the wall clock instead of counting ticks, so late callbacks do
        // not add up to drift.
        startTime = new Date().getTime();
        if (timerHandler == null){
        	timerHandler = new Handler();
        }
        if (timerRunnable == null){
        	timerRunnable = new TimerRunnable();
        }
        timerRunnable.run();
    }
    
    /**
     * 结束录像计时
     */
    private void stopTimer(){
    	// Needs a prior startTimer, because timerHandler is created only there. Dropping the
    	// runnable makes the next startTimer post a new one.
    	timerHandler.removeCallbacks(timerRunnable);
    	timerRunnable = null;
    }
    
    private class TimerRunnable implements Runnable{

    	@Override
    	public void run() {
    		// Re-posts itself every second with no end condition; only stopTimer's removeCallbacks
    		// ends the loop.
    		mVideoTime.setText(formaterTime((int) ((new Date().getTime() - startTime) / 1000)));
    		timerHandler.postDelayed(this, 1000);
    	}
    	
    }

    /**
     * 7 gives "00:07". 75 gives 75 % 60 = 15 and 75 / 60 = 1, so "01:15". 600 gives "10:00", and
     * minutes grow past two digits, so 6000 gives "100:00".
     */
    private String formaterTime(int seconds) {
        if (seconds < 60) {
            return "00:" + (seconds < 10 ? "0" : "") + seconds;
        }
        long second = seconds % 60;
        String minute = (seconds < 600 ? "0" : "") + seconds / 60 + ":";
        return minute + (second < 10 ? "0" : "") + second;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.i("=== SurfaceView生命周期 创建 ===");
        // The holder must be stored before the open finishes, because cameraHasOpened starts
        // preview on mSurfaceHolder. The open runs on a new thread.
        mSurfaceHolder = holder;
        new Thread(){
        	@Override
        	public void run() {
                CameraInterface.getInstance().doOpenCamera(JCameraView.this);
        	}
        }.start();
    }

	@Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        LogUtil.i("=== SurfaceView生命周期 改变 ===");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogUtil.i("=== SurfaceView生命周期 销毁 ===");
        // The camera is torn down and any playback released once the surface it draws on is gone.
        CameraInterface.getInstance().doDestroyCamera();
        stopVideo();
    }
}
