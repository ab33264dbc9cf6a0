/*
 * Bottom-sheet style activity. initView finds the sliding root and the optional title, cancel and
 * confirm views, and plays the enter animation; initEvent wires cancel to finish() and confirm to
 * onForwardClick(). Confirm stores the subclass's result and then finishes, and finish() plays the
 * exit animation and closes the activity once, 200 ms later. initView must run before finish(),
 * since finish() uses vBaseBottomWindowRoot.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 底部弹出窗口基类：标题、取消和确定。确定时先 setResult() 再关闭。
 * 布局中有 window_base_bottom_root（弹出部分），可有 tvBaseTitle、tvBaseReturn、tvBaseForward。
 */
public abstract class BaseBottomWindow extends BaseActivity {

    /**
     * Result intent, filled by subclasses in setResult().
     */
    protected Intent intent;
    protected TextView tvBaseTitle;
    protected View vBaseBottomWindowRoot;
    private View vBaseReturn;
    private View vBaseForward;

    private boolean isExit = false;
    /**
     * Bound to the main looper, so the delayed close runs on the UI thread.
     */
    private Handler exitHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initView() {
        // 弹出部分自己做动画，界面切换不再动画
        enterAnim = R.anim.null_anim;
        exitAnim = R.anim.null_anim;

        // The layout must contain this view, because finish() animates it without a null check.
        vBaseBottomWindowRoot = findViewById(R.id.window_base_bottom_root);
        vBaseBottomWindowRoot.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_window_enter));
        tvBaseTitle = (TextView) findViewById(R.id.tvBaseTitle);
        vBaseReturn = findViewById(R.id.tvBaseReturn);
        vBaseForward = findViewById(R.id.tvBaseForward);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Cancel and confirm are optional in the layout, so their listeners are set only when the
        // views are found.
        if (vBaseReturn != null) {
            vBaseReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (vBaseForward != null) {
            vBaseForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForwardClick(v);
                }
            });
        }
    }

    /**
     * 查找控件并设置点击事件
     */
    public <V extends View> V findViewById(int id, View.OnClickListener listener) {
        // The result type is inferred from the caller. The id must exist, since the listener is
        // set on the found view directly.
        V view = findViewById(id);
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * 确定：回传结果并关闭
     */
    public void onForwardClick(View view) {
        // The result is stored before finish(), so it is in place when the delayed close ends the
        // activity.
        setResult();
        finish();
    }

    /**
     * 设置回传结果
     */
    protected abstract void setResult();

    @Override
    public void finish() {
        // 只关闭一次：退出动画结束后（200 ms）才真正关闭
        if (isExit) {
            return;
        }
        // Back presses also reach finish(), so a press during the exit animation returns above
        // instead of queuing a second close.
        isExit = true;
        vBaseBottomWindowRoot.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_window_exit));
        vBaseBottomWindowRoot.setVisibility(View.GONE);
        exitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Goes to BaseActivity.finish(), which applies the null_anim pair set in initView.
                BaseBottomWindow.super.finish();
            }
        }, 200);
    }
}
