package cn.lorvebex.dfusionlibrary.window.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.util.List;

/**
 * 籍贯选择窗口（city.db 的省级地区），回传 RESULT_NATIVE_PLACE
 */
public class NativePlacePickerWindow extends BaseBottomWindow {
    public static final String RESULT_NATIVE_PLACE = "RESULT_NATIVE_PLACE";

    public static void show(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NativePlacePickerWindow.class), requestCode);
    }

    private NumberPicker vPicker;
    private String[] places;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_value_picker);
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
        tvBaseTitle.setText(R.string.lib_native_place_title);
        List<String> list = CityDB.getInstance(this, getPackageName().trim()).getNativePlace();
        places = list.toArray(new String[0]);
        vPicker.setDisplayedValues(places);
        vPicker.setMinValue(0);
        vPicker.setMaxValue(places.length - 1);
    }

    @Override
    protected void setResult() {
        intent = new Intent();
        intent.putExtra(RESULT_NATIVE_PLACE, places[vPicker.getValue()]);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
