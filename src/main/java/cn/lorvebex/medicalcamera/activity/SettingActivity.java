/*
 * Runs the settings screen: it shows the cache size reported by CatchFileTool and sends clicks on
 * the rows and the quit button to one click handler. Rows open the account, about and instructions
 * screens, show the email dialog, or ask before clearing the cache, after which the size label is
 * read again. Quit sets the shared ConstantUtil.thisActivityClose flag before finishing, so a
 * screen that tests that flag when restarted, such as SignupRegisterActivity, also closes.
 */
package cn.lorvebex.medicalcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.CatchFileTool;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.util.AlertUtil;
import cn.lorvebex.medicalcamera.util.ConstantUtil;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setNavigationTitle(getResources().getString(R.string.setting_title));
        initNavigationBack();
        initAction();
        // Must come after setContentView, because updateCatchSize looks up its label by id in the
        // inflated layout.
        updateCatchSize();
    }

    /**
     * Overwrites the label with the current value from CatchFileTool.getTotalCacheSize; it runs
     * once at start and again after each confirmed clear.
     */
    private void updateCatchSize(){
        TextView detailView = (TextView)findViewById(R.id.setting_item2_detail);
        detailView.setText(CatchFileTool.getTotalCacheSize(this));
    }

    private void initAction() {
        // All targets share this activity as listener, and onClick tells them apart by view id.
        findViewById(R.id.setting_item1).setOnClickListener(this);
        findViewById(R.id.setting_item2).setOnClickListener(this);
        findViewById(R.id.setting_item3).setOnClickListener(this);
        findViewById(R.id.setting_item4).setOnClickListener(this);
        findViewById(R.id.setting_item6).setOnClickListener(this);

        findViewById(R.id.setting_button_quit).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_item1:
                startActivity(new Intent(SettingActivity.this, SettingAccountActivity.class));
                break;
            case R.id.setting_item2:
                AlertUtil.showClearCatch(SettingActivity.this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        // Clearing happens only inside the confirm callback, and the label is read
                        // again straight after so it shows the emptied cache.
                        CatchFileTool.clearAllCache(SettingActivity.this);
                        updateCatchSize();
                    }
                });
                break;
            case R.id.setting_item3:
                AlertUtil.showEmail(SettingActivity.this);
                break;
            case R.id.setting_item4:
                startActivity(new Intent(SettingActivity.this, SettingAboutActivity.class));
                break;
            case R.id.setting_item6:
                Intent intent = new Intent(SettingActivity.this, InstructionsActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_button_quit:
                // The flag is raised before finish() so that screens checking it in onRestart
                // close as well.
                ConstantUtil.thisActivityClose = true;
                finish();
                break;
        }
    }
}
