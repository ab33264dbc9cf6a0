/*
 * Draws a spinning loading ring: a faint translucent full circle with a white 100-degree arc on
 * top. `startAnimation` replaces any running animator with one that moves from 0 to 1 every
 * second. Each update maps that value to the arc's start angle and redraws the view. The drawing
 * sits in a square of side `mWidth`, set in `onMeasure`.
 */
package cn.lorvebex.dfusionlibrary.dialog.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

class CircularRing extends View {

    private ValueAnimator mValueAnimator;
    private float mStartAngle;
    private float mWidth = 0;
    private float mPadding = 0;
    private Paint mPaint;

    /**
     * Constructor
     */
    public CircularRing(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public CircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public CircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPain();
    }

    /**
     * 开始动态绘制
     */
    public void startAnimation() {
        // Stopping first means repeated calls don't leave two animators both writing
        // `mStartAngle`.
        stopAnimation();
        startViewAnimation();
    }

    /**
     * 取消动画
     */
    public void stopAnimation() {
        if (mValueAnimator != null) {
            clearAnimation();
            mValueAnimator.setRepeatCount(1);
            mValueAnimator.cancel();
            mValueAnimator.end();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The square's edge comes from the measured size; inside `LoadingDialog` the view is 120 x
        // 120, so `mWidth` is 120 either way.
        if (getMeasuredWidth() > getHeight()) {
            mWidth = getMeasuredHeight();
        } else {
            mWidth = getMeasuredWidth();
        }
        // The 5 px inset keeps the 8 px stroke, half of which lies outside the radius, inside the
        // view: for a width of 120 the radius is 55 and the arc box is 5..115.
        mPadding = 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha 100 of 255 makes the full-circle track a dim white behind the brighter arc.
        mPaint.setColor(Color.argb(100, 255, 255, 255));
        // 画圆
        canvas.drawCircle(mWidth / 2, mWidth / 2, (mWidth / 2) - mPadding, mPaint);
        // 画弧
        mPaint.setColor(Color.WHITE);
        // `useCenter` is false, so only a 100-degree stroke is drawn from `mStartAngle`, not a
        // filled wedge.
        canvas.drawArc(new RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding), mStartAngle, 100,
                false, mPaint);
    }

    /**
     * 初始化Paint
     */
    private void initPain() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(8);
    }

    /**
     * 开始绘制
     */
    private void startViewAnimation() {
        // The linear 1000 ms cycle turns the arc at a steady 360 degrees per second. RESTART jumps
        // from 1 back to 0, which is 360 back to 0 degrees, the same position, so no jump is
        // visible.
        mValueAnimator = ValueAnimator.ofFloat(0, 1f);
        mValueAnimator.setDuration(1000);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // For example, a value of 0.25 puts the arc's start at 90 degrees.
                mStartAngle = value * 360;
                invalidate();
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        if (!mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
    }
}
