/*
 * Keeps one shared modal loading dialog in static fields. `show` builds it on first use, as a
 * rounded dark panel holding a `CircularRing`, and starts the spin only when it is not already
 * showing. `close` stops the spin, dismisses the dialog and clears the dialog reference, so the
 * next `show` builds a new one with the caller's context.
 */
package cn.lorvebex.dfusionlibrary.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvebex.dfusionlibrary.R;

public class LoadingDialog {

    /**
     * 进度条
     */
    private static CircularRing mLoadingView = null;
    private static Dialog mLoadingDialog = null;

    /**
     * 显示LoadingView
     *
     * @param context
     */
    public static void show(Context context) {

        // Built lazily; after `close` this field is null, so the next `show` rebuilds the dialog.
        if (mLoadingDialog == null) {
            addLoadingDialog(context);
        }

        // A second `show` while the dialog is visible does nothing, so the spin is not restarted.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            mLoadingView.startAnimation();
        }

    }

    /**
     * 关闭
     */
    public static void close() {
        // With no dialog, `close` does nothing, so repeated calls are harmless.
        if (mLoadingDialog != null) {
            mLoadingView.stopAnimation();
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * 确定加载进度带背景
     */
    private static void addLoadingDialog(Context context) {
        // 外层布局
        LinearLayout lay = new LinearLayout(context);
        lay.setGravity(Gravity.CENTER);
        lay.setOrientation(LinearLayout.VERTICAL);
        // 设置加载背景
        LinearLayout loadingBack = new LinearLayout(context);
        // A 190 x 190 px panel around the 120 x 120 ring leaves a 35 px margin on each side.
        loadingBack.setLayoutParams(new ViewGroup.LayoutParams(190, 190));
        // `setBackground` needs API 16 or later; below that the panel is left without its rounded
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            loadingBack.setBackground(createBackgroundDrawable());
        loadingBack.setGravity(Gravity.CENTER);
        lay.addView(loadingBack);
        // 设置加载View
        ViewGroup.LayoutParams mImageParams = new ViewGroup.LayoutParams(120, 120);
        mLoadingView = new CircularRing(context);
        mLoadingView.setLayoutParams(mImageParams);
        loadingBack.addView(mLoadingView);

        // 创建LoadingDialog
        mLoadingDialog = new Dialog(context, R.style.DialogLoadingStyle);
        // Not cancelable, so the back key can't remove it; only `close` does.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setContentView(lay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }


    /**
     * Drawable背景
     *
     * @return Drawable背景
     */
    private static ShapeDrawable createBackgroundDrawable() {

        // Eight values give an x and y radius for each of the four corners. With a zero inset rect
        // the inner edge meets the outer one, so the FILL paint covers the whole rounded
        // rectangle.
        float[] mOuterR = new float[]{11, 11, 11, 11, 11, 11, 11, 11};
        float[] mInnerR = new float[]{10, 10, 10, 10, 10, 10, 10, 10};

        RoundRectShape mRR = new RoundRectShape(mOuterR, new RectF(0, 0, 0, 0), mInnerR);
        ShapeDrawable gradientShade = new ShapeDrawable(mRR);
        gradientShade.getPaint().setColor(Color.DKGRAY);
        // Alpha 200 of 255 leaves the dark gray panel slightly see-through.
        gradientShade.getPaint().setAlpha(200);
        gradientShade.getPaint().setStyle(Paint.Style.FILL);
        return gradientShade;
    }
}
