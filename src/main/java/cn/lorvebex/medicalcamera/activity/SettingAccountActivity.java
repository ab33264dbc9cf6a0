/*
 * Account settings screen that shows the shared ConstantUtil.user and lets the user change the
 * nickname, the phone number or the password. Nickname and phone edits come back as InputWindow
 * results in onActivityResult. A phone change first asks for the current password, and only a
 * matching password opens the phone input. Each accepted edit goes to signupUpdate, and only its
 * ok callback writes the value into the shared user and calls saveCommit. Password changes are
 * handed to SignupPasswordActivity.
 */
package cn.lorvebex.medicalcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.window.input.InputWindow;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.model.RegisterUser;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.HttpUtil;
import cn.lorvebex.medicalcamera.util.ToastUtil;

public class SettingAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The request codes tie each InputWindow result back to its step; a phone change goes through
     * 1 and then 2.
     */
    private static final int REQUEST_VERIFICATION_PASSWORD = 1;
    private static final int REQUEST_UPDATE_PHONE = 2;
    private static final int REQUEST_UPDATE_NICK_NAME = 3;

    private TextView uuidDetail;
    private TextView nickNameDetail;
    private TextView phoneDetail;
    private TextView passwordDetail;
    private TextView authenticationDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);

        setNavigationTitle(getResources().getString(R.string.setting_item1));
        initNavigationBack();

        initWidget();
        initAction();
    }

    private void initWidget() {
        uuidDetail = findViewById(R.id.setting_account_item1_phone);
        nickNameDetail = findViewById(R.id.setting_account_nick_name_detail);
        phoneDetail = findViewById(R.id.setting_account_phone_detail);
        passwordDetail = findViewById(R.id.setting_account_password_detail);
        authenticationDetail = findViewById(R.id.setting_account_authentication_detail);

        initData();
    }

    private void initAction() {
        findViewById(R.id.setting_account_nick_name).setOnClickListener(this);
        findViewById(R.id.setting_account_phone).setOnClickListener(this);
        findViewById(R.id.setting_account_password).setOnClickListener(this);
    }

    /**
     * Every field is read from ConstantUtil.user, which must be set before this screen opens.
     */
    private void initData() {
        uuidDetail.setText(String.format("UUID：%s", ConstantUtil.user.getUuid()));
        nickNameDetail.setText(ConstantUtil.user.getUserName());
        String phone = ConstantUtil.user.getUserPhoneNumber();
        // The middle of the number is masked: "13812345678" becomes "138****5678". The phone needs
        // at least 7 characters, or substring throws.
        String phoneShow = phone.substring(0, 3) + "****" + phone.substring(7);
        phoneDetail.setText(phoneShow);
        passwordDetail.setText(AssistTool.judgePasswordStrength(ConstantUtil.user.getLoginPassword()));
        // Only state 1 shows as authenticated; any other value shows as not authenticated.
        authenticationDetail.setText(ConstantUtil.user.getUserAuthenticationState() == 1 ? "已认证" : "未认证");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled windows, and any result other than RESULT_OK, return here without changes.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_VERIFICATION_PASSWORD) {
            String password = data.getStringExtra("RESULT_VALUE");
            // A wrong password ends the flow with no message; a match opens the numeric phone
            // input under REQUEST_UPDATE_PHONE.
            if (password.equals(ConstantUtil.user.getLoginPassword())) {
                InputWindow.show(SettingAccountActivity.this, getString(R.string.setting_account_prompt_update_phone_title), 11, InputType.TYPE_CLASS_NUMBER, REQUEST_UPDATE_PHONE);
            }
        } else if (requestCode == REQUEST_UPDATE_PHONE) {
            // The user keeps the new value only once the server has taken it.
            final String phone = data.getStringExtra("RESULT_VALUE");
            // An invalid number is rejected with the login screen's invalid-phone message before
            // any request is sent.
            if (!AssistTool.isPhoneNumber(phone)) {
                ToastDialog.show(this, getString(R.string.login_prompt_phone_disabled));
                return;
            }
            // Only the phone argument is non-null here, while the nickname branch below fills only
            // the fifth argument.
            HttpUtil.signupUpdate(this, ConstantUtil.user.getOid(), phone, null, null, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    ConstantUtil.user.setUserPhoneNumber(phone);
                    saveCommit();
                }
            });
        } else if (requestCode == REQUEST_UPDATE_NICK_NAME) {
            // The nickname is not checked here, so whatever the window returns is sent.
            final String userName = data.getStringExtra("RESULT_VALUE");
            HttpUtil.signupUpdate(this, ConstantUtil.user.getOid(), null, null, userName, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    ConstantUtil.user.setUserName(userName);
                    saveCommit();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The shared close flag is reset each time this screen comes back.
        ConstantUtil.thisActivityClose = false;
    }

    /**
     * The user is saved, a toast confirms the change, and then the fields are refilled so the
     * masked phone and the name on screen match the saved values.
     */
    private void saveCommit() {
        RegisterUser.saveToLocal(this, ConstantUtil.user);
        ToastUtil.showCommonUpdateSuccess(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_account_nick_name:
                InputWindow.show(this, getString(R.string.setting_account_item3), 30, REQUEST_UPDATE_NICK_NAME);
                break;
            case R.id.setting_account_phone:
                // A phone change starts with a password-type input, whose result comes back as
                // REQUEST_VERIFICATION_PASSWORD.
                InputWindow.show(this, getString(R.string.setting_account_prompt_verifation_password_title), 16, InputType.TYPE_TEXT_VARIATION_PASSWORD, REQUEST_VERIFICATION_PASSWORD);
                break;
            case R.id.setting_account_password:
                Intent intent = new Intent(SettingAccountActivity.this, SignupPasswordActivity.class);
                intent.putExtra("key_title", getResources().getString(R.string.setting_account_reset_password));
                // SignupPasswordActivity receives the user oid and key_reset set to true.
                intent.putExtra("key_user_id", ConstantUtil.user.getOid());
                intent.putExtra("key_reset", true);
                startActivity(intent);
                break;
        }
    }
}
