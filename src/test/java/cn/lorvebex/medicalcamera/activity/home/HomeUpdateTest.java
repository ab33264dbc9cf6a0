package cn.lorvebex.medicalcamera.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.medicalcamera.TestSupport;

/** 任务 13：首页检查更新，有新版本时提示去应用商店；任务 14：首页连按两次返回键退出 */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.STUBS.getUpdate().setLatest(202106240, "0.4.12");
    }

    @Test
    public void newerVersionOffersAppStore() {
        TestSupport.STUBS.getUpdate().setLatest(202106241, "0.4.13");
        HomeActivity home = HomePhotoTest.startHome();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 0.4.13，是否前往应用商店更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=cn.lorvebex.medicalcamera", market.getDataString());
    }

    @Test
    public void sameVersionNoDialog() throws Exception {
        HomePhotoTest.startHome();
        // 等 App 的请求都已应答
        Field instance = HttpRequest.class.getDeclaredField("mInstance");
        Field client = HttpRequest.class.getDeclaredField("mOkHttpClient");
        instance.setAccessible(true);
        client.setAccessible(true);
        OkHttpClient okHttp = (OkHttpClient) client.get(instance.get(null));
        TestSupport.await(() -> okHttp.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceLeaves() {
        HomeActivity home = HomePhotoTest.startHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
