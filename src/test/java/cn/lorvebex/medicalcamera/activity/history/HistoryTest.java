/*
 * Robolectric tests of the history screen, opened from the home screen's history button. They
 * cover the server list's totals, paging, numbering and filters, and server deletion of a single
 * check or a whole record. They also cover the local list's divider, its upload lock, its edit
 * lock and local deletion. Server data is put in place by upload through HttpUtil.synchrodata,
 * while local data is written straight through PatientModelDB. Each test logs in with its own user
 * number and then calls open, which sets the history and list fields every helper reads, so open
 * must run before any of them.
 */
package cn.lorvebex.medicalcamera.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.service.SyncTest;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;
import cn.lorvebex.medicalcamera.util.HttpUtil;

/** 任务 11：历史记录的统计、服务器列表（筛选、分页、编号）、本机列表、点开编辑（锁定）、长按删除的各分支 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Application context from Robolectric, used for intents and for the local database calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; null until it runs.
     */
    private HistoryActivity history;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** 编号 id、检查身高 heights 的记录（检查日期都是今天） */
    private static Patient patient(String id, String gender, String... heights) {
        Patient patient = new Patient();
        patient.setHospitalId(id);
        patient.setName("患者" + id);
        patient.setGender(gender);
        // The first height goes into the check a new Patient already has, and each later height
        // first appends a check with addSection02. So heights "111","112" give checks 0 and 1, and
        // no heights leave the height unset.
        for (int i = 0; i < heights.length; i++) {
            if (i > 0) patient.addSection02();
            patient.setHeight(i, heights[i]);
        }
        return patient;
    }

    /** 用 App 的同步接口把记录放到替身服务器上（HomeSearchTest 也用） */
    public static void upload(Patient patient) {
        // A one-element array lets the anonymous callback set a flag that this method can poll,
        // which a plain local boolean would not allow.
        boolean[] done = {false};
        HttpUtil.synchrodata(RuntimeEnvironment.getApplication(), patient, new HttpUtil.CallBackSynchrodataData() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail() {
                throw new AssertionError("upload failed");
            }
        });
        // Blocks until onSuccess has run, so the record is on the server before the caller opens
        // the list.
        TestSupport.await(() -> done[0]);
    }

    /** 从首页的历史按钮打开 */
    private void open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        home.findViewById(R.id.navigation_history).performClick();
        // The history activity is built from the exact intent the home screen started, so it
        // receives whatever extras home put in it.
        history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = history.findViewById(R.id.history_list);
    }

    private void awaitRows(int count) {
        // Waits for exactly count rows. Rows are per check, not per record, so a record with two
        // checks counts twice.
        TestSupport.await(() -> list.getAdapter().getCount() == count);
    }

    private String text(int row, int id) {
        // Builds a fresh row view with no recycled view and reads the TextView with the given id
        // from it.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private String statistical(int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }

    private void longPress(int row) {
        // Calls the long-click listener directly with a null view; position and id are both the
        // row index.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the dialog is the delete prompt before pressing its positive button.
        assertEquals(history.getString(R.string.common_tip_delete), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void totalsPagingNumbersAndFilters() {
        // Uploads H01 to H10 with one check each, of height "1" plus i (H03 gets "13", H10 gets
        // "110"), women for even i and men for odd i. H11 is then a woman with two checks, giving
        // 11 records and 12 checks.
        TestSupport.login(9201);
        for (int i = 1; i <= 11; i++) {
            upload(i == 11 ? patient("H11", "女", "111", "112") : patient(String.format("H%02d", i), i % 2 == 0 ? "女" : "男", "1" + i));
        }
        open();
        // 统计：11 条记录、12 次检查；第一页 10 条（新的在前），从总数往下编号，同一记录的检查共用编号
        awaitRows(11);
        TestSupport.await(() -> statistical(R.id.history_statistical_info).equals("11"));
        assertEquals("12", statistical(R.id.history_statistical_check));
        assertEquals("11.患者H11", text(0, R.id.list_item_history_header_name));
        // Row 1 is H11's second check, whose height is "112".
        assertEquals("：112", text(1, R.id.list_item_history_detail_height));
        assertEquals("2.患者H02", text(10, R.id.list_item_history_header_name));
        // 加载更多：第二页接着编号；空页不改变列表
        BGARefreshLayout refresh = history.findViewById(R.id.history_refresh);
        // The second page holds only H01, appended as row 11 and numbered 1.
        refresh.beginLoadingMore();
        awaitRows(12);
        assertEquals("1.患者H01", text(11, R.id.list_item_history_header_name));
        refresh.beginLoadingMore();
        // A third page is empty; once its loading dialog has closed the row count is still 12.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, list.getAdapter().getCount());

        // 按院内编号搜索
        EditText number = history.findViewById(R.id.history_input_query_number).findViewById(R.id.widget_input_text);
        number.setText("H05");
        // A search restarts numbering, so the single match is numbered 1.
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitRows(1);
        assertEquals("1.患者H05", text(0, R.id.list_item_history_header_name));
        // 清空条件后按性别筛选
        history.findViewById(R.id.navigation_clear).performClick();
        awaitRows(11);
        // The women are H02, H04, H06, H08, H10 and H11: six records with seven checks, numbered 6
        // at H11 down to 1 at H02.
        TestSupport.findText(history.findViewById(R.id.history_query_gender), "女").performClick();
        awaitRows(7);
        assertEquals("6.患者H11", text(0, R.id.list_item_history_header_name));
        assertEquals("1.患者H02", text(6, R.id.list_item_history_header_name));
    }

    @Test
    public void deleteCheckOrRecordOnServer() throws Exception {
        TestSupport.login(9202);
        // TWO is uploaded first with heights 100 and 111, then ONE with 120. ONE is row 0, and TWO
        // fills rows 1 and 2, numbered 1.
        upload(patient("TWO", "男", "100", "111"));
        upload(patient("ONE", "男", "120"));
        open();
        awaitRows(3);
        assertEquals("1.患者TWO", text(1, R.id.list_item_history_header_name));
        // 删除有两次检查的记录的第二次检查：服务器上只留第一次
        longPress(2);
        confirm();
        awaitRows(2);
        // The server copy keeps one section02 entry, and its cgdp2_3 field holds the remaining
        // height 100.
        JsonArray checks = SyncTest.serverRecord(9202, "TWO").getAsJsonArray("section02");
        assertEquals(1, checks.size());
        assertEquals("100", checks.get(0).getAsJsonObject().get("cgdp2_3").getAsString());
        // 只有一次检查的记录整条删除
        longPress(0);
        confirm();
        awaitRows(1);
        assertNull(SyncTest.serverRecord(9202, "ONE"));
        // The totals now count TWO's remaining check only: one record, one check.
        TestSupport.await(() -> statistical(R.id.history_statistical_info).equals("1"));
        assertEquals("1", statistical(R.id.history_statistical_check));
    }

    @Test
    public void localListEditLocksAndDeletes() {
        TestSupport.login(9203);
        // L1 has two checks and L2 one; L3 is saved with salit state 1, which the list treats as
        // uploading.
        PatientModelDB.savePatient(app, patient("L1", "男", "100", "111"));
        PatientModelDB.savePatient(app, patient("L2", "女", "120"));
        Patient uploading = patient("L3", "女", "130");
        uploading.setSalitState(1);
        PatientModelDB.savePatient(app, uploading);
        open();
        // Switches the segmented control to the local list.
        TestSupport.findText(history.findViewById(R.id.history_segmented), "本机").performClick();
        // The rows are L1's two checks, then L2, then L3, numbered 3, 2 and 1.
        awaitRows(4);
        assertEquals("3.患者L1", text(0, R.id.list_item_history_header_name));
        // 首行（不是最后一次检查）没有分隔线；这一行换给 L2 用时分隔线又显示
        View reused = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, reused.findViewById(R.id.list_item_history_detail_line).getVisibility());
        // Row 0's view is passed back as the recycled view for row 2, so the adapter must show
        // again the divider it hid for L1's first check.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, reused, list).findViewById(R.id.list_item_history_detail_line).getVisibility());
        assertEquals("1.患者L3", text(3, R.id.list_item_history_header_name));

        // 正在上传的记录不能打开也不能删除
        list.performItemClick(null, 3, 3);
        assertEquals(history.getString(R.string.common_tip_uploading), latestMessage());
        longPress(3);
        assertEquals(history.getString(R.string.common_tip_uploading), latestMessage());
        // Neither the click nor the long press on the uploading row may start another activity.
        assertNull(shadowOf(history).getNextStartedActivity());

        // 点开 L2 在首页编辑：打开期间锁定，返回后解锁
        list.performItemClick(null, 2, 2);
        Intent edit = shadowOf(history).getNextStartedActivity();
        // The default is true, so this passes only if the history screen put false in explicitly.
        assertEquals(false, edit.getBooleanExtra(HomeActivity.VALUE_KEY_IS_HOME, true));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, edit).setup().get();
        // L2's state is 2 while the edit screen is open; pressing back must return it to 0.
        TestSupport.await(() -> state("L2") == 2);
        home.findViewById(R.id.navigation_back).performClick();
        TestSupport.await(() -> home.isFinishing());
        assertEquals(0, state("L2"));

        // 本机删除：先删 L1 的第二次检查，再删只有一次检查的 L2
        longPress(1);
        confirm();
        // With L1's second check gone, L1's remaining row shows height 100.
        awaitRows(3);
        assertEquals("：100", text(0, R.id.list_item_history_detail_height));
        // Row 1 is now L2, whose only check takes the whole record with it. This leaves L1,
        // renumbered 2, and L3.
        longPress(1);
        confirm();
        awaitRows(2);
        assertEquals(-1, state("L2"));
        assertEquals("2.患者L1", text(0, R.id.list_item_history_header_name));
    }

    private static int state(String id) {
        Patient item = SyncTest.local(id);
        // Returns -1 when the local database no longer holds the record, otherwise its salit
        // state.
        return item == null ? -1 : item.getSalitState();
    }
}
