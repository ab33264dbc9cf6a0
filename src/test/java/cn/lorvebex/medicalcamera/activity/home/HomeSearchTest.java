package cn.lorvebex.medicalcamera.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;
import cn.lorvebex.medicalcamera.activity.history.HistoryTest;

/** 任务 8：首页搜索框输入编号，从服务器取回患者并加一次新检查；查不到时编号留在表单里 */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    static void search(HomeActivity home, String id) {
        EditText box = home.findViewById(R.id.navigation_search);
        box.setText(id);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("", box.getText().toString());
    }

    static String input(HomeActivity home, int id) {
        return ((InputView) home.findViewById(id)).getInputText();
    }

    @Test
    public void foundPatientGetsNewCheck() {
        HomeActivity home = HomePhotoTest.startHome();
        // 服务器上先有一条两次检查的记录（像同步服务那样上传）
        Patient patient = new Patient();
        patient.setHospitalId("20210002");
        patient.setName("李小明");
        patient.setHeight(0, "118");
        patient.setCheckDate(0, "2020-05-06");
        patient.addSection02();
        patient.setHeight(1, "121");
        patient.setCheckDate(1, "2021-05-06");
        HistoryTest.upload(patient);

        search(home, "20210002");
        TestSupport.await(() -> "李小明".equals(input(home, R.id.home_information_input_name)));
        assertEquals("20210002", input(home, R.id.home_information_input_id));
        // 表单编辑新的一次检查：今天，身高为空
        assertEquals(DateTimeTool.parseDateString(new Date()), ((InputButtonView)
                home.findViewById(R.id.home_information_inputButton_check_date)).getInputText());
        assertNull(input(home, R.id.home_information_input_height));
        assertEquals(home.getString(R.string.common_action_update), ((Button) home.findViewById(R.id.home_button_save)).getText().toString());

        ((InputView) home.findViewById(R.id.home_information_input_height)).setInputText("125");
        home.findViewById(R.id.home_button_save).performClick();
        TestSupport.await(() -> PatientModelDB.getPatientList(home).size() == 1);
        Patient saved = PatientModelDB.getPatientList(home).get(0);
        assertEquals(patient.getUuid(), saved.getUuid());
        assertNotNull(saved.getOid());
        assertEquals(3, saved.getSection02().size());
        assertEquals("118", saved.getHeight(0));
        assertEquals("2020-05-06", saved.getCheckDate(0));
        assertEquals("121", saved.getHeight(1));
        assertEquals("2021-05-06", saved.getCheckDate(1));
        assertEquals("125", saved.getHeight(2));
    }

    @Test
    public void notFoundKeepsTypedId() {
        HomeActivity home = HomePhotoTest.startHome();
        // 7 位是住院号，8 位是院内编号
        search(home, "1234567");
        TestSupport.await(() -> "1234567".equals(input(home, R.id.home_information_input_hospital_number)));
        assertEquals("无记录", ShadowToast.getTextOfLatestToast());
        assertNull(input(home, R.id.home_information_input_id));
        search(home, "87654321");
        TestSupport.await(() -> "87654321".equals(input(home, R.id.home_information_input_id)));
        assertNull(input(home, R.id.home_information_input_hospital_number));
    }
}
