/*
 * Stacks an optional title above an EditText and exposes the text and the EditText itself; the
 * title is hidden when the inputTitle attribute is absent.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 带标题的多行输入框
 */
public class MultiLineTextView extends LinearLayout {

    private EditText vEditText;

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_multi_line_text_view, this);
        TextView vTitle = (TextView) findViewById(R.id.widget_multi_line_title);
        vEditText = (EditText) findViewById(R.id.widget_multi_line_text);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLineTextView);
        String title = a.getString(R.styleable.MultiLineTextView_inputTitle);
        vTitle.setText(title);
        vTitle.setVisibility(title == null ? GONE : VISIBLE);
        vEditText.setHint(a.getString(R.styleable.MultiLineTextView_android_hint));
        a.recycle();
    }

    public void setText(String text) {
        // A null text clears the field, as EditText.setText treats null as empty.
        vEditText.setText(text);
    }

    /**
     * 输入的文字，没有时为 ""
     */
    public String getText() {
        // Unlike InputView.getInputText, empty input comes back as "" rather than null.
        return vEditText.getText().toString();
    }

    /**
     * 输入框
     */
    public EditText getTextView() {
        // Gives direct access to the inner EditText for settings this class has no method for,
        // such as listeners or the input type.
        return vEditText;
    }
}
