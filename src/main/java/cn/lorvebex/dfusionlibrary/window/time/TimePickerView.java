/*
 * Horizontal hour-and-minute picker built from a layout: two zero-padded NumberPickers whose
 * changes are copied into the public hour and minute fields. init() sets both the fields and the
 * wheels from strings, and callers read the fields for the chosen time.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 时间选择控件：小时（0-23）和分钟（0-59）
 */
public class TimePickerView extends LinearLayout {

    /** 选中的小时 */
    public int hour;
    /** 选中的分钟 */
    public int minute;

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    /**
     * Unit labels come from the given Resources rather than from the context.
     */
    public TimePickerView(Context context, Resources resources) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Inflated with this as parent, so the layout's views become children of this
        // LinearLayout.
        inflate(context, R.layout.view_time_picker, this);
        ((TextView) findViewById(R.id.view_time_hour_unit)).setText(resources.getString(R.string.lib_time_hour));
        ((TextView) findViewById(R.id.view_time_minute_unit)).setText(resources.getString(R.string.lib_time_minute));

        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits, so 5 shows as 05 and 12 stays 12.
                return (value > 9 ? "" : "0") + value;
            }
        };
        hourPicker = (NumberPicker) findViewById(R.id.view_time_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(formatter);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The field follows user scrolls; before any scroll or init() call it stays 0.
                hour = newVal;
            }
        });

        minutePicker = (NumberPicker) findViewById(R.id.view_time_minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(formatter);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
            }
        });
    }

    /**
     * 设置初始时间
     *
     * @param hour   小时，如 "8"
     * @param minute 分钟，如 "5"
     */
    public void init(String hour, String minute) {
        // trim() lets " 8" parse as 8; any other non-numeric text throws NumberFormatException.
        this.hour = Integer.parseInt(hour.trim());
        this.minute = Integer.parseInt(minute.trim());
        // setValue does not fire the change listener, so the fields are assigned directly above.
        hourPicker.setValue(this.hour);
        minutePicker.setValue(this.minute);
    }
}
