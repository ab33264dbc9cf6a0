/*
 * Takes a new password, typed twice, and either registers a new account or changes an existing
 * account's password through HttpUtil. Intent extras pick the mode: if KEY_ORG is present, a
 * RegisterUser is built from the phone, authentication string and organization that were passed
 * in, otherwise an update is sent for KEY_USER_ID. With KEY_RESET an old-password row is shown and
 * checked against ConstantUtil.user. One TextWatcher enables the submit button only while every
 * visible field holds 6 to 16 characters. On success the shared close flag is set, so the register
 * screen below finishes when it restarts.
 */
package cn.lorvebex.medicalcamera.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.model.Organization;
import cn.lorvebex.medicalcamera.model.RegisterUser;
import cn.lorvebex.medicalcamera.util.AlertUtil;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.HttpUtil;
import cn.lorvebex.medicalcamera.util.ToastUtil;

public class SignupPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Intent extra keys read here. SignupRegisterActivity fills in the title, user id,
     * organization, phone and authentication keys.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_AUTHENTICATION = "key_authentication";
    public static final String KEY_ORG = "key_org";
    public static final String KEY_RESET = "key_reset";

    private Button nextBtn;
    private EditText oldEdit;
    private EditText firstEdit;
    private EditText sureEdit;
    private RelativeLayout oldLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_password);

        // title
        setNavigationTitle(getIntent().getStringExtra(KEY_TITLE));
        initNavigationBack();

        initWeight();
        initAction();
    }

    private void initWeight() {
        oldLayout = (RelativeLayout) findViewById(R.id.signup_password_layout_old);
        oldEdit = (EditText) findViewById(R.id.signup_password_editText_old);
        firstEdit = (EditText) findViewById(R.id.signup_password_editText_first);
        sureEdit = (EditText) findViewById(R.id.signup_password_editText_sure);
        nextBtn = (Button) findViewById(R.id.signup_password_button_next);

        TextView tip = (TextView) findViewById(R.id.signup_password_textView_tip);
        // The extra defaults to 0, so only a positive id switches the button and tip to the update
        // wording. This changes only the text, because saveData chooses its path by KEY_ORG.
        if (getIntent().getLongExtra(KEY_USER_ID, 0) > 0) {
            // 修改
            nextBtn.setText(getResources().getString(R.string.signup_password_action_update));
            tip.setText(getResources().getString(R.string.signup_password_text_tip_update));
        }

        // The old-password row's visibility is the state that saveData and afterTextChanged test
        // later, so it is fixed here before any typing.
        if (!getIntent().getBooleanExtra(KEY_RESET, false)) {
            oldLayout.setVisibility(View.GONE);
        } else {
            oldLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initAction() {
        oldEdit.addTextChangedListener(this);
        firstEdit.addTextChangedListener(this);
        sureEdit.addTextChangedListener(this);
        nextBtn.setOnClickListener(this);

        // Back-arrow clicks come to onClick, which asks for confirmation before leaving.
        findViewById(R.id.navigation_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_back:
                AlertUtil.signupBack(this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        // Leaving this way clears the flag, so the register screen underneath
                        // stays open when it restarts.
                        ConstantUtil.thisActivityClose = false;
                        finish();
                    }
                });
                break;
            case R.id.signup_password_button_next:
                saveData();
                break;
        }
    }

    private void saveData() {
        // The old-password check runs only when the row is visible. It compares plain text with
        // the login password of ConstantUtil.user, so that user must be set in reset mode.
        if (oldLayout.getVisibility() == View.VISIBLE) {
            if (!oldEdit.getText().toString().equals(ConstantUtil.user.getLoginPassword())) {
                // 旧密码出错
                ToastUtil.showSignupOrgPassowrdError(this);
                return;
            }
        }

        // The comparison uses the untrimmed text, but the value sent is trimmed. For example,
        // "abc123 " typed in both fields passes, and "abc123" is saved.
        if (!firstEdit.getText().toString().equals(sureEdit.getText().toString())) {
            // 两次密输入不同
            ToastUtil.showSignupPassowrdError(this);
            return;
        }

        // KEY_ORG is present only when a hospital was chosen on the register screen, so its
        // presence means a new account.
        if (getIntent().hasExtra(KEY_ORG)) {
            // 新增
            RegisterUser registerUser = new RegisterUser();
            registerUser.setUserPhoneNumber(getIntent().getStringExtra(KEY_PHONE));
            registerUser.setLoginPassword(sureEdit.getText().toString().trim());
            registerUser.setUserAuthentication(getIntent().getStringExtra(KEY_AUTHENTICATION));
            Organization org = (Organization) getIntent().getSerializableExtra(KEY_ORG);
            registerUser.setUserOrganizationId(org.getOid());
            registerUser.setUserOrganizationUuid(org.getUuid());
            registerUser.setUserOrganizationName(org.getName());
            // The user name is the authentication text before its first hyphen, so
            // "Doctor-Surgery" gives "Doctor".
            registerUser.setUserName(registerUser.getUserAuthentication().split("-")[0]);

            HttpUtil.signupSave(this, registerUser, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    ConstantUtil.thisActivityClose = true;
                    ToastUtil.showCommonSaveSuccess(SignupPasswordActivity.this);
                    finish();
                }
            });
        } else {
            // 修改
            HttpUtil.signupUpdate(this, getIntent().getLongExtra(KEY_USER_ID, 0), null, sureEdit.getText().toString().trim(), null, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    // 修改本地密码
                    if (ConstantUtil.user != null) {
                    ConstantUtil.user.setLoginPassword(sureEdit.getText().toString().trim());
                    RegisterUser.saveToLocal(SignupPasswordActivity.this, ConstantUtil.user);
                    }
                    ConstantUtil.thisActivityClose = true;
                    finish();
                }
            });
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
        // Both new-password fields must be 6 to 16 characters long. For example, lengths 5 and 8
        // keep the button disabled, and 6 and 16 enable it.
        boolean isNext = firstEdit.getText().length() >= 6 && firstEdit.getText().length() <= 16
                && sureEdit.getText().length() >= 6 && sureEdit.getText().length() <= 16;
        // In reset mode the old password must also be 6 to 16 characters, otherwise the button
        // stays off.
        if (oldLayout.getVisibility() == View.VISIBLE) {
            if (isNext && oldEdit.getText().length() >= 6 && oldEdit.getText().length() <= 16) {
                isNext = true;
            } else {
                isNext = false;
            }
        }
        // Recomputed after each edit in any of the three watched fields, so the button always
        // matches the current input.
        nextBtn.setEnabled(isNext);
    }
}
