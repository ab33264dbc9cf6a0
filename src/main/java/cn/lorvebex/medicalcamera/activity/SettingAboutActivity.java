/*
 * About screen that shows the installed app version and offers two actions: opening the bundled
 * privacy policy in PropagateActivity, and rating the app through VersionTool.gotoAppStore. It
 * extends the app's BaseActivity, so it gets that class's status bar setup, and it uses the
 * library navigation bar with a back action.
 */
package cn.lorvebex.medicalcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.dfusionlibrary.tool.VersionTool;
import cn.lorvebex.medicalcamera.R;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        setNavigationTitle(getResources().getString(R.string.setting_item4));
        initNavigationBack();

        initWidget();
        initAction();
    }

    private void initWidget() {
        ((TextView) findViewById(R.id.setting_about_textView_version)).setText(DeviceTool.getAppVersionName(this));
    }

    private void initAction() {
        findViewById(R.id.setting_about_score).setOnClickListener(this);
        findViewById(R.id.setting_about_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_privacy:
                Intent intent = new Intent(SettingAboutActivity.this, PropagateActivity.class);
                intent.putExtra(PropagateActivity.INTENT_VALUE_TITLE, getString(R.string.login_policy_title_privacy));
                // This is the same privacy asset address the login screen uses, and isLoadableUrl
                // accepts it because it is a file path under /android_asset/.
                intent.putExtra(PropagateActivity.INTENT_VALUE_HTTP, "file:///android_asset/privacy_policy.html");
                startActivity(intent);
                break;
            case R.id.setting_about_score:
                VersionTool.gotoAppStore(this);
                break;
        }
    }

}
