/*
 * Tests the settings screens opened from HomeActivity for a freshly registered user: account
 * details and changes to the nickname, phone number and password, cache size and clearing, the
 * contact e-mail dialog, About, the instructions page, and quitting. loginNewUser registers and
 * logs in through HttpUtil so each test owns its own server record. openSetting keeps the home
 * controller in the field home so the quit step can later drive its lifecycle. Screens launched by
 * clicks are rebuilt from the recorded intents, and text entry goes through HomeFormTest.answer.
 */
package cn.lorvebex.medicalcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.dfusionlibrary.window.input.InputWindow;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.activity.home.HomeFormTest;
import cn.lorvebex.medicalcamera.model.RegisterUser;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.HttpUtil;

/** 任务 12：设置（帐号信息与修改、清理缓存、联系邮箱、关于、使用说明、退出） */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The Robolectric application context, used for the HttpUtil calls, the cache directory and
     * local user storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openSetting and null until then; the quit step needs it to pause, stop and restart
     * the home screen.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** 在替身服务器上注册一个自己的用户并登录，不改动种子用户 */
    private void loginNewUser(String phone, String password) {
        RegisterUser user = new RegisterUser();
        user.setUserPhoneNumber(phone);
        user.setLoginPassword(password);
        user.setUserName("李医生");
        // A one-element array lets the lambda set the flag, because lambdas capture only
        // effectively final locals.
        boolean[] saved = {false};
        // Registration must finish before login so the server knows the account; await pumps the
        // looper while it polls the flag.
        HttpUtil.signupSave(app, user, () -> saved[0] = true);
        TestSupport.await(() -> saved[0]);
        // The login callback installs the returned user as ConstantUtil.user, which the settings
        // screens read.
        HttpUtil.login(app, phone, password, registerUser -> ConstantUtil.user = registerUser);
        TestSupport.await(() -> ConstantUtil.user != null);
    }

    private static JsonObject serverUser(String phone) throws Exception {
        // Takes the first user the server's search finds for the phone number, so every test uses
        // a number no other test registers.
        return SignupTest.usersOnServer("userPhoneNumber?userPhoneNumber=" + phone).get(0).getAsJsonObject();
    }

    /** 从首页的设置按钮打开设置，再点 item 打开下一页 */
    private SettingActivity openSetting() {
        // The home controller is kept in the field so the quit step can later drive its lifecycle.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home.get().findViewById(R.id.navigation_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
    }

    /**
     * Unlike LoginTest.click, this clicks without idling the looper and returns the intent the
     * click started, or null if none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 在 from 打开的输入窗口中输入 value 并确定，结果交回 from */
    private static void input(Activity from, String value) throws Exception {
        // Fills the input window's edit field through the callback; HomeFormTest.answer handles
        // the window and delivers its result back to from.
        HomeFormTest.answer(from, window -> ((EditText) window.findViewById(R.id.etEditTextInfo)).setText(value));
    }

    @Test
    public void accountShowsAndChanges() throws Exception {
        loginNewUser("13900001234", "abc123");
        SettingActivity setting = openSetting();
        Activity account = Robolectric.buildActivity(SettingAccountActivity.class, click(setting, R.id.setting_item1)).setup().get();
        assertEquals("UUID：" + ConstantUtil.user.getUuid(), text(account, R.id.setting_account_item1_phone));
        assertEquals("李医生", text(account, R.id.setting_account_nick_name_detail));
        // The phone is masked, keeping the first three and last four digits: 13900001234 shows as
        // 139****1234.
        assertEquals("139****1234", text(account, R.id.setting_account_phone_detail));
        assertEquals("中", text(account, R.id.setting_account_password_detail));
        // A newly registered account shows as not certified.
        assertEquals("未认证", text(account, R.id.setting_account_authentication_detail));

        // 改昵称：服务器、本地保存和界面都变
        account.findViewById(R.id.setting_account_nick_name).performClick();
        input(account, "王医生");
        // The nickname change finishes asynchronously, so the test waits for the label before
        // checking the server and local copies.
        TestSupport.await(() -> text(account, R.id.setting_account_nick_name_detail).equals("王医生"));
        assertEquals("王医生", serverUser("13900001234").get("userName").getAsString());
        assertEquals("王医生", RegisterUser.getFromLocal(app).getUserName());

        // 改手机号：密码不对（包括以密码结尾的更长文字）时不让输入新号码；密码对了才输入
        account.findViewById(R.id.setting_account_phone).performClick();
        input(account, "Xabc123");
        // Accepts either no pending launch or one that is not InputWindow; a second input window
        // would mean the wrong password was accepted.
        ShadowActivity.IntentForResult next = shadowOf(account).peekNextStartedActivityForResult();
        assertTrue(next == null || !next.intent.getComponent().getClassName().equals(InputWindow.class.getName()));
        account.findViewById(R.id.setting_account_phone).performClick();
        // Once the password is correct, a second input window asks for the new number. "123" is
        // not a phone number, so a toast refuses it and the shown number stays unchanged.
        input(account, "abc123");
        input(account, "123");
        assertEquals(account.getString(R.string.login_prompt_phone_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals("139****1234", text(account, R.id.setting_account_phone_detail));
        account.findViewById(R.id.setting_account_phone).performClick();
        input(account, "abc123");
        input(account, "13900005678");
        TestSupport.await(() -> text(account, R.id.setting_account_phone_detail).equals("139****5678"));
        // Searching by the new number returns the same oid, so the existing record was changed and
        // no new user was created.
        assertEquals(ConstantUtil.user.getOid().longValue(), serverUser("13900005678").get("oid").getAsLong());

        // 重置密码：旧密码错误被拒绝，正确时服务器和本地都换成新密码
        SignupPasswordActivity reset = Robolectric.buildActivity(SignupPasswordActivity.class,
                click(account, R.id.setting_account_password)).setup().get();
        ((EditText) reset.findViewById(R.id.signup_password_editText_old)).setText("abc999");
        ((EditText) reset.findViewById(R.id.signup_password_editText_first)).setText("Abc12345");
        ((EditText) reset.findViewById(R.id.signup_password_editText_sure)).setText("Abc12345");
        // The old password abc999 is wrong, so the save is refused with a toast and nothing is
        // sent.
        reset.findViewById(R.id.signup_password_button_next).performClick();
        assertEquals(reset.getString(R.string.signup_password_prompt_old_password_error), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.signup_password_editText_old)).setText("abc123");
        reset.findViewById(R.id.signup_password_button_next).performClick();
        // Success finishes the page; await keeps pumping the looper until it does.
        TestSupport.await(reset::isFinishing);
        assertEquals("Abc12345", serverUser("13900005678").get("loginPassword").getAsString());
        assertEquals("Abc12345", RegisterUser.getFromLocal(app).getLoginPassword());
    }

    @Test
    public void cacheEmailAboutInstructionsAndQuit() throws Exception {
        loginNewUser("13900002222", "123456");
        File cached = new File(app.getCacheDir(), "photo.tmp");
        // 2048 bytes in the cache directory make the label read 2.00KB (2048 / 1024 shown to two
        // decimals); after clearing it reads 0B.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity setting = openSetting();
        assertEquals("2.00KB", text(setting, R.id.setting_item2_detail));
        // 清理缓存要先确认
        setting.findViewById(R.id.setting_item2).performClick();
        // Confirming the dialog clears the cache; idling runs posted work before the label and
        // file are checked again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0B", text(setting, R.id.setting_item2_detail));
        assertFalse(cached.exists());

        setting.findViewById(R.id.setting_item3).performClick();
        assertEquals(setting.getString(R.string.setting_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 关于：版本、去应用商店评分、隐私政策
        Activity about = Robolectric.buildActivity(SettingAboutActivity.class, click(setting, R.id.setting_item4)).setup().get();
        assertEquals("0.4.12", text(about, R.id.setting_about_textView_version));
        assertEquals("market://details?id=cn.lorvebex.medicalcamera", click(about, R.id.setting_about_score).getDataString());
        Intent privacy = click(about, R.id.setting_about_privacy);
        assertEquals(PropagateActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy_policy.html", privacy.getStringExtra(PropagateActivity.INTENT_VALUE_HTTP));

        // setting_item6 opens InstructionsActivity, whose WebView loads a local asset index page.
        Activity instructions = Robolectric.buildActivity(InstructionsActivity.class, click(setting, R.id.setting_item6)).setup().get();
        WebView web = instructions.findViewById(R.id.instructions_webview);
        assertEquals("file:///android_asset/instructions/index.html", shadowOf(web).getLastLoadedUrl());

        // 退出：设置页关闭，回到首页时首页也关闭
        home.pause().stop();
        setting.findViewById(R.id.setting_button_quit).performClick();
        assertTrue(setting.isFinishing());
        home.restart();
        assertTrue(home.get().isFinishing());
    }
}
