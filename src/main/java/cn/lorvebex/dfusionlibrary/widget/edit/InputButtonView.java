/*
 * Shows an optional title, a TextView for the value and a button in one row. The text is set from
 * code through setInputText. Clicks on the text and on the button go through one listener that
 * reports this view's id, so a single OnButtonClickListener can serve several of these views and
 * tell them apart.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 带标题和按钮的文字框，文字由按钮打开的选择窗口填入
 */
public class InputButtonView extends LinearLayout {

    public interface OnButtonClickListener {
        /** id 为 InputButtonView 的 id */
        void onClick(int id);
    }

    private TextView vText;
    private OnButtonClickListener listener;

    public InputButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.widget_input_button_view, this);
        TextView vTitle = (TextView) findViewById(R.id.widget_input_button_title);
        vText = (TextView) findViewById(R.id.widget_input_button_text);
        View vButton = findViewById(R.id.widget_input_button_action);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputButtonView);
        String title = a.getString(R.styleable.InputButtonView_inputTitle);
        vTitle.setText(title);
        // The title row is hidden when the inputTitle attribute is absent.
        vTitle.setVisibility(title == null ? GONE : VISIBLE);
        vText.setHint(a.getString(R.styleable.InputButtonView_android_hint));
        a.recycle();

        // The listener field is read when a click happens, so setOnButtonClickListener may be
        // called at any time after construction.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getId() is View.NO_ID when no id was set in XML or code, which makes several
                    // such views indistinguishable to a shared listener.
                    listener.onClick(getId());
                }
            }
        };
        vText.setOnClickListener(clickListener);
        vButton.setOnClickListener(clickListener);
    }

    /**
     * 设置文字，null 为清空
     */
    public void setInputText(String text) {
        vText.setText(text);
    }

    /**
     * 文字，没有文字时为 null
     */
    public String getInputText() {
        String text = vText.getText().toString();
        // Empty text becomes null, so callers can test for "nothing chosen" with a null check.
        return text.length() == 0 ? null : text;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
