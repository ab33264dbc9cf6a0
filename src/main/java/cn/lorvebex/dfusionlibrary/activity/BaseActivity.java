/*
 * Gives activities shared helpers for a navigation bar and for the status bar style.
 * setNavigationTitle and initNavigationBack look up navigation_title and navigation_back with
 * findViewById, so they must run after a content view holding both views has been set. Each
 * status-bar method picks a bar color and an icon tone and passes them to setStatusBar, which
 * clears translucency, paints the bar and, on Android 6.0 and later, sets or clears the
 * light-status-bar flag.
 */
package cn.lorvebex.dfusionlibrary.activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 界面基类：导航栏标题、返回按钮和状态栏样式
 */
public class BaseActivity extends Activity {

    /**
     * 设置导航栏标题（布局中的 navigation_title）
     */
    public void setNavigationTitle(String title) {
        ((TextView) findViewById(R.id.navigation_title)).setText(title);
    }

    /**
     * 导航栏返回按钮（布局中的 navigation_back）关闭界面
     */
    public void initNavigationBack() {
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 彩色状态栏，白色文字图标
     */
    public void statusBarIsWithte() {
        setStatusBar(getResources().getColor(R.color.colorPrimary), false);
    }

    /**
     * 白色状态栏，黑色文字图标（Android 6.0 以下没有黑色图标，状态栏用深色）
     */
    public void statusBarIsBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar(getResources().getColor(R.color.colorCommonWhite), true);
        } else {
            setStatusBar(getResources().getColor(R.color.colorCommonBlack), false);
        }
    }

    private void setStatusBar(int color, boolean darkIcons) {
        Window window = getWindow();
        // Translucent status has to be cleared and system-bar backgrounds enabled, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Starts from the current flags and changes only the light-status-bar bit, so other
            // system UI flags already set on the decor view are kept.
            int flags = decorView.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
