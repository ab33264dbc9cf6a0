package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选组，选项为 choiceValues 中逗号分隔的文字
 */
public class RadioGroupView extends LinearLayout {

    private List<RadioButton> buttons = new ArrayList<>();
    private int checkedIndex = -1;
    private OnRadioGroupViewListener listener;

    public RadioGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.widget_choice_group, this);
        TextView vTitle = (TextView) findViewById(R.id.widget_choice_title);
        LinearLayout vRows = (LinearLayout) findViewById(R.id.widget_choice_rows);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioGroupView);
        String title = a.getString(R.styleable.RadioGroupView_inputTitle);
        String values = a.getString(R.styleable.RadioGroupView_choiceValues);
        int columns = a.getInt(R.styleable.RadioGroupView_choiceColumns, 0);
        a.recycle();
        vTitle.setText(title);
        vTitle.setVisibility(title == null ? GONE : VISIBLE);

        String[] items = values == null ? new String[0] : values.split(",");
        if (columns <= 0) {
            columns = Math.max(items.length, 1);
        }
        LinearLayout row = null;
        for (int i = 0; i < items.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                vRows.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final int index = i;
            RadioButton button = new RadioButton(context);
            button.setText(items[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lib_widget_font));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checked(index);
                }
            });
            row.addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons.add(button);
        }
        // 最后一行补空位，各列对齐
        for (int i = items.length; row != null && i % columns != 0; i++) {
            row.addView(new View(context), new LayoutParams(0, 0, 1));
        }
    }

    /**
     * 用户点中第 index 项
     */
    private void checked(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setChecked(i == index);
        }
        if (index != checkedIndex) {
            checkedIndex = index;
            if (listener != null) {
                listener.onRadioGroupViewChanged(this, buttons.get(index), index);
            }
        }
    }

    /**
     * 按文字选中，null、"" 或不在选项中时都不选（不触发监听）
     */
    public void setDataChecked(String value) {
        checkedIndex = -1;
        for (int i = 0; i < buttons.size(); i++) {
            boolean checked = buttons.get(i).getText().toString().equals(value);
            buttons.get(i).setChecked(checked);
            if (checked) {
                checkedIndex = i;
            }
        }
    }

    /**
     * 选中项的文字，未选时为 ""
     */
    public String getDataChecked() {
        return checkedIndex < 0 ? "" : buttons.get(checkedIndex).getText().toString();
    }

    public void setOnRadioGroupViewListener(OnRadioGroupViewListener listener) {
        this.listener = listener;
    }
}
