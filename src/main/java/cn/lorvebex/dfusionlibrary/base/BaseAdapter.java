/*
 * Base list adapter that keeps the Context given to its constructor for subclasses and leaves
 * every item method of the platform adapter to them.
 */
package cn.lorvebex.dfusionlibrary.base;

import android.content.Context;

/**
 * 列表适配器基类
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

    /**
     * 上下文
     */
    protected Context context;

    public BaseAdapter(Context context) {
        this.context = context;
    }
}
