/*
 * Wraps an EditText with an optional title and configures it from XML attributes: hint, inputType
 * (plain text by default), imeOptions (Done by default) and an inputEditable flag. One optional
 * listener receives every text change, with this InputView passed as the view, and the soft
 * keyboard's Search action. Other editor actions fall through to the default handling.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 带标题的输入框
 */
public class InputView extends LinearLayout {

    public interface OnInputViewTextChangeListener {
        /** 软键盘的搜索键 */
        void onInputViewSearchEvent();

        /** 文字改变，view 为 InputView 本身 */
        void onInputeViewTextChanged(View view, CharSequence charSequence, int start, int before, int count);
    }

    private EditText vEditText;
    private OnInputViewTextChangeListener listener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.widget_input_view, this);
        TextView vTitle = (TextView) findViewById(R.id.widget_input_title);
        vEditText = (EditText) findViewById(R.id.widget_input_text);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        String title = a.getString(R.styleable.InputView_inputTitle);
        vTitle.setText(title);
        vTitle.setVisibility(title == null ? GONE : VISIBLE);
        vEditText.setHint(a.getString(R.styleable.InputView_android_hint));
        // With no inputType attribute, TYPE_CLASS_TEXT gives a single-line plain text field.
        vEditText.setInputType(a.getInt(R.styleable.InputView_android_inputType, InputType.TYPE_CLASS_TEXT));
        vEditText.setImeOptions(a.getInt(R.styleable.InputView_android_imeOptions, EditorInfo.IME_ACTION_DONE));
        // Turning off focus and the cursor stops typing but still lets the field show text, and
        // setInputText can still change it.
        if (!a.getBoolean(R.styleable.InputView_inputEditable, true)) {
            vEditText.setFocusable(false);
            vEditText.setCursorVisible(false);
        }
        a.recycle();

        // The watcher is added once here, so it fires for setInputText calls as well as for
        // typing.
        vEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onInputeViewTextChanged(InputView.this, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        vEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search arrives only if imeOptions is actionSearch. Returning true consumes the
                // action; false leaves it to the default handling, such as moving focus or closing
                // the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
                    listener.onInputViewSearchEvent();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置文字，null 为清空
     */
    public void setInputText(String text) {
        vEditText.setText(text);
    }

    /**
     * 输入的文字，没有文字时为 null
     */
    public String getInputText() {
        String text = vEditText.getText().toString();
        // Only a truly empty field gives null; a field holding only spaces returns those spaces.
        return text.length() == 0 ? null : text;
    }

    public void setInputType(int type) {
        vEditText.setInputType(type);
    }

    public void setOnEditTextChangeListener(OnInputViewTextChangeListener listener) {
        this.listener = listener;
    }
}
