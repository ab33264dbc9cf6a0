/*
 * Login screen. It restores the saved account into the form, shows a welcome panel for two seconds
 * and then the login panel, and goes straight to the home screen when the saved account has a
 * positive oid. A manual login validates the form, asks for confirmation when the number differs
 * from the saved account, and calls the login service. A successful reply replaces the shared
 * ConstantUtil.user, is saved locally and opens HomeActivity. The delayed panel switch runs
 * through a static handler that holds only a weak reference to the activity.
 */
package cn.lorvebex.medicalcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.CatchFileTool;
import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.dfusionlibrary.tool.PermissionTool;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.model.RegisterUser;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;
import cn.lorvebex.medicalcamera.util.AlertUtil;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.HttpUtil;
import cn.lorvebex.medicalcamera.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 登录
 * 账号登录模式
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout welcomePage;
    private LinearLayout loginPage;

    private EditText phoneNumber;
    private EditText password;
    private CheckBox serviceCheck;
    /**
     * The handler is created on the main thread together with the activity, so the delayed message
     * posted from the worker thread is handled on the main thread.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkPermissions();

        initWidget();
        initAction();

        //回显
        ConstantUtil.user = RegisterUser.getFromLocal(this);
        // When a stored account exists, the form is prefilled and the service box is ticked, so a
        // returning user can log in without retyping.
        if (ConstantUtil.user != null) {
            phoneNumber.setText(ConstantUtil.user.getUserPhoneNumber());
            password.setText(ConstantUtil.user.getLoginPassword());
            serviceCheck.setChecked(true);
        }

        //自动登录
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 2000);
            }
        });
        // The thread only posts a message delayed by 2000 ms; the panel switch and the auto-login
        // happen later in MyHandler.handleMessage.
        thread.start();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The shared close flag ends up false on every restart, exactly as an unconditional
        // assignment would leave it.
        if (ConstantUtil.thisActivityClose) {
            ConstantUtil.thisActivityClose = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending delayed message keeps the auto-login from firing after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initWidget() {
        welcomePage = findViewById(R.id.login_welcome);
        loginPage = findViewById(R.id.login_login);
        phoneNumber = findViewById(R.id.login_editText_phone);
        password = findViewById(R.id.login_editText_password);
        serviceCheck = findViewById(R.id.login_service_check);

        // The screen starts on the welcome panel, and MyHandler swaps to the login panel after the
        // delay.
        welcomePage.setVisibility(View.VISIBLE);
        loginPage.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.login_textView_app_version)).setText(DeviceTool.getAppVersionName(this));
        ((TextView) findViewById(R.id.login_textView_app_update_date)).setText(DeviceTool.getAppUpdateDate(this));
    }

    private void initAction() {
        findViewById(R.id.login_button_login).setOnClickListener(this);
        findViewById(R.id.login_button_forget_password).setOnClickListener(this);
        findViewById(R.id.login_button_register).setOnClickListener(this);
        findViewById(R.id.login_service).setOnClickListener(this);
        findViewById(R.id.login_privacy).setOnClickListener(this);
    }


    private void checkPermissions() {
        PermissionTool.checkAndRequestPermissions(MainActivity.this);
    }

    private void gotoHomeActivity() {
        // With no stored patients, the cache is cleared before going home; with any patients it is
        // kept. This activity is not finished here, so it stays beneath HomeActivity.
        if (PatientModelDB.getPatientList(this).size() == 0) {
            CatchFileTool.clearCache(this, null);
        }
        startActivity(new Intent(this, HomeActivity.class));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button_forget_password:
                forgetPassword();
                break;
            case R.id.login_button_login:
                login();
                break;
            case R.id.login_button_register:
                register();
                break;
            case R.id.login_privacy:
                showPolicy(false);
                break;
            case R.id.login_service:
                showPolicy(true);
                break;
        }
    }

    private void forgetPassword() {
        // The forgot-password path reuses the registration screen, passing the typed phone and
        // key_is_forget; register() sends only the title.
        Intent intent = new Intent(MainActivity.this, SignupRegisterActivity.class);
        intent.putExtra("key_title", getResources().getString(R.string.signup_register_text_navigation_title_forget));
        intent.putExtra("key_phone", phoneNumber.getText().toString());
        intent.putExtra("key_is_forget", true);
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(MainActivity.this, SignupRegisterActivity.class);
        intent.putExtra("key_title", getResources().getString(R.string.signup_register_text_navigation_title_register));
        startActivity(intent);
    }

    private void showPolicy(boolean isService) {
        Intent intent = new Intent(this, PropagateActivity.class);
        // true selects the service agreement asset, and false selects the privacy policy asset;
        // both show in PropagateActivity.
        if (isService) {
            intent.putExtra(PropagateActivity.INTENT_VALUE_TITLE, getString(R.string.login_policy_title_service));
            intent.putExtra(PropagateActivity.INTENT_VALUE_HTTP, "file:///android_asset/service_agreement.html");
        } else {
            intent.putExtra(PropagateActivity.INTENT_VALUE_TITLE, getString(R.string.login_policy_title_privacy));
            intent.putExtra(PropagateActivity.INTENT_VALUE_HTTP, "file:///android_asset/privacy_policy.html");
        }
        startActivity(intent);
    }

    private void login() {
        String judge = judgeValue();
        if (judge != null) {
            ToastDialog.show(MainActivity.this, judge);
        } else {
            // The same-account check works by suffix. A stored "13800001234" with an entered
            // "1234" counts as the same user and skips the dialog. Any other mismatch shows the
            // change-account dialog, and verificationAccount runs from its ok callback.
            if (ConstantUtil.user != null && !ConstantUtil.user.getUserPhoneNumber().endsWith(phoneNumber.getText().toString().trim())) {
                AlertUtil.loginChange(MainActivity.this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        verificationAccount();
                    }
                });
            } else
                verificationAccount();
        }
    }

    /**
     * The checks run in this order, and the first failure's message is returned: empty phone,
     * invalid phone, empty password, unticked service agreement. A null return means every check
     * passed.
     */
    private String judgeValue() {
        if (phoneNumber.getText().toString().isEmpty()) {
            return getResources().getString(R.string.login_prompt_phone_null);
        } else if (!AssistTool.isPhoneNumber(phoneNumber.getText().toString())) {
            return getResources().getString(R.string.login_prompt_phone_disabled);
        } else if (password.getText().toString().isEmpty()) {
            return getResources().getString(R.string.login_prompt_password_null);
        } else if (!serviceCheck.isChecked()) {
            return getResources().getString(R.string.login_prompt_service_ok);
        }
        return null;
    }

    private void verificationAccount() {
        // The phone and password are sent as typed, without trimming, and the callback decides the
        // outcome.
        HttpUtil.login(this, phoneNumber.getText().toString(), password.getText().toString(), new HttpUtil.CallBackRegister() {
            @Override
            public void getUser(RegisterUser registerUser) {
                // A null user means the login failed, and authentication state 0 is rejected with
                // a separate message.
                if (registerUser == null) {
                    ToastUtil.showLoginError(MainActivity.this);
                } else {
                    if (registerUser.getUserAuthenticationState() == 0) {
                        ToastUtil.showLoginStateError(MainActivity.this);
                    } else {
                        // This uses the same suffix comparison as login(). When the previous
                        // account differs, all cached data is cleared, with the database name
                        // passed to clearAllCache.
                        if (ConstantUtil.user != null && !ConstantUtil.user.getUserPhoneNumber().endsWith(phoneNumber.getText().toString().trim())) {
                            //用户切换
                            CatchFileTool.clearAllCache(MainActivity.this, "medical-camera.db");
                        }

                        // The order matters: the old user is compared above before it is
                        // overwritten here. The new user is then saved locally so the next launch
                        // can prefill the form and auto-login.
                        ConstantUtil.user = registerUser;
                        RegisterUser.saveToLocal(MainActivity.this, ConstantUtil.user);
                        gotoHomeActivity();
                    }
                }
            }
        });
    }

    /**
     * A static class keeps no implicit reference to the activity. If the weak reference has been
     * cleared, the message does nothing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = (MainActivity) reference.get();
            if (activity != null) {
                activity.welcomePage.setVisibility(View.GONE);
                activity.loginPage.setVisibility(View.VISIBLE);
                // Auto-login needs a stored user with a non-null, positive oid, and no server
                // request is made on this path; otherwise the login panel is simply left visible.
                if (ConstantUtil.user != null && ConstantUtil.user.getOid() != null && ConstantUtil.user.getOid() > 0)
                    activity.gotoHomeActivity();
            }
        }
    }


}
