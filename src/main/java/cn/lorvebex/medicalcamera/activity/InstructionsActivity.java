/*
 * Screen that shows the bundled instructions page from the app's assets in a WebView, with a black
 * status bar, a titled navigation bar and a back action.
 */
package cn.lorvebex.medicalcamera.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.lorvebex.medicalcamera.R;

public class InstructionsActivity extends cn.lorvebex.dfusionlibrary.activity.BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsBlack();
        setContentView(R.layout.activity_instructions);

        setNavigationTitle(getResources().getString(R.string.setting_item6));
        initNavigationBack();

        initWidget();
    }

    private void initWidget(){
        WebView webView = findViewById(R.id.instructions_webview);
        // No WebSettings are changed here, so the WebView's default settings apply to this page.
        webView.loadUrl("file:///android_asset/instructions/index.html");
    }
}
