/*
 * Tests the login page reached through StartTest.startToLogin. Input refusals appear as toasts in
 * a fixed order, and the clinic stub supplies server refusals. Switching accounts shows a
 * confirmation dialog that wipes local patient records. The agreement and privacy pages open from
 * both the login page and About. click and type have package access so SignupTest can reuse them;
 * click idles the main looper afterwards so work posted by the click runs before the test asserts.
 */
package cn.lorvebex.medicalcamera.activity;

import static cn.lorvebex.medicalcamera.StartTest.startToLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.model.RegisterUser;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;
import cn.lorvebex.medicalcamera.util.ConstantUtil;

/** 任务 2：登录（拒绝的输入、服务器拒绝、切换账号、成功）；任务 3：服务协议和隐私政策 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * checkedPerformClick throws if the view is not visible or not enabled, so clicking a hidden
     * or disabled control fails the test instead of doing nothing.
     */
    static void click(android.app.Activity activity, int id) {
        shadowOf((View) activity.findViewById(id)).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does not idle the looper; the next click or await runs any posted work.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 点登录，等到出现这条提示 */
    private static void loginSays(MainActivity activity, String message) {
        // Clearing toasts first stops an identical message left from an earlier step from
        // satisfying the wait.
        ShadowToast.reset();
        click(activity, R.id.login_button_login);
        TestSupport.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginRefusals() throws Exception {
        // Creates an account directly on the server so a later login with correct credentials gets
        // the not-certified reply.
        SignupTest.server("POST", "users", "{\"userPhoneNumber\":\"13912340003\",\"loginPassword\":\"abc123\"}");
        MainActivity activity = startToLogin();
        // Each step fixes only the previous cause, in the order the login checks run: empty phone,
        // malformed phone, empty password, agreement not accepted.
        loginSays(activity, "请输入手机号");
        type(activity, R.id.login_editText_phone, "12345678901");
        loginSays(activity, "请输入正确的手机号");
        type(activity, R.id.login_editText_phone, "13800138000");
        loginSays(activity, "请输入密码");
        type(activity, R.id.login_editText_password, "654321");
        loginSays(activity, "请先阅读并同意服务协议和隐私政策");
        // With the agreement ticked, the next attempt reaches the server; the phone belongs to a
        // seeded account but the password is wrong.
        click(activity, R.id.login_service_check);
        // 服务器：密码错误；账号未认证
        loginSays(activity, "手机号或密码错误");
        type(activity, R.id.login_editText_phone, "13912340003");
        type(activity, R.id.login_editText_password, "abc123");
        loginSays(activity, "账号尚未通过认证，请联系管理员");
        // Neither server refusal may start a screen or store a user locally.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(RegisterUser.getFromLocal(activity));
    }

    @Test
    public void switchAccountClearsOldDataAndOpensHome() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // 原账号已登录过，本机有它的记录
        ConstantUtil.user = RegisterUser.toBean(
                "{\"oid\":5,\"userPhoneNumber\":\"13911112222\",\"loginPassword\":\"654321\",\"userAuthenticationState\":1}");
        // Saving the old account and one patient row gives the switch something to clear; the
        // count check confirms the row is there beforehand.
        RegisterUser.saveToLocal(context, ConstantUtil.user);
        Patient patient = new Patient();
        patient.setUuid("old-account-record");
        patient.setSection01(Collections.<String, Object>singletonMap("cgdp1_1", "A1"));
        PatientModelDB.savePatient(context, patient);
        assertEquals(1, PatientModelDB.getPatientList(context).size());

        // 保存的用户先自动进入首页；回到登录页换另一个账号
        MainActivity activity = startToLogin();
        // The saved user triggers an immediate HomeActivity launch; the test takes that intent and
        // stays on MainActivity to log in again.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        type(activity, R.id.login_editText_phone, "13800138000");
        type(activity, R.id.login_editText_password, "123456");
        // A phone number different from the saved user's brings up the confirmation dialog before
        // any request is sent.
        click(activity, R.id.login_button_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更换账号将清除本机上原账号的本地数据，是否继续？", shadowOf(dialog).getMessage().toString());
        // 取消：什么都不变
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13911112222", ConstantUtil.user.getUserPhoneNumber());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, R.id.login_button_login);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity waits without consuming, so the next line can still take the
        // intent.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After confirming, the patient table is empty, and both the saved and in-memory user
        // carry the new account's server oid, which is 11 here.
        assertEquals(0, PatientModelDB.getPatientList(context).size());
        RegisterUser saved = RegisterUser.getFromLocal(context);
        assertEquals("13800138000", saved.getUserPhoneNumber());
        assertEquals(Long.valueOf(11), saved.getOid());
        assertEquals(Long.valueOf(11), ConstantUtil.user.getOid());
    }

    /** 任务 3：从登录页和“关于”打开服务协议、隐私政策 */
    @Test
    public void readAgreementAndPolicy() throws Exception {
        MainActivity main = startToLogin();
        click(main, R.id.login_service);
        // Each link starts PropagateActivity; assertPage builds the page from the intent that was
        // actually sent.
        assertPage(shadowOf(main).getNextStartedActivity(), "服务协议", "service_agreement.html");
        click(main, R.id.login_privacy);
        assertPage(shadowOf(main).getNextStartedActivity(), "隐私政策", "privacy_policy.html");

        // SettingActivity is built directly, and the intent from setting_item4 is passed unchanged
        // into SettingAboutActivity.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_item4);
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        click(about, R.id.setting_about_privacy);
        assertPage(shadowOf(about).getNextStartedActivity(), "隐私政策", "privacy_policy.html");
    }

    private static void assertPage(Intent intent, String title, String asset) throws Exception {
        PropagateActivity page = Robolectric.buildActivity(PropagateActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.navigation_title)).getText().toString());
        WebView web = page.findViewById(R.id.propagate_web);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(in.read() >= 0);
        }
    }
}
