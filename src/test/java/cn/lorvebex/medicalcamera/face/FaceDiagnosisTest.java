package cn.lorvebex.medicalcamera.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.activity.home.HomePhotoTest;

/** 任务 9：正面照的智能诊断（FaceDiagnosisActivity → ThirdPortUtil → 人脸分析替身），以及 10M 上限 */
@RunWith(RobolectricTestRunner.class)
public class FaceDiagnosisTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    static FaceDiagnosisActivity diagnose(Intent intent) {
        FaceDiagnosisActivity face = Robolectric.buildActivity(FaceDiagnosisActivity.class, intent).setup().get();
        face.findViewById(R.id.face_diagnosis_button_start).performClick();
        return face;
    }

    static void awaitResult(FaceDiagnosisActivity face) {
        TestSupport.await(() -> face.findViewById(R.id.face_diagnosis_text_result).getVisibility() == View.VISIBLE);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
    }

    @Test
    public void frontPhotoDiagnosed() throws Exception {
        // 相机拍到的白色正面照（Robolectric 的相机只给空数据，这里直接交回一张 PNG）
        File png = file("front.png");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, Color.WHITE.getRGB());
        ImageIO.write(image, "png", png);

        HomeActivity home = HomePhotoTest.startHome();
        ((InputView) home.findViewById(R.id.home_information_input_height)).setInputText("100");
        HomePhotoTest.givePhoto(home, 0, png.getPath());
        HomePhotoTest.item(home, 0).findViewById(R.id.item_picture_content_face).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FaceDiagnosisActivity.class.getName(), intent.getComponent().getClassName());

        FaceDiagnosisActivity face = diagnose(intent);
        awaitResult(face);
        // 替身：亮度 1 占七成，距离 100/200 占三成 → 0.85
        assertEquals("第1项概率：15.00%\n第2项概率：85.00%",
                ((TextView) face.findViewById(R.id.face_diagnosis_text_result)).getText().toString());
        ImageView processed = face.findViewById(R.id.face_diagnosis_image_result);
        assertEquals(View.VISIBLE, processed.getVisibility());
        assertNotNull(processed.getDrawable());

        // 首页身高为空时：身高显示为空，照常诊断（距离按 0 → 0.7）
        intent.removeExtra(FaceDiagnosisActivity.INTENT_HEIGHT);
        FaceDiagnosisActivity noHeight = diagnose(intent);
        assertEquals("身高： cm", ((TextView) noHeight.findViewById(R.id.face_diagnosis_text_height)).getText().toString());
        awaitResult(noHeight);
        assertEquals("第1项概率：30.00%\n第2项概率：70.00%",
                ((TextView) noHeight.findViewById(R.id.face_diagnosis_text_result)).getText().toString());
    }

    @Test
    public void pictureOverTenMegabytesRefused() throws Exception {
        // 10.01M：只提示，不发送，也不留下加载框
        File big = file("big.jpg");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            out.setLength(10 * 1024 * 1024 + 10 * 1024);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDiagnosisActivity.class)
                .putExtra(FaceDiagnosisActivity.INTENT_PICTURE_PATH, big.getPath()).putExtra(FaceDiagnosisActivity.INTENT_HEIGHT, "100");
        FaceDiagnosisActivity face = diagnose(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("图片不能超过10M，当前图片为10.01M", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof android.app.AlertDialog || !dialog.isShowing());
        }
        assertEquals(View.GONE, face.findViewById(R.id.face_diagnosis_text_result).getVisibility());

        // 正好 10.00M 照常发送
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            out.setLength(10 * 1024 * 1024);
        }
        awaitResult(diagnose(intent));
    }
}
