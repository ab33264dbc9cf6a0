/*
 * Single-choice picker activity. onCreate builds the bottom window and fills a NumberPicker with
 * the strings from getValues(). On confirm it returns the chosen string under getResultName() with
 * RESULT_OK. getTitleId, getValues and getResultName are the hooks a subclass overrides to reuse
 * the same flow.
 */
package cn.lorvebex.dfusionlibrary.window.nationality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.util.List;

/**
 * 民族选择窗口（national.db），回传 RESULT_NATIONALIT。
 * 籍贯选择窗口继承它，换掉标题、选项和回传名。
 */
public class NationalityPickerWindow extends BaseBottomWindow {
    public static final String RESULT_NATIONALIT = "RESULT_NATIONALIT";

    public static void show(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NationalityPickerWindow.class), requestCode);
    }

    private NumberPicker vPicker;
    private String[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_value_picker);
        // Order matters: initData needs the picker and title found by initView, and initEvent
        // wires the buttons.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        vPicker = (NumberPicker) findViewById(R.id.window_value_picker_list);
    }

    @Override
    public void initData() {
        super.initData();
        tvBaseTitle.setText(getTitleId());
        // getValues() must return at least one entry, since the picker's max index is length - 1.
        values = getValues().toArray(new String[0]);
        // Set before the range, so the displayed list already covers indices 0 to length - 1 when
        // the max grows.
        vPicker.setDisplayedValues(values);
        vPicker.setMinValue(0);
        vPicker.setMaxValue(values.length - 1);
    }

    @Override
    protected void setResult() {
        intent = new Intent();
        // The picker's value is an index into values, so value 2 returns the third string.
        intent.putExtra(getResultName(), values[vPicker.getValue()]);
        setResult(Activity.RESULT_OK, intent);
    }

    /** 标题 */
    protected int getTitleId() {
        return R.string.lib_nationality_title;
    }

    /** 选项 */
    protected List<String> getValues() {
        return NationalityDB.getInstance(this, getPackageName()).getNames();
    }

    /** 回传结果的名字 */
    protected String getResultName() {
        return RESULT_NATIONALIT;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
