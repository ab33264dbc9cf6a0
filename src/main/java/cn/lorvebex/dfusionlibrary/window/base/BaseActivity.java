/*
 * Base activity that keeps a self-reference in context, declares the view, data and event hooks
 * that subclasses implement, and replaces the closing transition when enterAnim or exitAnim is
 * set.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 窗口界面基类
 */
public abstract class BaseActivity extends Activity {

    /** 当前界面 */
    protected BaseActivity context;
    /** 关闭界面时的进入、退出动画，0 为系统默认 */
    protected int enterAnim = 0;
    protected int exitAnim = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, so context is null until onCreate has run.
        context = this;
    }

    public abstract Activity getActivity();

    /** 查找控件 */
    public abstract void initView();

    /** 填充数据 */
    public abstract void initData();

    /** 绑定事件 */
    public abstract void initEvent();

    /**
     * 在新线程中运行
     */
    public void runThread(String name, Runnable runnable) {
        // Starts a new thread on each call; name only labels the thread.
        new Thread(runnable, name).start();
    }

    /**
     * 在主线程中运行
     */
    public void runUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void finish() {
        super.finish();
        if (enterAnim != 0 || exitAnim != 0) {
            // Applied right after finish(), where the platform takes it as the closing transition.
            // With both values at 0, the default transition stays.
            overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
