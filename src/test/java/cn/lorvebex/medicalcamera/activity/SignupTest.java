/*
 * Tests registration, forgotten password and the password page against the clinic and SMS stubs.
 * server and usersOnServer send HTTP requests straight to the clinic stub to seed accounts and
 * inspect the results. openRegister reaches SignupRegisterActivity from the login page. sendCode
 * confirms the SMS dialog, captures the code the SMS stub prints to standard output, and cuts the
 * resend countdown short. chooseHospital drives HospitalActivity and hands its result back. Each
 * test then follows the screens' intents and checks both the interface and the server records.
 */
package cn.lorvebex.medicalcamera.activity;

import static cn.lorvebex.medicalcamera.activity.LoginTest.click;
import static cn.lorvebex.medicalcamera.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.StartTest;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.activity.organization.HospitalActivity;
import cn.lorvebex.medicalcamera.model.Organization;

/** 任务 4：注册；任务 5：忘记密码；以及注册页、密码页的拒绝与返回确认 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** 向诊所服务器替身发请求，返回应答 JSON */
    static JsonObject server(String method, String path, String body) throws Exception {
        // The path is appended to the stub's base URL as given, so callers pass it without a
        // leading slash, for example "users".
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.STUBS.getServerUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // Only requests with a body enable output and set the JSON content type; GET callers pass
        // null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection.getInputStream throws IOException on an error status, so a refused
        // request fails the test instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static JsonArray usersOnServer(String query) throws Exception {
        // Matches are nested under _embedded.users; callers check the array's size to count
        // matching accounts.
        return server("GET", "users/search/" + query, null).getAsJsonObject("_embedded").getAsJsonArray("users");
    }

    private static String q(String text) throws Exception {
        // Encodes query values such as passwords so reserved characters survive in the URL.
        return URLEncoder.encode(text, "UTF-8");
    }

    /** 登录页点注册/忘记密码，打开注册页 */
    private static ActivityController<SignupRegisterActivity> openRegister(String phone, int button) {
        MainActivity main = StartTest.startToLogin();
        // The phone is typed on the login page first; forgetPassword checks that it arrives
        // prefilled on the next page.
        type(main, R.id.login_editText_phone, phone);
        click(main, button);
        return Robolectric.buildActivity(SignupRegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** 点获取验证码并确认；从短信替身打印的内容读出验证码；倒计时从 60 开始，到 0 时按钮恢复 */
    private static String sendCode(SignupRegisterActivity activity, String phone) throws Exception {
        Button button = activity.findViewById(R.id.signup_register_button_verification_code);
        // System.out is teed: every byte goes to the buffer and also to the real console, so the
        // stub's output stays visible.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true, "UTF-8"));
        Matcher sms;
        try {
            click(activity, R.id.signup_register_button_verification_code);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("验证码短信将发送到手机号：" + phone, shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Group 1 is two digits and group 2 is six digits, taken from the bracketed parameters
            // on the line for this phone. A line ending in ["03","482915"], for example, yields 03
            // and 482915.
            Pattern pattern = Pattern.compile("手机号 " + phone + "，.*参数 \\[\"(\\d{2})\",\"(\\d{6})\"\\]");
            TestSupport.await(() -> pattern.matcher(new String(printed.toByteArray(), StandardCharsets.UTF_8)).find());
            // A fresh matcher reads the buffer again after the wait; find takes the earliest
            // matching line.
            sms = pattern.matcher(new String(printed.toByteArray(), StandardCharsets.UTF_8));
            assertTrue(sms.find());
        } finally {
            // Restored in finally so a failed assertion cannot leave the tee installed for later
            // tests.
            System.setOut(console);
        }
        // 提示里有短信的序号
        EditText code = activity.findViewById(R.id.signup_register_editText_verification_code);
        assertTrue(code.getHint().toString().endsWith(sms.group(1)));
        // The first wait sees the 60-second label with the button disabled; the second confirms
        // the countdown is ticking.
        TestSupport.await(() -> "60秒后重发".equals(button.getText().toString()) && !button.isEnabled());
        TestSupport.await(() -> "59秒后重发".equals(button.getText().toString()));
        // 不等满 60 秒：直接让剩余时间为 0
        Field time = SignupRegisterActivity.class.getDeclaredField("timeLength");
        time.setAccessible(true);
        time.setInt(activity, 0);
        TestSupport.await(() -> button.isEnabled() && "获取验证码".equals(button.getText().toString()));
        return sms.group(2);
    }

    /** 医院列表页（服务器的机构），选第 2 个，结果交回注册页 */
    private static void chooseHospital(SignupRegisterActivity activity) {
        click(activity, R.id.signup_register_button_hospital);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        HospitalActivity hospital = Robolectric.buildActivity(HospitalActivity.class, request.intent).setup().get();
        ListView list = hospital.findViewById(R.id.hospital_list);
        // The clinic stub lists four organizations; the wait lets the asynchronous load fill the
        // adapter.
        TestSupport.await(() -> list.getAdapter().getCount() == 4);
        // populateItems creates the child views so getChildAt(1) returns one; position 1 is the
        // second entry.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(hospital.isFinishing());
        // Delivers the hospital page's result code and intent to the register page, as the
        // platform would on return.
        shadowOf(activity).receiveResult(request.intent, shadowOf(hospital).getResultCode(), shadowOf(hospital).getResultIntent());
    }

    @Test
    public void register() throws Exception {
        String phone = "13912340001";
        // An empty phone makes the register page start blank.
        ActivityController<SignupRegisterActivity> controller = openRegister("", R.id.login_button_register);
        SignupRegisterActivity activity = controller.get();
        assertEquals("注册", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        type(activity, R.id.signup_register_editText_phone_number, phone);
        String code = sendCode(activity, phone);
        chooseHospital(activity);
        assertEquals("上海儿童医学中心", ((EditText) activity.findViewById(R.id.signup_register_editText_hospital)).getText().toString());
        type(activity, R.id.signup_register_editText_authentication_name, "李医生");
        type(activity, R.id.signup_register_editText_authentication_department, "内分泌科");
        type(activity, R.id.signup_register_editText_verification_code, code);
        click(activity, R.id.signup_register_button_next);
        // The next button checks the code and may call the server asynchronously, so the test
        // waits for the password page intent.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        SignupPasswordActivity password = Robolectric.buildActivity(SignupPasswordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        type(password, R.id.signup_password_editText_first, "pass1234");
        type(password, R.id.signup_password_editText_sure, "pass1234");
        click(password, R.id.signup_password_button_next);
        TestSupport.await(password::isFinishing);
        // The success toast is checked after the password page has finished.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // 服务器上的新用户：未认证
        JsonArray users = usersOnServer("userPhoneNumber?userPhoneNumber=" + phone);
        assertEquals(1, users.size());
        JsonObject user = users.get(0).getAsJsonObject();
        assertEquals("pass1234", user.get("loginPassword").getAsString());
        assertEquals("上海儿童医学中心", user.get("userOrganizationName").getAsString());
        // Organization id 2 belongs to the second list entry picked in chooseHospital.
        assertEquals(2, user.get("userOrganizationId").getAsLong());
        // userAuthentication joins the name and department with a hyphen, while userName holds the
        // name alone.
        assertEquals("李医生-内分泌科", user.get("userAuthentication").getAsString());
        assertEquals("李医生", user.get("userName").getAsString());
        assertEquals(0, user.get("userAuthenticationState").getAsInt());
        // 回到注册页时它也关闭
        controller.pause().stop().restart();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerRefusals() throws Exception {
        SignupRegisterActivity activity = openRegister("", R.id.login_button_register).get();
        type(activity, R.id.signup_register_editText_phone_number, "12345678901");
        // A malformed number is refused with a toast before the SMS confirmation dialog can
        // appear.
        click(activity, R.id.signup_register_button_verification_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 已注册的手机号；先不发验证码就点下一步
        type(activity, R.id.signup_register_editText_phone_number, "13800138000");
        // Supplies the hospital result directly instead of driving HospitalActivity.
        Intent hospital = new Intent().putExtra(HospitalActivity.KEY_BACK_MODEL,
                Organization.toBean("[{\"oid\":1,\"uuid\":\"u1\",\"name\":\"北京儿童医院\"}]").get(0));
        click(activity, R.id.signup_register_button_hospital);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                HospitalActivity.RESULT_REQUEST_RESULT_CODE, hospital);
        type(activity, R.id.signup_register_editText_authentication_name, "王医生");
        type(activity, R.id.signup_register_editText_authentication_department, "儿科");
        type(activity, R.id.signup_register_editText_verification_code, "000000");
        click(activity, R.id.signup_register_button_next);
        // No code has been sent yet, so any entered code is rejected.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        String code = sendCode(activity, "13800138000");
        ShadowToast.reset();
        // Picks a six-digit value that differs from the real code, including the case where the
        // real code is 000000.
        type(activity, R.id.signup_register_editText_verification_code, code.equals("000000") ? "000001" : "000000");
        click(activity, R.id.signup_register_button_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.signup_register_editText_verification_code, code);
        click(activity, R.id.signup_register_button_next);
        // The correct code passes; the server then reports the number as already registered in a
        // dialog, and no page opens.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该手机号已注册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 忘记密码：手机号未注册
        SignupRegisterActivity forget = openRegister("13912349999", R.id.login_button_forget_password).get();
        // On the forget-password path, an unregistered number is refused only after the code is
        // verified.
        type(forget, R.id.signup_register_editText_verification_code, sendCode(forget, "13912349999"));
        click(forget, R.id.signup_register_button_next);
        TestSupport.await(() -> "该手机号尚未注册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    /** 密码页：长度、两次不同；返回前询问 */
    @Test
    public void passwordPageRulesAndBack() throws Exception {
        // Builds the password page's intent directly with the title, organization, phone and
        // authentication extras.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SignupPasswordActivity.class)
                .putExtra(SignupPasswordActivity.KEY_TITLE, "注册")
                .putExtra(SignupPasswordActivity.KEY_ORG, Organization.toBean("[{\"oid\":1,\"uuid\":\"u1\",\"name\":\"北京儿童医院\"}]").get(0))
                .putExtra(SignupPasswordActivity.KEY_PHONE, "13912340004")
                .putExtra(SignupPasswordActivity.KEY_AUTHENTICATION, "赵医生-儿科");
        SignupPasswordActivity activity = Robolectric.buildActivity(SignupPasswordActivity.class, intent).setup().get();
        View next = activity.findViewById(R.id.signup_password_button_next);
        type(activity, R.id.signup_password_editText_first, "abc12");
        type(activity, R.id.signup_password_editText_sure, "abc12");
        // A five-character password keeps the next button disabled; the six-character pair gets
        // past that and reaches the mismatch check.
        assertFalse(next.isEnabled());
        type(activity, R.id.signup_password_editText_first, "abc123");
        type(activity, R.id.signup_password_editText_sure, "abc124");
        click(activity, R.id.signup_password_button_next);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch refusal sends nothing to the server.
        assertEquals(0, usersOnServer("userPhoneNumber?userPhoneNumber=13912340004").size());

        click(activity, R.id.navigation_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码尚未保存，确定返回？", shadowOf(dialog).getMessage().toString());
        // The negative button leaves the page open; the positive button finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        click(activity, R.id.navigation_back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgetPassword() throws Exception {
        String phone = "13912340002";
        // Seeds the account on the server and keeps its oid to compare with the id passed to the
        // password page.
        long oid = server("POST", "users", "{\"userPhoneNumber\":\"" + phone + "\",\"loginPassword\":\"oldpass1\"}").get("oid").getAsLong();
        SignupRegisterActivity activity = openRegister(phone, R.id.login_button_forget_password).get();
        assertEquals("忘记密码", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        assertEquals(phone, ((EditText) activity.findViewById(R.id.signup_register_editText_phone_number)).getText().toString());
        // In forget-password mode the hospital section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.signup_register_layout_hospigtal).getVisibility());
        type(activity, R.id.signup_register_editText_verification_code, sendCode(activity, phone));
        click(activity, R.id.signup_register_button_next);
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getLongExtra returns 0 when the extra is missing, so a missing id fails this check.
        assertEquals(oid, intent.getLongExtra(SignupPasswordActivity.KEY_USER_ID, 0));
        SignupPasswordActivity password = Robolectric.buildActivity(SignupPasswordActivity.class, intent).setup().get();
        type(password, R.id.signup_password_editText_first, "newpass1");
        type(password, R.id.signup_password_editText_sure, "newpass1");
        click(password, R.id.signup_password_button_next);
        TestSupport.await(password::isFinishing);

        // 替身上用新密码能登录，旧密码不能
        assertEquals(1, usersOnServer("login?userPhoneNumber=" + phone + "&loginPassword=" + q("newpass1")).size());
        assertEquals(0, usersOnServer("login?userPhoneNumber=" + phone + "&loginPassword=" + q("oldpass1")).size());
    }
}
