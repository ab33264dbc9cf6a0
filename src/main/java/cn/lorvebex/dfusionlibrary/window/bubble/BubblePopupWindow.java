/*
 * Shows a one-shot popup list next to an anchor view. Each string becomes an inflated item, and a
 * click dismisses the popup and reports the item's index and text. Nothing is kept between calls;
 * each show builds a new popup.
 */
package cn.lorvebex.dfusionlibrary.window.bubble;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 气泡列表：在控件下方（或上方）弹出的小列表，点中的序号和文字回传给监听
 */
public class BubblePopupWindow {

    public interface BubblePopupWindowListener {
        void onItemClicked(int selectIndex, String value);
    }

    /**
     * @param anchor   依附的控件
     * @param source   列表文字
     * @param gravity  Gravity.TOP 在控件上方，其他在控件下方
     * @param listener 点击监听
     */
    public static void show(Activity activity, View anchor, final String[] source, int gravity,
                            final BubblePopupWindowListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.window_bubble, null);
        // Focusable, so it takes touches and the back key while shown.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background together with outside-touchable lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        for (int i = 0; i < source.length; i++) {
            final int index = i;
            TextView item = (TextView) inflater.inflate(R.layout.window_bubble_item, layout, false);
            item.setText(source[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, then the listener gets the index and text; listener must be
                    // non-null.
                    popupWindow.dismiss();
                    listener.onItemClicked(index, source[index]);
                }
            });
            layout.addView(item);
        }

        if (gravity == Gravity.TOP) {
            // The popup is not laid out yet, so it is measured to learn its height.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Shifts the drop-down up by the anchor height plus the popup height. For an anchor 40
            // px tall and a popup 120 px tall the offset is -160, so the popup's bottom meets the
            // anchor's top.
            popupWindow.showAsDropDown(anchor, 0, -(anchor.getHeight() + layout.getMeasuredHeight()));
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
