/*
 * Inflates the capture bar and turns button clicks into CaptureLayoutListener calls. It keeps the
 * current mode, photo or video, so a tap on the mode tab that is already selected is ignored.
 * resetCaptureLayout restores the layout from before capture. startTypeBtnAnimator hides the
 * capture controls and slides cancel and confirm apart once there is a result. The smaller show
 * and hide methods change single controls. A listener must be set before any button is clicked,
 * because every click handler calls it.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.CaptureLayoutListener;

/**
 * 拍摄按钮区：拍摄、返回、相册、取消、确认，拍照/录像切换
 */
public class CaptureLayout extends FrameLayout {

    /** 返回 */
    public final Button btn_return;
    /** 相册 */
    public final Button btn_image;
    /** 切换到录像 */
    public final TextView btn_video;
    /** 切换到拍照 */
    public final TextView btn_photo;

    private final Button btn_capture;
    private final Button btn_cancel;
    private final Button btn_confirm;
    private final View layout_type;

    private CaptureLayoutListener captureLayoutListener;
    /**
     * Starts as photo; only changeType and resetCaptureLayout change it.
     */
    private JCameraView.CurrentType currentType = JCameraView.CurrentType.PHOTO;
    /**
     * Kept so a reset can cancel a running slide before it clears the translations.
     */
    private AnimatorSet typeBtnAnimator;

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.camera_capture_layout, this);
        btn_capture = (Button) findViewById(R.id.capture_button);
        btn_return = (Button) findViewById(R.id.capture_return);
        btn_image = (Button) findViewById(R.id.capture_library);
        btn_cancel = (Button) findViewById(R.id.capture_cancel);
        btn_confirm = (Button) findViewById(R.id.capture_confirm);
        layout_type = findViewById(R.id.capture_type_layout);
        btn_photo = (TextView) findViewById(R.id.capture_type_photo);
        btn_video = (TextView) findViewById(R.id.capture_type_video);

        btn_capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureLayoutListener.captureButtonClick();
            }
        });
        btn_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureLayoutListener.back();
            }
        });
        btn_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureLayoutListener.openLibrary();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureLayoutListener.cancel();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureLayoutListener.confirm();
            }
        });
        btn_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeType(JCameraView.CurrentType.PHOTO);
            }
        });
        btn_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeType(JCameraView.CurrentType.VIDEO);
            }
        });
        // Starts with both modes offered and photo selected.
        resetCaptureLayout(JCameraView.TakeModel.BOTH, currentType);
    }

    public void setCaptureLayoutListener(CaptureLayoutListener captureLayoutListener) {
        this.captureLayoutListener = captureLayoutListener;
    }

    private void changeType(JCameraView.CurrentType type) {
        // A tap on the selected tab sends nothing; otherwise both listener callbacks fire,
        // captureStateChanged first.
        if (type == currentType) {
            return;
        }
        currentType = type;
        captureLayoutListener.captureStateChanged(type);
        captureLayoutListener.takephotoModelChanged(type);
    }

    /**
     * 回到拍摄前：按拍摄模式显示按钮，隐藏取消与确认
     */
    public void resetCaptureLayout(JCameraView.TakeModel takeModel, JCameraView.CurrentType type) {
        // Overwritten here, so a later tab tap is compared against the mode the caller restored.
        currentType = type;
        // Cancelling first stops the animator from moving the buttons again after their
        // translation is reset below.
        if (typeBtnAnimator != null) {
            typeBtnAnimator.cancel();
            typeBtnAnimator = null;
        }
        btn_cancel.setVisibility(GONE);
        btn_confirm.setVisibility(GONE);
        btn_cancel.setTranslationX(0);
        btn_confirm.setTranslationX(0);
        btn_capture.setVisibility(VISIBLE);
        // Selected states follow the type: the capture button and the video tab are selected in
        // video mode, and the photo tab in photo mode.
        btn_capture.setSelected(type == JCameraView.CurrentType.VIDEO);
        btn_return.setVisibility(VISIBLE);
        btn_image.setVisibility(VISIBLE);
        // The mode tabs are shown only when both modes are allowed.
        layout_type.setVisibility(takeModel == JCameraView.TakeModel.BOTH ? VISIBLE : GONE);
        btn_photo.setSelected(type == JCameraView.CurrentType.PHOTO);
        btn_video.setSelected(type == JCameraView.CurrentType.VIDEO);
    }

    /**
     * 拍摄完成：其他按钮收起，取消与确认从中间向两边展开
     */
    public void startTypeBtnAnimator() {
        hideCaptureControls();
        btn_cancel.setVisibility(VISIBLE);
        btn_confirm.setVisibility(VISIBLE);
        // Each button moves a quarter of the screen width away from the centre: on a
        // 1080-pixel-wide screen, cancel ends at -270 and confirm at +270 after 200 ms.
        float distance = getResources().getDisplayMetrics().widthPixels / 4f;
        typeBtnAnimator = new AnimatorSet();
        typeBtnAnimator.playTogether(
                ObjectAnimator.ofFloat(btn_cancel, "translationX", 0, -distance),
                ObjectAnimator.ofFloat(btn_confirm, "translationX", 0, distance));
        typeBtnAnimator.setDuration(200);
        typeBtnAnimator.start();
    }

    /**
     * 按下拍摄（或开始倒计时）：收起拍摄、返回、相册与拍照/录像切换
     */
    public void hideCaptureControls() {
        // Cancel and confirm are left unchanged.
        btn_capture.setVisibility(GONE);
        btn_return.setVisibility(GONE);
        btn_image.setVisibility(GONE);
        layout_type.setVisibility(GONE);
    }

    public void showCaptureButnVisibility() {
        btn_capture.setVisibility(VISIBLE);
    }

    public void hiddenCaptureButnVisibility() {
        btn_capture.setVisibility(GONE);
    }

    public void hiddenReturnBtnVisibility() {
        btn_return.setVisibility(GONE);
    }

    /**
     * 隐藏相册与拍照/录像切换
     */
    public void hiddenPhotoBtnVisibility() {
        // Hides the mode tabs as well, unlike the single-button helpers above.
        btn_image.setVisibility(GONE);
        layout_type.setVisibility(GONE);
    }
}
