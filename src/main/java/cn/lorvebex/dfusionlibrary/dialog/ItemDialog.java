/*
 * Shows a list of strings in a styled dialog and reports which row was tapped. `showDialog` builds
 * and shows the dialog. `onCreate` then inflates the layout, shows or hides the title, and binds
 * the items through the inner adapter. A tap hands the position and text to the listener, if one
 * is set, and then dismisses the dialog. The items array is passed by reference from the
 * constructor to the adapter.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.base.BaseAdapter;

/**
 * Dialog包装类
 */
public class ItemDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * 上下文
     */
    private Activity context;

    /**
     * list
     */
    private String[] items;

    /**
     * adapter
     */
    private ItemAdapter adapter;

    /**
     * 标题
     */
    private String title;

    /**
     * 点击监听
     */
    private OnDialogItemClickListener listener;

    /**
     * 显示Dialog
     */
    public static void showDialog(Activity context, String[] items, OnDialogItemClickListener listener) {
        // A null title makes `onCreate` hide the title view.
        showDialog(context, null, items, listener);
    }

    /**
     * 显示Dialog
     * 会根据标题是否填写,处理标题是否显示
     */
    public static void showDialog(Activity context, String title, String[] items, OnDialogItemClickListener listener) {
        new ItemDialog(context, items, title, listener)
                .show();
    }

    /**
     * 构造
     */
    private ItemDialog(Activity context, String[] resource, String title, OnDialogItemClickListener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        // The array reference is stored, not copied, so changes to its elements before `onCreate`
        // appear in the list.
        items = resource;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog);
        setCanceledOnTouchOutside(true);

        // 获取控件并定义
        TextView tvTitle = (TextView) findViewById(R.id.tvItemDialogTitle);
        ListView lvList = (ListView) findViewById(R.id.lvItemDialog);

        // 设置标题
        if (title != null && title.trim().length() > 0) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title.trim());
        } else tvTitle.setVisibility(View.GONE);

        // 设置adapter
        adapter = new ItemAdapter(context, items);
        lvList.setAdapter(adapter);

        // 设置item点击
        lvList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            String item = adapter == null ? null : (String) adapter.getItem(position);
            listener.onDialogItemClick(position, item);
        }

        // Runs whether or not a listener is set, so any tap on a row closes the dialog.
        dismiss();
    }


    /**
     * item 监听
     */
    public interface OnDialogItemClickListener {
        void onDialogItemClick(int position, String name);
    }

    private class ItemAdapter extends BaseAdapter {
        /**
         * 上下文
         */
        private Activity mContext;

        /**
         * 数据源
         */
        private String[] resourceData;

        private ItemAdapter(Activity context, String[] resource) {
            super(context);
            mContext = context;
            resourceData = resource;
        }

        @Override
        public int getCount() {
            // A null array gives zero rows, so `getView` is never asked to index into it.
            return resourceData == null ? 0 : resourceData.length;
        }

        @Override
        public Object getItem(int position) {
            return resourceData == null ? null : resourceData[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, e.g. row 3 has id 3.
            return resourceData == null ? -1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text is replaced; a new row is inflated
            // without a parent.
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_item, null);

            TextView tvName = (TextView) convertView.findViewById(R.id.item_dialog_item_text);
            tvName.setText(resourceData[position]);

            return convertView;
        }
    }
}
