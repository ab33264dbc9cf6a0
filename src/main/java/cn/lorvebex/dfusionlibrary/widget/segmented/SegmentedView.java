/*
 * Builds a horizontal row of equal-width text segments from one comma-separated styled attribute
 * and keeps at most one of them selected. Each segment's click goes through select(), which
 * updates selectedIndex and flips the selected flags that drive the text color and background
 * state lists. The listener is notified only when the selection really changes.
 */
package cn.lorvebex.dfusionlibrary.widget.segmented;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段选择，分段为 segmentedValues 中逗号分隔的文字，默认选中第一段
 */
public class SegmentedView extends LinearLayout {

    public interface OnSegmentedChangeListener {
        void onSegmentedChange(int index);
    }

    /**
     * Segments in the order they were added, so a segment's list index equals the index passed to
     * the listener.
     */
    private List<TextView> segments = new ArrayList<>();
    /**
     * Starts at 0, so the first segment is selected when built, and the listener is not called for
     * this initial choice.
     */
    private int selectedIndex = 0;
    private OnSegmentedChangeListener listener;

    public SegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedView);
        String values = a.getString(R.styleable.SegmentedView_segmentedValues);
        a.recycle();

        // A missing attribute gives no segments, and "A,B,C" gives three. Text is not trimmed, so
        // spaces around commas stay in the labels.
        String[] items = values == null ? new String[0] : values.split(",");
        // Half the library widget padding, applied on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.lib_widget_padding) / 2;
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView segment = new TextView(context);
            segment.setText(items[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(padding, padding, padding, padding);
            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            segment.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lib_widget_font));
            segment.setTextColor(getResources().getColorStateList(R.color.lib_segmented_text));
            segment.setBackgroundResource(R.drawable.lib_segmented_item_bg);
            // Only index 0 matches here, since selectedIndex is still 0 during construction.
            segment.setSelected(i == selectedIndex);
            segment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is a final copy of the loop counter, so each listener selects its own
                    // segment.
                    select(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three segments each take a third of
            // the width.
            addView(segment, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            segments.add(segment);
        }
    }

    /**
     * 用户点中第 index 段，改变时通知监听
     */
    private void select(int index) {
        // Clicking the segment that is already selected does nothing and does not notify.
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        // Every segment is updated, so the previously selected one loses its selected state.
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setSelected(i == index);
        }
        if (listener != null) {
            listener.onSegmentedChange(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnSegmentedChangeListener(OnSegmentedChangeListener listener) {
        this.listener = listener;
    }
}
