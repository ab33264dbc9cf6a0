/*
 * Static helper that hides the soft keyboard for the window that holds a given view.
 */
package cn.lorvebex.dfusionlibrary.window.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入辅助工具
 */
public class InputAssistTool {

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param view    获得输入焦点的控件
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
