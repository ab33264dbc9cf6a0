/*
 * Drives the app's launch in Robolectric. The welcome view shows first, and after two seconds of
 * simulated main-looper time the login view replaces it. startToLogin is the shared entry that
 * LoginTest and SignupTest also call to reach the login page. The three tests build on it: a fresh
 * start must not open the home screen, a locally saved user must be sent to HomeActivity and
 * become ConstantUtil.user, and the login screen is rendered to a PNG.
 */
package cn.lorvebex.medicalcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorvebex.medicalcamera.activity.MainActivity;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.model.RegisterUser;
import cn.lorvebex.medicalcamera.util.ConstantUtil;

/** 任务 1：欢迎页，2 秒后登录页；已保存并登录过的用户直接进入首页 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Clears the static logged-in user and close flag so state left by an earlier test cannot
        // change where startup goes.
        TestSupport.reset();
    }

    /** 启动 App，2 秒后到登录页（LoginTest、SignupTest 也用） */
    public static MainActivity startToLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_welcome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_login).getVisibility());
        // 启动时只是请求权限
        shadowOf(activity).clearNextStartedActivities();
        // 延时消息由另一个线程发出：等它入队后再让 2 秒过去
        TestSupport.await(() -> {
            // Each retry advances the looper by another two seconds. The loop ends once the login
            // view is visible, or fails after await's 15 seconds of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return activity.findViewById(R.id.login_login).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, activity.findViewById(R.id.login_welcome).getVisibility());
        return activity;
    }

    @Test
    public void welcomeThenLogin() {
        MainActivity activity = startToLogin();
        // 没有进入首页
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Either no intent or one without a component passes; only an explicit activity launch,
        // such as HomeActivity, fails the test.
        assertTrue(next == null || next.getComponent() == null);
    }

    @Test
    public void savedUserGoesToHome() {
        RegisterUser user = RegisterUser.toBean("{\"oid\":7,\"userPhoneNumber\":\"13800138000\",\"loginPassword\":\"123456\",\"userAuthenticationState\":1}");
        // The user is stored before launch so MainActivity finds it locally, prefills the phone
        // field and starts HomeActivity.
        RegisterUser.saveToLocal(org.robolectric.RuntimeEnvironment.getApplication(), user);
        MainActivity activity = startToLogin();
        assertEquals("13800138000", ((android.widget.EditText) activity.findViewById(R.id.login_editText_phone)).getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Long.valueOf(7), ConstantUtil.user.getOid());
    }

    /** 启动命令（RunMain）调用：把登录页画成 PNG，写到 target/login.png */
    @Test
    public void screenshot() throws Exception {
        MainActivity activity = startToLogin();
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view's current width and height, and drawing onto its
        // canvas captures the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target directory does not exist there.
        File out = new File("target/login.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
