/*
 * Runs the first step of sign-up or password recovery: a phone number and an SMS code, and for
 * sign-up also a hospital picked in HospitalActivity plus a name and department. The code pair is
 * made locally and sent by VerificationCodeTool. A background thread ticks MyHandler once a second
 * to run a countdown on the send button. Next compares the typed code with the stored one, asks
 * HttpUtil whether the phone already has an account, then opens SignupPasswordActivity with the
 * collected extras. KEY_IS_FORGET hides the hospital and authentication rows and reverses which
 * lookup result is accepted.
 */
package cn.lorvebex.medicalcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.VerificationCodeTool;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.activity.organization.HospitalActivity;
import cn.lorvebex.medicalcamera.model.Organization;
import cn.lorvebex.medicalcamera.util.AlertUtil;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.HttpUtil;
import cn.lorvebex.medicalcamera.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 注册(手机号-验证码-医院-头衔)
 */
public class SignupRegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Request code used to match HospitalActivity's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_ORG = 1;
    /**
     * Countdown start in seconds. timeLength is reset to it for each code sent and is decremented
     * by MyHandler.
     */
    private static final int TIME_LENGTH_MAX = 60;

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_IS_FORGET = "key_is_forget";
    private EditText phoneNumber, verificationCode;
    private EditText authenticationName, authenticationDepartment;
    private EditText hospital;
    private RelativeLayout hospotalLayout, authenticationLayout;
    private Button nextBtn;
    private Button verificationCodeBtn;
    /**
     * Holds the last pair sent, with the hint suffix at index 0 and the expected code at index 1.
     * It stays null until a code is sent.
     */
    String[] verificationCodeParams;
    private Organization orgModel;
    private int timeLength = TIME_LENGTH_MAX;
    /**
     * Created during construction on the main thread, so its messages run there and may touch the
     * views.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_register);

        // title
        setNavigationTitle(getIntent().getStringExtra(KEY_TITLE));
        initNavigationBack();

        initWeight();
        initAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply carrying HospitalActivity's result code is accepted, and its
        // "key_back_model" extra must be an Organization. A non-null orgModel later decides
        // whether registration extras are forwarded.
        if (requestCode == REQUEST_CODE_ORG && resultCode == HospitalActivity.RESULT_REQUEST_RESULT_CODE.intValue()) {
            orgModel = (Organization) data.getSerializableExtra("key_back_model");
            hospital.setText(orgModel.getName());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // SignupPasswordActivity sets this flag on success, so returning here afterwards closes
        // this screen too. Backing out of that screen clears the flag and this one stays.
        if (ConstantUtil.thisActivityClose) {
            finish();
        }
    }

    private void initWeight() {
        phoneNumber = (EditText) findViewById(R.id.signup_register_editText_phone_number);
        verificationCode = (EditText) findViewById(R.id.signup_register_editText_verification_code);
        hospotalLayout = (RelativeLayout) findViewById(R.id.signup_register_layout_hospigtal);
        hospital = (EditText) findViewById(R.id.signup_register_editText_hospital);
        authenticationLayout = (RelativeLayout) findViewById(R.id.signup_register_layout_authentication);
        authenticationName = (EditText) findViewById(R.id.signup_register_editText_authentication_name);
        authenticationDepartment = (EditText) findViewById(R.id.signup_register_editText_authentication_department);
        verificationCodeBtn = (Button) findViewById(R.id.signup_register_button_verification_code);
        nextBtn = (Button) findViewById(R.id.signup_register_button_next);

        phoneNumber.setText(getIntent().getStringExtra(KEY_PHONE));

        // Set once from the prefilled phone here, because the text watchers are attached only
        // later in initAction and so do not fire for it.
        setVerificationCodeBtnEnabled();

        // afterTextChanged skips hidden rows, so recovery needs only the phone and the code.
        if (getIntent().getBooleanExtra(KEY_IS_FORGET, false)) {
            hospotalLayout.setVisibility(View.GONE);
            authenticationLayout.setVisibility(View.GONE);
        }

    }

    private void initAction() {
        verificationCodeBtn.setOnClickListener(this);
        findViewById(R.id.signup_register_button_hospital).setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        phoneNumber.addTextChangedListener(this);
        verificationCode.addTextChangedListener(this);
        hospital.addTextChangedListener(this);
        authenticationName.addTextChangedListener(this);
        authenticationDepartment.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signup_register_button_verification_code:
                verificationButtonClicked();
                break;
            case R.id.signup_register_button_hospital:
                hospitalButtonClicked();
                break;
            case R.id.signup_register_button_next:
                nextButtonClicked();
                break;
        }
    }

    private void verificationButtonClicked() {
        if (!AssistTool.isPhoneNumber(phoneNumber.getText().toString())) {
            // 电话号码无效
            ToastDialog.show(SignupRegisterActivity.this, getResources().getString(R.string.login_prompt_phone_disabled));
            return;
        }

        // A code is generated and sent only after the user confirms the number in the dialog.
        AlertUtil.signupVerificationCode(this, phoneNumber.getText().toString().trim(), new AlertUtil.CallBack() {
            @Override
            public void ok() {
                sendVerificationCode();
            }
        });
    }

    private void hospitalButtonClicked() {
        Intent intent = new Intent(this, HospitalActivity.class);
        intent.putExtra("key_title", getResources().getString(R.string.signup_register_text_hospital_hint));
        startActivityForResult(intent, REQUEST_CODE_ORG);
    }

    private void nextButtonClicked() {
        // Rejects the input if no code has been sent yet, otherwise compares the trimmed entry
        // with index 1. For example, if the pair sent was {"37","482915"}, only "482915" passes.
        if (verificationCodeParams == null || verificationCodeParams.length == 0 || !verificationCodeParams[1].equals(verificationCode.getText().toString().trim())) {
            // 验证码错误
            ToastUtil.showSignupCodeError(this);
            return;
        }

        // 校验手机号
        HttpUtil.signupVerification(this, phoneNumber.getText().toString().trim(), new HttpUtil.CallBackOid() {
            @Override
            public void getOid(Long id) {
                // For recovery, a null id means no account exists. For sign-up, a positive id
                // means the number is already registered. In both cases the flow stops with a
                // dialog.
                if (getIntent().getBooleanExtra(KEY_IS_FORGET, false)) {
                    if (id == null) {
                        // 手机号码不存在
                        AlertUtil.signupPhoneNull(SignupRegisterActivity.this);
                        return;
                    }
                } else {
                    if (id != null &&id > 0) {
                        // 手机号码已经存在
                        AlertUtil.signupPhoneExist(SignupRegisterActivity.this);
                        return;
                    }
                }
                // 跳转至注册-密码页面
                Bundle bundle = new Bundle();
                bundle.putString(SignupPasswordActivity.KEY_TITLE, getIntent().getStringExtra(KEY_TITLE));
                // Sign-up returns above on any positive id, so only recovery forwards an id, which
                // gives the password screen its update wording.
                if (id != null &&id > 0) {
                    bundle.putLong(SignupPasswordActivity.KEY_USER_ID, id);
                }
                // Registration extras go along only if a hospital was picked.
                // SignupPasswordActivity registers when KEY_ORG is present and otherwise sends a
                // password update, so recovery, with orgModel null, takes the update path.
                if (orgModel != null) {
                    bundle.putSerializable(SignupPasswordActivity.KEY_ORG, orgModel);
                    bundle.putString(SignupPasswordActivity.KEY_PHONE, phoneNumber.getText().toString().trim());
                    // Joined as "name-department"; the password screen uses the part before the
                    // first hyphen as the user name.
                    bundle.putString(SignupPasswordActivity.KEY_AUTHENTICATION, authenticationName.getText().toString().trim() + "-" + authenticationDepartment.getText().toString().trim());
                }

                Intent intent = new Intent(SignupRegisterActivity.this, SignupPasswordActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void sendVerificationCode() {
        // 发送随机验证码
        verificationCodeParams = new String[]{AssistTool.getRandomNumber(2), AssistTool.getRandomNumber(6)};
        VerificationCodeTool.sendMessage(this, phoneNumber.getText().toString().trim(), verificationCodeParams, "YOUR_SMS_APP_ID", "YOUR_SMS_TEMPLATE_ID");

        // 显示验证码
        timeLength = TIME_LENGTH_MAX;
        verificationCode.setHint(getResources().getString(R.string.signup_register_edit_verification_code_hint) + verificationCodeParams[0]);
        // Each second the thread posts what=1 while timeLength is not 0, then posts what=2 once
        // and exits. Only the handler decrements timeLength, and the thread just reads it.
        // Starting at 60, the button shows 60 down to 1 and is restored on the tick after.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        Message message = new Message();
                        message.what = 1;
                        if (timeLength == 0) {
                            message.what = 2;
                            handler.sendMessage(message);
                            break;
                        }
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void setVerificationCodeBtnEnabled() {
        // Only the trimmed length is checked here, and it must be exactly 11 characters; the
        // content is validated when the button is pressed.
        if (phoneNumber.getText().toString().trim().length() == 11) {
            verificationCodeBtn.setEnabled(true);
        } else {
            verificationCodeBtn.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        setVerificationCodeBtnEnabled();
        // The base condition is an 11-character phone and a 6-character code, both trimmed. Each
        // visible optional row below can only turn it false.
        boolean isNext = phoneNumber.getText().toString().trim().length() == 11 && verificationCode.getText().toString().trim().length() == 6;
        if (hospotalLayout.getVisibility() == View.VISIBLE) {
            // The hospital text is checked untrimmed, because it is filled from the picked
            // organization's name.
            if (isNext && hospital.getText().length() > 0)
                isNext = true;
            else
                isNext = false;
        }
        if (authenticationLayout.getVisibility() == View.VISIBLE) {
            // Name and department must both be non-blank after trimming, because they are joined
            // into the authentication string.
            if (isNext && authenticationName.getText().toString().trim().length() > 0 && authenticationDepartment.getText().toString().trim().length() > 0) {
                isNext = true;
            } else {
                isNext = false;
            }
        }
        nextBtn.setEnabled(isNext);
    }

    private static class MyHandler extends Handler {
        /**
         * Holds the activity weakly so that queued countdown messages do not keep it reachable.
         */
        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            SignupRegisterActivity activity = (SignupRegisterActivity) reference.get();
            switch (msg.what) {
                case 1:
                    activity.verificationCodeBtn.setEnabled(false);
                    // The count is read first and then decremented, so the first tick shows 60 and
                    // leaves 59 stored.
                    activity.verificationCodeBtn.setText(String.format("%s%s",
                            String.valueOf(activity.timeLength--),
                            activity.getResources().getString(R.string.signup_register_action_verification_code_timer)));
                    break;
                case 2:
                    // Re-enables the button for a new send and restores its normal label.
                    activity.verificationCodeBtn.setEnabled(true);
                    activity.verificationCodeBtn.setText(activity.getResources().getString(R.string.signup_register_action_verification_code));
                    break;
            }
        }
    }
}
