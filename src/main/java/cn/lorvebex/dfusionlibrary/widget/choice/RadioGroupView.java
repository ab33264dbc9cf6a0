/*
 * Makes the parent's radio buttons act as one exclusive choice; they sit in plain LinearLayout
 * rows, so nothing else keeps them exclusive. Each button's click handler calls checked, which
 * checks only the clicked button and notifies the listener only when the index changes.
 * setDataChecked updates checkedIndex without notifying anyone. checkedIndex is -1 when nothing is
 * selected.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

/**
 * 单选组，选项为 choiceValues 中逗号分隔的文字；getDataChecked() 为选中项的文字，未选时为 ""
 */
public class RadioGroupView extends CheckBoxGroupView {

    private int checkedIndex = -1;
    private OnRadioGroupViewListener listener;

    public RadioGroupView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
        for (int i = 0; i < boxes.size(); i++) {
            final int index = i;
            boxes.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checked(index);
                }
            });
        }
    }

    /**
     * 用户点中第 index 项
     */
    private void checked(int index) {
        for (int i = 0; i < boxes.size(); i++) {
            // A RadioButton checks itself when clicked, before onClick runs, so unchecking every
            // other button here is what keeps a single choice.
            boxes.get(i).setChecked(i == index);
        }
        // Clicking the already selected button changes nothing and sends no callback.
        if (index != checkedIndex) {
            checkedIndex = index;
            if (listener != null) {
                listener.onRadioGroupViewChanged(this, (RadioButton) boxes.get(index), index);
            }
        }
    }

    /**
     * 按文字选中，null、"" 或不在选项中时都不选（不触发监听）
     */
    @Override
    public void setDataChecked(String value) {
        checkedIndex = -1;
        for (int i = 0; i < boxes.size(); i++) {
            // equals on a null value is false, so null matches no label and clears the selection.
            boolean checked = boxes.get(i).getText().toString().equals(value);
            boxes.get(i).setChecked(checked);
            if (checked) {
                checkedIndex = i;
            }
        }
    }

    public void setOnRadioGroupViewListener(OnRadioGroupViewListener listener) {
        this.listener = listener;
    }
}
