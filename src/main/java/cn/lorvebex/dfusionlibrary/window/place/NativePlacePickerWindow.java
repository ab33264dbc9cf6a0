/*
 * Reuses the parent picker's whole flow, changing only its title, its options from CityDB and its
 * result extra name.
 */
package cn.lorvebex.dfusionlibrary.window.place;

import android.app.Activity;
import android.content.Intent;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;

import java.util.List;

/**
 * 籍贯选择窗口（city.db 的省级地区），回传 RESULT_NATIVE_PLACE
 */
public class NativePlacePickerWindow extends NationalityPickerWindow {
    public static final String RESULT_NATIVE_PLACE = "RESULT_NATIVE_PLACE";

    public static void show(Activity activity, int requestCode) {
        // Starts this class, so its overrides apply and the caller reads RESULT_NATIVE_PLACE.
        activity.startActivityForResult(new Intent(activity, NativePlacePickerWindow.class), requestCode);
    }

    @Override
    protected int getTitleId() {
        return R.string.lib_native_place_title;
    }

    @Override
    protected List<String> getValues() {
        return CityDB.getInstance(this, getPackageName().trim()).getNativePlace();
    }

    @Override
    protected String getResultName() {
        return RESULT_NATIVE_PLACE;
    }
}
