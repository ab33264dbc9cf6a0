package cn.lorvebex.dfusionlibrary.widget.choice;

import android.widget.RadioButton;

/**
 * 单选组选择改变（仅用户点击时）
 */
public interface OnRadioGroupViewListener {
    /**
     * @param radioGroupView 单选组
     * @param radioButton    选中的按钮
     * @param index          选中的序号
     */
    void onRadioGroupViewChanged(RadioGroupView radioGroupView, RadioButton radioButton, int index);
}
