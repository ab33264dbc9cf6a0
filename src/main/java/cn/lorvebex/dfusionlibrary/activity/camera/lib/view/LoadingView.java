/*
 * A progress spinner that its constructor switches to indeterminate mode, so layouts need not set
 * it.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 处理中的转圈提示
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
