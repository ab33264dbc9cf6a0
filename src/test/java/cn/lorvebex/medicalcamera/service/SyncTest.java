package cn.lorvebex.medicalcamera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.activity.home.HomePhotoTest;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;

/** 任务 10：首页打开时同步服务先上传照片、再上传记录，成功后删除本地记录；选择同步哪一行的规则 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** 替身服务器上按编号查到的记录，没有时为 null（HistoryTest 也用） */
    public static JsonObject serverRecord(long userId, String id) throws Exception {
        JsonArray list = JsonParser.parseString(new String(get(TestSupport.STUBS.getServerUrl()
                        + "childrenGrowDevelopPhysiognomies/search/searchIdentity?userId=" + userId + "&identity="
                        + URLEncoder.encode(id, "UTF-8")), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("_embedded").getAsJsonArray("childrenGrowDevelopPhysiognomies");
        return list.size() == 0 ? null : list.get(0).getAsJsonObject();
    }

    public static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** 本地数据库里编号为 id 的记录，没有时为 null（HistoryTest 也用） */
    public static Patient local(String id) {
        for (Patient item : PatientModelDB.getPatientList(RuntimeEnvironment.getApplication())) {
            if (item.getHospitalId().equals(id)) return item;
        }
        return null;
    }

    @Test
    public void homeSavesThenSyncUploadsPhotoAndRecord() throws Exception {
        TestSupport.login(9101);
        File photo = new File(app.getFilesDir(), "front.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        Files.write(photo.toPath(), bytes);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((EditText) home.findViewById(R.id.home_information_input_id).findViewById(R.id.widget_input_text)).setText("SYNC-1");
        // 点正面照的空位：拍照返回本地文件
        HomePhotoTest.givePhoto(home, 0, photo.getPath());
        home.findViewById(R.id.home_button_save).performClick();
        TestSupport.await(() -> home.getString(R.string.common_tip_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(photo.getPath(), local("SYNC-1").getFaceFront(0).getPath());

        // 首页启动的同步服务：按宿主的方式用同一个 intent 创建
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(SynchrodataService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SynchrodataService.class, started).create().startCommand(0, 1);
        TestSupport.await(() -> PatientModelDB.getPatientList(app).isEmpty());
        JsonObject record = serverRecord(9101, "SYNC-1");
        assertNotNull(record);
        String url = record.getAsJsonArray("section02").get(0).getAsJsonObject()
                .getAsJsonArray("cgdp2_6_1").get(0).getAsJsonObject().get("pic_1").getAsString();
        assertTrue(url, url.startsWith(TestSupport.STUBS.getServerUrl() + "files/"));
        assertArrayEquals(bytes, get(url));
    }

    /** 先同步已标记（1）的行，再同步未标记（0）的行；锁定（2）的行不同步，直到首页打开时解锁 */
    @Test
    public void syncPicksMarkedRowsAndSkipsLockedOnes() throws Exception {
        TestSupport.login(9102);
        String[] ids = {"LOCKED", "WAITING", "MARKED"};
        for (int i = 0; i < ids.length; i++) {
            Patient patient = new Patient();
            patient.setHospitalId(ids[i]);
            patient.setSalitState(new int[]{2, 0, 1}[i]);
            PatientModelDB.savePatient(app, patient);
        }
        Robolectric.buildService(SynchrodataService.class).create();
        TestSupport.await(() -> local("MARKED") == null);
        assertNotNull(serverRecord(9102, "MARKED"));
        assertEquals(null, serverRecord(9102, "WAITING"));
        // 下一轮（5 秒后）同步未标记的行；锁定的行一直留在本地
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            TestSupport.await(() -> local("WAITING") == null);
        }
        assertNotNull(serverRecord(9102, "WAITING"));
        assertEquals(2, local("LOCKED").getSalitState());
        assertEquals(null, serverRecord(9102, "LOCKED"));

        // 首页（主页模式）打开时解锁所有锁定的行，服务随后同步它
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        TestSupport.await(() -> local("LOCKED").getSalitState() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.await(() -> local("LOCKED") == null);
        assertNotNull(serverRecord(9102, "LOCKED"));
    }
}
