/*
 * Robolectric tests for the library's pick-and-return screens: address entry with its region
 * picker, the time picker, the text input window and the item list dialog. Each activity screen is
 * opened from a caller through its static show method. follow() takes the intent that was started,
 * checks its target class and builds that activity. Results are then handed back with
 * receiveResult, because separately built activities do not pass them on their own. Bottom windows
 * finish after a 200 ms exit animation, so closed() advances the main looper before their result
 * is read.
 */
package cn.lorvebex.dfusionlibrary.window;

import static cn.lorvebex.medicalcamera.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.AddressActivity;
import cn.lorvebex.dfusionlibrary.dialog.ItemDialog;
import cn.lorvebex.dfusionlibrary.window.input.InputWindow;
import cn.lorvebex.dfusionlibrary.window.place.AdressPickerWindow;
import cn.lorvebex.dfusionlibrary.window.place.CityModel;
import cn.lorvebex.dfusionlibrary.window.time.TimePickerWindow;

/** 任务 15–17：地址、时间、输入窗口与列表对话框把选择回传给调用者 */
@RunWith(RobolectricTestRunner.class)
public class LibraryWindowsTest {

    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 跟随 caller 打开的下一个界面 */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // Fails early if the launcher opened a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 底部窗口关闭（退出动画 200 ms）后的结果 */
    private static ShadowActivity closed(Activity window) {
        // 300 ms is more than the 200 ms exit animation, so the window has finished by the time it
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(window.isFinishing());
        return shadowOf(window);
    }

    private static void tap(Activity activity, String text) {
        // Searches only inside the list container, so a tab or title with the same text is not
        // matched.
        TextView view = findText(activity.findViewById(R.id.content_citys), text);
        // The text is the failure message, so a missing entry is named in the test output.
        assertNotNull(text, view);
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addressWithRegionPicker() {
        Activity caller = caller();
        AddressActivity.show(caller, "收货地址", 5);
        AddressActivity address = follow(caller, AddressActivity.class);
        assertEquals("收货地址", text(address, R.id.navigation_title));
        // Committing before a region is chosen shows a toast instead of finishing.
        address.findViewById(R.id.navigation_commit).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());

        address.findViewById(R.id.address_layout).performClick();
        AdressPickerWindow picker = follow(address, AdressPickerWindow.class);
        // The hot-province shortcut jumps straight into that province's city list.
        picker.findViewById(R.id.content_hot_hebei).performClick();
        // 列出省份的城市：提示选择城市，不再显示热门省份
        assertEquals("选择城市", text(picker, R.id.content_tip));
        assertEquals(View.GONE, picker.findViewById(R.id.content_hot_buttons).getVisibility());
        assertEquals("河北省", text(picker, R.id.window_detail_level1_title));
        assertEquals("请选择城市", text(picker, R.id.window_detail_level2_title));
        tap(picker, "石家庄市");
        // Tapping a city and then a district closes the picker with RESULT_OK.
        tap(picker, "长安区");
        ShadowActivity result = closed(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // 取消的选择不改变界面；选好的地区逐级显示
        shadowOf(address).receiveResult(shadowOf(address).peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, address.findViewById(R.id.address_tip).getVisibility());
        shadowOf(address).receiveResult(new Intent(address, AdressPickerWindow.class), Activity.RESULT_OK, result.getResultIntent());
        assertEquals(View.GONE, address.findViewById(R.id.address_tip).getVisibility());
        assertEquals("石家庄市", text(address, R.id.address_detail_text2));
        // Only three levels were chosen, so the fourth text stays hidden.
        assertEquals(View.GONE, address.findViewById(R.id.address_detail_text4).getVisibility());

        address.findViewById(R.id.navigation_commit).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.address_input)).setText("中山路5号");
        address.findViewById(R.id.navigation_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // The result joins province, city, district and the typed detail with no separators.
        assertEquals("河北省石家庄市长安区中山路5号",
                shadowOf(address).getResultIntent().getStringExtra(AddressActivity.RESULT_PLACE));

        // 再选一个没有下级的省：只显示这一级
        address.findViewById(R.id.address_layout).performClick();
        AdressPickerWindow again = follow(address, AdressPickerWindow.class);
        // A single tap on a province with no lower levels closes the picker, so only level 1 is
        // filled.
        tap(again, "山西省");
        shadowOf(address).receiveResult(new Intent(address, AdressPickerWindow.class), Activity.RESULT_OK, closed(again).getResultIntent());
        assertEquals("山西省", text(address, R.id.address_detail_text1));
        assertEquals(View.GONE, address.findViewById(R.id.address_detail_text2).getVisibility());
    }

    /** 直辖市：唯一的“市辖区”改名为市名并自动选中；点回上一级重选时不重复 */
    @Test
    @SuppressWarnings("unchecked")
    public void pickerMunicipalityAndTabs() {
        Activity caller = caller();
        AdressPickerWindow.show(caller);
        AdressPickerWindow picker = follow(caller, AdressPickerWindow.class);
        picker.findViewById(R.id.content_hot_beijing).performClick();
        // For a municipality, level 2 is filled in automatically with the city name and the
        // district list shows at once.
        assertEquals("北京市", text(picker, R.id.window_detail_level2_title));
        assertEquals("请选择县", text(picker, R.id.window_detail_level3_title));
        assertEquals(View.GONE, picker.findViewById(R.id.window_detail_level4).getVisibility());
        assertNotNull(findText(picker.findViewById(R.id.content_citys), "东城区"));

        // 点第一级：回到省份列表，当前省份打勾
        picker.findViewById(R.id.window_detail_level1_title).performClick();
        TextView beijing = findText(picker.findViewById(R.id.content_citys), "北京市");
        ViewGroup row = (ViewGroup) beijing.getParent();
        // The check mark is the last child of the selected row.
        assertEquals("√", ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        // 点第二级再选市，然后选区
        picker.findViewById(R.id.window_detail_level2_title).performClick();
        assertEquals("选择城市", text(picker, R.id.content_tip));
        assertEquals(View.GONE, picker.findViewById(R.id.content_hot_buttons).getVisibility());
        tap(picker, "北京市");
        tap(picker, "海淀区");
        ShadowActivity result = closed(picker);
        List<CityModel> list = (List<CityModel>) result.getResultIntent()
                .getSerializableExtra(AdressPickerWindow.RESULT_PLACE_LIST);
        List<String> names = new ArrayList<>();
        for (CityModel model : list) names.add(model.getName() + model.getCode());
        // Exactly three entries come back, with no repeated city level after re-picking. Each
        // level's code extends its parent's code by two digits: 11, 1101, 110108.
        assertEquals("[北京市11, 北京市1101, 海淀区110108]", names.toString());
    }

    @Test
    public void timePickerReturnsTime() {
        Activity caller = caller();
        TimePickerWindow.show(caller, "08:05", 3);
        TimePickerWindow window = follow(caller, TimePickerWindow.class);
        NumberPicker hour = window.findViewById(R.id.view_time_hour);
        NumberPicker minute = window.findViewById(R.id.view_time_minute);
        // 初值在另一个线程里转回主线程设置
        long end = System.currentTimeMillis() + 5000;
        while (hour.getValue() != 8 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, hour.getValue());
        assertEquals(5, minute.getValue());
        hour.setValue(21);
        // NumberPicker.setValue does not notify its listener, so the listener is called here to
        // let the window see the new hour.
        shadowOf(hour).getOnValueChangeListener().onValueChange(hour, 8, 21);
        window.findViewById(R.id.tvBaseForward).performClick();
        // The minute is left at its initial 05.
        assertEquals("21:05", closed(window).getResultIntent().getStringExtra(TimePickerWindow.RESULT_INTENT_TIME));

        TimePickerWindow.show(caller, "10:00", 3);
        TimePickerWindow cancelled = follow(caller, TimePickerWindow.class);
        cancelled.findViewById(R.id.tvBaseReturn).performClick();
        // The return button finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, closed(cancelled).getResultCode());
    }

    @Test
    public void itemDialogReturnsTappedItem() {
        Activity caller = caller();
        final String[] picked = new String[1];
        // The listener receives the position and the item text. The padded title is expected to
        // show trimmed.
        ItemDialog.showDialog(caller, " 性别 ", new String[]{"男", "女"}, (position, name) -> picked[0] = position + name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("性别", ((TextView) dialog.findViewById(R.id.tvItemDialogTitle)).getText().toString());
        ListView list = dialog.findViewById(R.id.lvItemDialog);
        // Builds the list's child views so the item click below has something to hit.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        assertEquals("1女", picked[0]);
        // The dialog dismisses itself after a pick.
        assertFalse(dialog.isShowing());

        // The overload without a title hides the title view. Passing a null listener still lets a
        // tap dismiss the dialog.
        ItemDialog.showDialog(caller, new String[]{"拍照"}, null);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tvItemDialogTitle).getVisibility());
        shadowOf((ListView) dialog.findViewById(R.id.lvItemDialog)).performItemClick(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputWindowReturnsText() {
        Activity caller = caller();
        InputWindow.show(caller, "昵称", 6, "小明", 4);
        InputWindow window = follow(caller, InputWindow.class);
        EditText edit = window.findViewById(R.id.etEditTextInfo);
        assertEquals("小明", edit.getText().toString());
        // The 6 passed to show is the character limit shown in this hint.
        assertEquals("限6个字", text(window, R.id.tvEditTextInfoRemind));
        // 没有改动（只加了空格）时不关闭
        edit.setText(" 小明 ");
        window.findViewById(R.id.tvBaseForward).performClick();
        // Surrounding spaces alone count as no change, so the window stays open.
        assertEquals("内容没有改变哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(window.isFinishing());
        // 清除按钮、字数限制
        window.findViewById(R.id.ivEditTextInfoClear).performClick();
        // Clearing empties the field, and the clear button then hides itself.
        assertEquals(View.GONE, window.findViewById(R.id.ivEditTextInfoClear).getVisibility());
        edit.setText("一二三四五六七八");
        // Input beyond the 6-character limit is cut off.
        assertEquals("一二三四五六", edit.getText().toString());
        window.findViewById(R.id.tvBaseForward).performClick();
        assertEquals("一二三四五六", closed(window).getResultIntent().getStringExtra(InputWindow.RESULT_VALUE));
    }
}
