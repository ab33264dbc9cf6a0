/*
 * Shared activity base for this app: after the library base's onCreate, it calls
 * statusBarIsWithte.
 */
package cn.lorvebex.medicalcamera.activity;

import android.os.Bundle;

public class BaseActivity extends cn.lorvebex.dfusionlibrary.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsWithte();
    }
}
