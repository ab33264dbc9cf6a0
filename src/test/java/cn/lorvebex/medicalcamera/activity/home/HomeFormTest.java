/*
 * Robolectric tests that fill the home form through its real widgets, save it to the local
 * database and reopen the saved record the way the history list does. Text goes in one character
 * at a time through type, or in one go through setText where a pasted value is meant. Selection
 * windows are driven by pick and answer, which build the started window from its intent and let a
 * lambda make the choices. They then press the window's confirm button and hand its result back to
 * the caller. The tests check the derived age and percentiles, the birthday taken from the card
 * number, and the rules that block a save. setUp logs in user 11, which later shows up as the
 * saved record's register user id.
 */
package cn.lorvebex.medicalcamera.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;

/** 任务 6：首页表单填写、年龄与百分位、身份证填生日、保存到本地数据库 */
@RunWith(RobolectricTestRunner.class)
public class HomeFormTest {

    /**
     * Expected diagnosis text for fillSaveAndReopen: the ticked diagnoses joined by commas, then
     * after a semicolon the special face items with the other text, then the notes. The ASCII
     * commas typed into the other field and into the notes come out as full-width commas. The two
     * diagnoses appear in the reverse of the order they were ticked in.
     */
    private static final String DIAGNOSIS = "生长激素缺乏症,特纳综合征;特殊面容-前额突出,眼距增宽,耳位低，鼻梁塌;见备注，复查";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.login(11);
    }

    private HomeActivity startHome(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static EditText edit(Activity a, int id) {
        // Form fields are compound views, and the typeable EditText is their inner
        // widget_input_text.
        return (EditText) a.findViewById(id).findViewById(R.id.widget_input_text);
    }

    /** 像键盘一样逐个字符输入 */
    private static void type(Activity a, int id, String text) {
        // Finds the field again for each character and appends it, so listeners that react to each
        // change see every intermediate value, unlike a single setText.
        for (char c : text.toCharArray()) edit(a, id).append(String.valueOf(c));
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        TextView t = v.findViewById(R.id.widget_input_button_text);
        // Input buttons show their value in widget_input_button_text and input fields in
        // widget_input_text. A view with neither must itself be a TextView, or the cast fails.
        if (t == null) t = v.findViewById(R.id.widget_input_text);
        return (t == null ? (TextView) v : t).getText().toString();
    }

    /** 点击 root 之下文字为 label 的单选/复选按钮（HomePhotoTest 也用） */
    static void tick(View root, String label) {
        View b = find(root, label);
        // The label is the failure message, so a missing button names itself.
        assertNotNull(label, b);
        b.performClick();
    }

    private static CompoundButton find(View root, String label) {
        // Searches the tree under root for a CompoundButton whose text equals label; the assertion
        // in tick shows a miss comes back as null.
        return (CompoundButton) TestSupport.find(root, v -> v instanceof CompoundButton && label.equals(((CompoundButton) v).getText().toString()));
    }

    /** 点击按钮打开选择窗口，在窗口里选好并点确定，再把它的结果交回首页 */
    private static <W extends Activity> W pick(Activity home, int buttonId, Consumer<W> choose) throws Exception {
        // The selection window opens from the action part of the input button, not from its text.
        home.findViewById(buttonId).findViewById(R.id.widget_input_button_action).performClick();
        return answer(home, choose);
    }

    /** from 刚打开的窗口：choose 选好后点确定，窗口关闭后把结果交回 from（SettingTest 也用） */
    @SuppressWarnings("unchecked")
    public static <W extends Activity> W answer(Activity from, Consumer<W> choose) throws Exception {
        // Takes the intent the caller last started for a result and builds the window class it
        // names with that same intent, so the window sees the caller's extras.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Class<W> type = (Class<W>) Class.forName(started.intent.getComponent().getClassName());
        W window = Robolectric.buildActivity(type, started.intent).setup().get();
        choose.accept(window);
        // Windows confirm with either tvBaseForward or window_ghd_top_ok; the first is tried
        // before the second.
        View ok = window.findViewById(R.id.tvBaseForward);
        (ok != null ? ok : window.findViewById(R.id.window_ghd_top_ok)).performClick();
        // Advances the main looper by 300 ms of virtual time so delayed work after the confirm
        // runs before the window is checked as finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(window.isFinishing());
        // The window's result code and data are delivered against the original intent, which lets
        // the caller match them to its request.
        shadowOf(from).receiveResult(started.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        return window;
    }

    private static void choose(Activity window, int pickerId, String value) {
        NumberPicker picker = window.findViewById(pickerId);
        // Selects by position among the displayed values; a value not in the list gives index -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
    }

    private static void save(Activity home) {
        home.findViewById(R.id.home_button_save).performClick();
        // Idling the main looper runs the posted save steps and any toast or dialog they raise.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fillSaveAndReopen() throws Exception {
        HomeActivity home = startHome(new Intent(app, HomeActivity.class));
        type(home, R.id.home_information_input_id, "H2021001");
        type(home, R.id.home_information_input_name, "张小红");
        tick(home.findViewById(R.id.home_information_group_gander), "女");
        // 一次贴入的 18 位身份证填出生日期
        edit(home, R.id.home_information_inputButton_card_id).setText("110105201503071235");
        // The birthday comes from the eight digits after the six-digit area code: 20150307 becomes
        // 2015-03-07.
        assertEquals("2015-03-07", text(home, R.id.home_information_inputButton_birthday));
        pick(home, R.id.home_information_inputButton_nation, w -> choose(w, R.id.window_value_picker_list, "回族"));
        pick(home, R.id.home_information_inputButton_native_place, w -> choose(w, R.id.window_value_picker_list, "上海"));
        // The special face choices include the other checkbox with its own typed text, and the
        // notes go in the multi-line field.
        pick(home, R.id.home_information_input_diagnose, w -> {
            tick(w.findViewById(R.id.window_ghd_checkbox_group), "特纳综合征");
            tick(w.findViewById(R.id.window_ghd_checkbox_group), "生长激素缺乏症");
            tick(w.findViewById(R.id.window_ghd_special_face), "眼距增宽");
            tick(w.findViewById(R.id.window_ghd_special_face), "前额突出");
            tick(w.findViewById(R.id.window_ghd_special_face_other_checkbox), "其他");
            type(w, R.id.window_ghd_special_face_other_input, "耳位低,鼻梁塌");
            ((EditText) w.findViewById(R.id.widget_multi_line_text)).setText("见备注,复查");
        });
        assertEquals(DIAGNOSIS, text(home, R.id.home_information_input_diagnose));
        tick(home.findViewById(R.id.home_information_input_diagnose_sure), "确诊");
        type(home, R.id.home_information_input_karyotype, "46,XX");
        // 填了其他研究即选中“其他”
        type(home, R.id.home_information_included_studies_other, "骨龄研究");
        type(home, R.id.home_information_input_height, "119.4");
        type(home, R.id.home_information_input_wight, "16.5");
        // Sets the check date to 2021-09-07 through the date window's year, month and day pickers.
        pick(home, R.id.home_information_inputButton_check_date, w -> {
            ((NumberPicker) w.findViewById(R.id.window_date_year)).setValue(2021);
            ((NumberPicker) w.findViewById(R.id.window_date_month)).setValue(9);
            ((NumberPicker) w.findViewById(R.id.window_date_day)).setValue(7);
        });
        // 检查日期改变后重算年龄和百分位（女 6岁6月：P50 身高 119.4，P3 体重 16.8）
        assertEquals("6岁6月", text(home, R.id.home_information_input_age));
        assertEquals("50%~75%", text(home, R.id.home_information_height_level));
        assertEquals("<3%", text(home, R.id.home_information_weight_level));
        // Changing only the gender recomputes the height level against the other sex's values. The
        // gender is set back to female before saving.
        tick(home.findViewById(R.id.home_information_group_gander), "男");
        assertEquals("25%~50%", text(home, R.id.home_information_height_level));
        tick(home.findViewById(R.id.home_information_group_gander), "女");
        // An apostrophe and double quotes must come back unchanged after the database round trip.
        type(home, R.id.home_information_input_remark, "O'Neil \"复诊\"");

        save(home);
        TestSupport.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save clears the form, so the id field is empty again.
        assertEquals("", text(home, R.id.home_information_input_id));

        List<Patient> rows = PatientModelDB.getPatientList(app);
        assertEquals(1, rows.size());
        Patient p = rows.get(0);
        assertEquals("H2021001", p.getHospitalId());
        assertEquals("110105201503071235", p.getCardId());
        assertEquals("张小红", p.getName());
        assertEquals("女", p.getGender());
        assertEquals("2015-03-07", p.getBirthday());
        assertEquals("回族", p.getNationality());
        assertEquals("上海", p.getNativePlace());
        assertEquals(DIAGNOSIS, p.getDiagnosis(app));
        assertEquals("确诊", p.getDiagnosisSure());
        assertEquals("46,XX", p.getKaryotype());
        // Typing only the other study text was enough to select the other option.
        assertEquals("其他", p.getIncludedStudies());
        assertEquals("骨龄研究", p.getIncludedStudiesOther());
        assertEquals("2021-09-07", p.getCheckDate(0));
        assertEquals("6岁6月", p.getAge(0));
        assertEquals("119.4", p.getHeight(0));
        assertEquals("50%~75%", p.getHeightPercent(0));
        assertEquals("16.5", p.getWeight(0));
        assertEquals("<3%", p.getWeightPercent(0));
        assertEquals("O'Neil \"复诊\"", p.getRemarks(0));
        // A newly saved record has salit state 0 and carries the logged-in user 11.
        assertEquals(0, p.getSalitState());
        assertEquals(Long.valueOf(11), p.getRegisterUserId());

        // 像历史列表那样打开这条记录：诊断原样显示，诊断窗口恢复各项选择
        Intent edit = new Intent(app, HomeActivity.class);
        // VALUE_KEY_IS_HOME set to false with the record in VALUE_KEY_MODEL matches the intent the
        // history list sends.
        edit.putExtra(HomeActivity.VALUE_KEY_IS_HOME, false);
        edit.putExtra(HomeActivity.VALUE_KEY_MODEL, p);
        HomeActivity again = startHome(edit);
        assertEquals(DIAGNOSIS, text(again, R.id.home_information_input_diagnose));
        assertEquals("<3%", text(again, R.id.home_information_weight_level));
        pick(again, R.id.home_information_input_diagnose, w -> {
            assertTrue(find(w.findViewById(R.id.window_ghd_checkbox_group), "特纳综合征").isChecked());
            assertTrue(find(w.findViewById(R.id.window_ghd_special_face), "眼距增宽").isChecked());
            assertTrue(find(w.findViewById(R.id.window_ghd_special_face_other_checkbox), "其他").isChecked());
            // The restored other text shows the stored full-width comma, not the ASCII one that
            // was typed.
            assertEquals("耳位低，鼻梁塌", text(w, R.id.window_ghd_special_face_other_input));
            assertEquals("见备注，复查", ((EditText) w.findViewById(R.id.widget_multi_line_text)).getText().toString());
        });
        // Confirming the restored window unchanged gives the same text, so restoring and
        // rebuilding agree.
        assertEquals(DIAGNOSIS, text(again, R.id.home_information_input_diagnose));
    }

    @Test
    public void recordNeedsOneIdAndValidCard() {
        HomeActivity home = startHome(new Intent(app, HomeActivity.class));
        // 空白编号、只勾“无住院号”都不算
        type(home, R.id.home_information_input_id, "   ");
        ((CompoundButton) home.findViewById(R.id.home_information_input_hospital_number_null)).setChecked(true);
        save(home);
        assertEquals("编号、住院号、身份证号至少填写一项", ShadowToast.getTextOfLatestToast());
        // 校验码错误的身份证：提示原因，不保存
        type(home, R.id.home_information_inputButton_card_id, "110105201503071236");
        save(home);
        assertEquals("身份证无效，不是合法的身份证号码。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The invalid card blocked the save, so nothing was written.
        assertEquals(0, PatientModelDB.getPatientList(app).size());
        // 只有一个有效身份证即可保存；勾选的“无住院号”存为标记
        edit(home, R.id.home_information_inputButton_card_id).setText("110105201503071235");
        save(home);
        TestSupport.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        Patient p = PatientModelDB.getPatientList(app).get(0);
        assertEquals("110105201503071235", p.getCardId());
        // The ticked no-hospital-number box stores its label as the hospital number.
        assertEquals("无住院号", p.getHospitalNumber());
    }
}
