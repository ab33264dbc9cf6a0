/*
 * Bottom window whose body is a single view from createView(), placed in the container of a fixed
 * layout, with title and button texts taken from subclass getters. onCreate only sets the layout.
 * initView then adds the body and initData fills the texts, so they must run in that order after
 * onCreate.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 内容为一个控件的底部窗口
 *
 * @param <T>  窗口数据类型
 * @param <BV> 内容控件类型，由 createView() 创建
 */
public abstract class BaseViewBottomWindow<T, BV extends View> extends BaseBottomWindow {

    /** 内容控件 */
    protected BV containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_base_view_bottom);
    }

    @Override
    public void initView() {
        super.initView();
        // The fixed layout holds this container; the body spans its width at its own height.
        ViewGroup container = (ViewGroup) findViewById(R.id.llBaseViewBottomWindowContainer);
        containerView = createView();
        container.addView(containerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initData() {
        super.initData();
        // The fixed layout must provide tvBaseTitle, which is set here directly.
        tvBaseTitle.setText(getTitleName());
        // 为 null 时保留布局中的“取消”“确定”
        if (getReturnName() != null) {
            ((TextView) findViewById(R.id.tvBaseReturn)).setText(getReturnName());
        }
        // The view is cast to TextView, so the confirm view in the layout must be a TextView
        // whenever a name is given.
        if (getForwardName() != null) {
            ((TextView) findViewById(R.id.tvBaseForward)).setText(getForwardName());
        }
    }

    /** 创建内容控件 */
    protected abstract BV createView();

    /** 标题 */
    public abstract String getTitleName();

    /** 确定按钮文字 */
    public abstract String getForwardName();

    /** 取消按钮文字 */
    public abstract String getReturnName();
}
