/*
 * Date picker activity with year, month and day wheels limited to a range. The range runs from
 * January 1 a hundred years back to today plus an optional number of years. initData clamps the
 * starting date into that range, and updateRange narrows the month and day wheels whenever the
 * year or month changes. Confirming formats the three wheel values as yyyy-MM-dd and returns them
 * with RESULT_OK.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择窗口，回传 RESULT_DATE_DETAIL（yyyy-MM-dd）
 */
public class DatePickerWindow extends BaseBottomWindow {
    public static final String RESULT_DATE_DETAIL = "RESULT_DATE_DETAIL";
    private static final String INTENT_DATE = "INTENT_DATE";
    private static final String INTENT_AFTER_YEARS = "INTENT_AFTER_YEARS";
    /** 可选的最早日期：今天之前的年数 */
    private static final int BEFORE_YEARS = 100;

    /**
     * 打开日期选择，最晚可选到今天
     *
     * @param date        初始日期
     * @param requestCode 请求码
     */
    public static void show(Activity activity, Date date, int requestCode) {
        // afterYears 0 makes today the latest choice.
        show(activity, date, 0, requestCode);
    }

    /**
     * 打开日期选择
     *
     * @param date        初始日期
     * @param afterYears  最晚可选到今天之后的年数（0 为今天）
     * @param requestCode 请求码
     */
    public static void show(Activity activity, Date date, int afterYears, int requestCode) {
        Intent intent = new Intent(activity, DatePickerWindow.class);
        // date must not be null; it travels as epoch milliseconds.
        intent.putExtra(INTENT_DATE, date.getTime());
        intent.putExtra(INTENT_AFTER_YEARS, afterYears);
        activity.startActivityForResult(intent, requestCode);
    }

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private Calendar minDate;
    private Calendar maxDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_date_picker);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        yearPicker = (NumberPicker) findViewById(R.id.window_date_year);
        monthPicker = (NumberPicker) findViewById(R.id.window_date_month);
        dayPicker = (NumberPicker) findViewById(R.id.window_date_day);
        // Years do not wrap, so scrolling past the latest year stops instead of jumping to the
        // earliest.
        yearPicker.setWrapSelectorWheel(false);
    }

    @Override
    public void initData() {
        super.initData();
        intent = getIntent();
        tvBaseTitle.setText(R.string.lib_date_title);

        minDate = Calendar.getInstance();
        // Goes back BEFORE_YEARS years and then to January 1 of that year, so the whole earliest
        // year is selectable.
        minDate.add(Calendar.YEAR, -BEFORE_YEARS);
        minDate.set(Calendar.MONTH, Calendar.JANUARY);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        maxDate = Calendar.getInstance();
        // The latest date keeps today's month and day, moved afterYears years ahead.
        maxDate.add(Calendar.YEAR, intent.getIntExtra(INTENT_AFTER_YEARS, 0));

        Calendar date = Calendar.getInstance();
        // With no date extra, the wheels start at now.
        date.setTimeInMillis(intent.getLongExtra(INTENT_DATE, System.currentTimeMillis()));
        // A start date outside the range is replaced by the nearest bound, so the wheel values set
        // below are in range.
        if (date.before(minDate)) {
            date = (Calendar) minDate.clone();
        } else if (date.after(maxDate)) {
            date = (Calendar) maxDate.clone();
        }

        yearPicker.setMinValue(minDate.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxDate.get(Calendar.YEAR));
        yearPicker.setValue(date.get(Calendar.YEAR));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months are 0-based, while the wheel shows 1 to 12.
        monthPicker.setValue(date.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        // Starts at 31 so any day value can be set; updateRange below cuts the range to the real
        // month length and the bounds.
        dayPicker.setMaxValue(31);
        dayPicker.setValue(date.get(Calendar.DAY_OF_MONTH));
        updateRange();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        // Day changes never alter a range, so the day wheel has no listener.
        monthPicker.setOnValueChangedListener(listener);
    }

    /**
     * 按选中的年、月限定月份和日期的范围（月份天数，最早和最晚日期），超出范围的选中值随之收进范围
     */
    private void updateRange() {
        int year = yearPicker.getValue();
        // Only the bound years limit the months: in the earliest year the minimum is January, and
        // in the latest year the maximum is maxDate's month.
        int minMonth = year == minDate.get(Calendar.YEAR) ? minDate.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == maxDate.get(Calendar.YEAR) ? maxDate.get(Calendar.MONTH) + 1 : 12;
        // NumberPicker pulls a current value that falls outside the new range back into it, which
        // is how a month or day beyond the limits is corrected.
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);

        int month = monthPicker.getValue();
        Calendar calendar = Calendar.getInstance();
        // Cleared so getActualMaximum depends only on the year and month set here, not on today's
        // time fields.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int minDay = year == minDate.get(Calendar.YEAR) && month == minMonth ? minDate.get(Calendar.DAY_OF_MONTH) : 1;
        // Example: if the latest date is the 15th of month 6, choosing that year and month gives
        // days 1 to 15, while month 2 of a non-leap year gives 28 days.
        int maxDay = year == maxDate.get(Calendar.YEAR) && month == maxMonth
                ? maxDate.get(Calendar.DAY_OF_MONTH) : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMinValue(minDay);
        dayPicker.setMaxValue(maxDay);
    }

    @Override
    protected void setResult() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Month goes back to 0-based. The wheels already keep the day within the month, so no
        // rollover happens.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        intent = new Intent();
        // Locale.CHINA fixes the formatting locale, so the result does not follow the device
        // locale.
        intent.putExtra(RESULT_DATE_DETAIL, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime()));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
