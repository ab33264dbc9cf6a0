// Stand-in for the cn.bingoogolapple photopicker library (BGAPhotoPicker): only the members this project calls.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示图片的 ImageView（替身），在布局中使用
 */
public class BGAImageView extends ImageView {

    public BGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
