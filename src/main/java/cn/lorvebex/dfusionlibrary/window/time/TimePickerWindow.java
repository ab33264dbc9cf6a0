/*
 * Runs as a bottom-window activity where the user picks an hour and minute, and returns the choice
 * to the caller as a zero-padded "HH:mm" string. show() turns an optional time string into
 * separate hour and minute string extras and starts this activity for a result; when no time
 * string is given, it uses the current clock time. initData reads those extras back and passes
 * them to the picker view. setResult later reads the view's hour and minute values to build the
 * reply under RESULT_INTENT_TIME.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvebex.dfusionlibrary.window.base.BaseViewBottomWindow;
import cn.lorvebex.dfusionlibrary.window.base.model.Entry;

import java.util.Calendar;
import java.util.List;

public class TimePickerWindow extends BaseViewBottomWindow<List<Entry<Integer, String>>, TimePickerView> {
	private static final String TAG = "TimePickerWindow";
	public static final String RESULT_INTENT_TIME = "RESULT_INTENT_TIME";
	private static final String INTENT_SELECTED_TIME_HOUR = "INTENT_SELECTED_TIME_HOUR";
	private static final String INTENT_SELECTED_TIME_MINTUE = "INTENT_SELECTED_TIME_MINTUE";

	/**
	 * 起始页面
	 *
	 * @param activity 起始
	 */
	public static void show(Activity activity, String time, int requestCode) {
		Intent intent = new Intent(activity, TimePickerWindow.class);
		// The defaults are the device's current 24-hour clock time, used only when no time string
		// is passed in.
		Calendar calendar = Calendar.getInstance();
		String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
		String minute = calendar.get(Calendar.MINUTE) + "";

		if (time != null && time.trim().length() > 0) {
			String[] times = time.trim().split(":");
			for (int i = 0; i < times.length; i++) {
				// One leading zero is dropped from each part, so "09:05" becomes hour "9" and
				// minute "5", and "00" becomes "0".
				if (times[i].startsWith("0")) {
					times[i] = times[i].substring(1);
				}
			}
			// Only the first two colon-separated parts are used, so a seconds part would be
			// ignored.
			hour = times[0];
			minute = times[1];
		}

		intent.putExtra(INTENT_SELECTED_TIME_HOUR, hour);
		intent.putExtra(INTENT_SELECTED_TIME_MINTUE, minute);
		activity.startActivityForResult(intent, requestCode);
	}

	private String hour;
	private String minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void initData() {
		super.initData();
		// This stores into the inherited intent field; both extras arrive as strings from show().
		intent = getIntent();
		hour = intent.getStringExtra(INTENT_SELECTED_TIME_HOUR);
		minute = intent.getStringExtra(INTENT_SELECTED_TIME_MINTUE);

		// containerView.init is reached through runThread and then runUiThread, and both hour and
		// minute are assigned above before either runs.
		runThread("TimePickerWindowinitData", new Runnable() {
			@Override
			public void run() {
				runUiThread(new Runnable() {
					@Override
					public void run() {
						containerView.init(hour, minute);
					}
				});
			}
		});
	}

	@Override
	protected void setResult() {
		intent = new Intent();
		// Each value below 10 gets a leading zero: hour 7 and minute 5 give "07:05", and hour 13
		// and minute 30 give "13:30".
		String time = (containerView.hour > 9 ? "" : "0") + containerView.hour + ":" + (containerView.minute > 9 ? "" : "0") + containerView.minute;
		intent.putExtra(RESULT_INTENT_TIME, time);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected TimePickerView createView() {
		return new TimePickerView(context, getResources());
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public String getTitleName() {
		return "选择时间";
	}

	@Override
	public String getForwardName() {
		return null;
	}

	@Override
	public String getReturnName() {
		return null;
	}
}
