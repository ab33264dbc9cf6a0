package cn.lorvebex.medicalcamera.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;
import cn.lorvebex.medicalcamera.util.ConstantUtil;

/** 患者模型：诊断文字与选项的往返，本地数据库的存取 */
@RunWith(RobolectricTestRunner.class)
public class PatientTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        ConstantUtil.user = RegisterUser.toBean("{\"oid\":11,\"userName\":\"张医生\",\"userOrganizationId\":1}");
    }

    private String roundTrip(Patient p, String diagnosis) {
        p.setDiagnosis(app, diagnosis);
        return p.getDiagnosis(app);
    }

    @Test
    public void diagnosisTextRoundTrip() {
        Patient p = new Patient();
        // 主诊断、含第六项的特殊面容、其他面容文字、自由文字
        String full = "特发性矮小症,家族性矮小症;特殊面容-娃娃脸,小下颌,眼距增宽,耳位低;另见影像";
        assertEquals(full, roundTrip(p, full));
        assertEquals("眼距增宽", p.getSection01Value("cgdp1_9_2_6"));
        assertEquals("其他", p.getSection01Value("cgdp1_9_2_7"));
        // 只有其他面容文字
        assertEquals("特殊面容-耳位低", roundTrip(p, "特殊面容-耳位低"));
        // 重新设置时旧的选项被清掉；已匹配段里的未知项丢弃，未匹配段成为自由文字
        assertEquals("小于胎龄儿;待查", roundTrip(p, "小于胎龄儿,未知病;待查"));
        assertEquals("", roundTrip(p, null));
    }

    @Test
    public void storedAndReadBack() {
        Patient p = new Patient();
        p.setName("O'Brien");
        p.setRemarks(0, "it's \"ok\"; -- 'x'");
        p.setDiagnosis(app, "特纳综合征;特殊面容-鞍鼻");
        Picture front = new Picture("/sdcard/DCIM/front.jpg");
        front.setRemark("清晰");
        p.setFaceFront(0, front);
        p.setPictures(Collections.singletonList(new Picture("/sdcard/DCIM/other.jpg")));
        p.setRegisterDevice(ConstantUtil.device(app));
        PatientModelDB.savePatient(app, p);
        int id = p.getSqlitId();
        assertEquals(true, id > 0);

        // 同一对象再次保存是更新，不新增
        p.addSection02();
        p.setHeight(1, "120.5");
        PatientModelDB.savePatient(app, p);
        List<Patient> rows = PatientModelDB.getPatientList(app);
        assertEquals(1, rows.size());
        Patient r = rows.get(0);
        assertEquals(id, r.getSqlitId());
        assertEquals(p.getUuid(), r.getUuid());
        assertEquals("O'Brien", r.getName());
        assertEquals("it's \"ok\"; -- 'x'", r.getRemarks(0));
        assertEquals("特纳综合征;特殊面容-鞍鼻", r.getDiagnosis(app));
        assertEquals("/sdcard/DCIM/front.jpg", r.getFaceFront(0).getPath());
        assertEquals("清晰", r.getFaceFront(0).getRemark());
        assertEquals("/sdcard/DCIM/other.jpg", r.getPictures().get(0).getPath());
        assertEquals("120.5", r.getHeight(1));
        assertEquals(p.getGmtCreate(), r.getGmtCreate());
        assertEquals(Long.valueOf(11), r.getRegisterUserId());
        assertEquals(p.getRegisterDevice().get("app_version"), r.getRegisterDevice().get("app_version"));

        // 锁定与解锁改的是状态
        PatientModelDB.lock(app, id);
        assertEquals(2, PatientModelDB.getPatientList(app).get(0).getSalitState());
        PatientModelDB.unlock(app);
        assertEquals(0, PatientModelDB.getPatientList(app).get(0).getSalitState());
    }
}
