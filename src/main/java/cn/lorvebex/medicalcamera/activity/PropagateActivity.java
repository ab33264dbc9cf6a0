/*
 * WebView screen that shows a title and a page address passed in by the caller, with a progress
 * bar that tracks loading. The requested address is loaded only if isLoadableUrl accepts it;
 * otherwise a bundled asset page is shown. Page scripts get a "domain" bridge whose gogo method
 * opens a URI through ACTION_VIEW, while link clicks inside the page are consumed without
 * navigating. Progress callbacks from both clients feed updateProgress.
 */
package cn.lorvebex.medicalcamera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.util.ToastUtil;

public class PropagateActivity extends cn.lorvebex.dfusionlibrary.activity.BaseActivity {
    /**
     * These are the extra keys callers use for the navigation title and the page address.
     */
    public static String INTENT_VALUE_TITLE = "intent_value_title";
    public static String INTENT_VALUE_HTTP = "intent_value_http";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsBlack();
        setContentView(R.layout.activity_propagate);

        setNavigationTitle(getIntent().getStringExtra(INTENT_VALUE_TITLE));
        initNavigationBack();

        progressBar = findViewById(R.id.propagate_progress);
        webView = findViewById(R.id.propagate_web);
        // The bar is set to 5 before the WebView reports anything, so it is visible from the
        // start.
        updateProgress(5);

        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        initWebView(webView);
        // The bridge is registered before any load, so the first page can already call
        // domain.gogo.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void gogo(String uri, String activityPath) {
                // startActivity throws when no app handles the ACTION_VIEW intent; the exception
                // is printed and the page stays as it was.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, "domain");

        webView.setWebChromeClient(new WebChromeClient() {


            public void onProgressChanged(WebView view, int progress) {
                updateProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the host handled the URL, and since nothing
                // else is done, a clicked link leaves the current page in place.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                updateProgress(100);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                updateProgress(0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error hides the bar as a finished load would, then shows a toast.
                updateProgress(100);
                ToastUtil.showCommonLoadError(PropagateActivity.this);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        String requestedUrl = getIntent().getStringExtra(INTENT_VALUE_HTTP);
        if (getIntent().hasExtra(INTENT_VALUE_HTTP) && isLoadableUrl(requestedUrl)) {
            webView.loadUrl(requestedUrl);
        } else {
            webView.loadUrl("file:///android_asset/science_popularization.html");
        }
    }

    private static boolean isLoadableUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return true;
        }
        String path = uri.getPath();
        return "file".equalsIgnoreCase(scheme)
                && (uri.getAuthority() == null || uri.getAuthority().isEmpty())
                && path != null
                && path.startsWith("/android_asset/")
                && !path.contains("..")
                && !url.contains("..");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        // initWebView() applies every setting before any page is loaded, so the first page already
        // runs with them.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
    }

    private void updateProgress(int number) {
        // Any value of 100 or more hides the bar, and values below it show it, animated on Android
        // N and later where the two-argument setProgress exists.
        if (number < 100) {
            progressBar.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(number, true);
            } else {
                progressBar.setProgress(number);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
