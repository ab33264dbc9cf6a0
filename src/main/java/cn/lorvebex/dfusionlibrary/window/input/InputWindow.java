/*
 * A bottom window that edits one text value and returns it to the caller. The static show
 * overloads fill in defaults (plain text type, empty value), pack the title, limit, trimmed value
 * and input type into an Intent, and start this activity for a result. onCreate runs initView,
 * initData and initEvent in that order, so the views exist before the input type and length filter
 * are applied and before the initial value is loaded. onForwardClick stores the trimmed text in
 * editedValue, and setResult returns it under RESULT_VALUE with RESULT_OK.
 */
package cn.lorvebex.dfusionlibrary.window.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

/**
 * ClassName : InputWindow
 * Description : 编辑框类型
 */
public class InputWindow extends BaseBottomWindow {
    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_LIMIT = "INTENT_LIMIT";
    private static final String INTENT_INPUT_TYPE = "INTENT_INPUT_TYPE";
    private static final String INTENT_VALUE = "INTENT_VALUE";

    /**
     * Key the caller reads from the result Intent to get the edited, trimmed text.
     */
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private TextView tvEditTextInfoRemind;
    private EditText etEditTextInfo;
    private View ivEditTextInfoClear;

    /**
     * inputedString tracks the current trimmed text for the clear button, and editedValue holds
     * the text that setResult returns.
     */
    private String inputedString, editedValue;

    /**
     * 从Activity中获取打开输入结果窗口的入口
     *
     * @param activity    当前的Activity，用于跳出窗口
     * @param title       窗口的标题
     * @param limit       限制输入的字数
     * @param requestCode 跳出窗口的请求码
     */
    public static void show(Activity activity, String title, int limit,
                            int requestCode) {
        show(activity, title, limit, InputType.TYPE_CLASS_TEXT, requestCode);
    }

    /**
     * 从Activity中获取打开输入结果窗口的入口
     *
     * @param activity    当前的Activity，用于跳出窗口
     * @param title       窗口的标题
     * @param limit       限制输入的字数
     * @param inputType   输入框的输入类型（电话输入，文本输入，密码输入等）
     * @param requestCode 跳出窗口的请求码
     */
    public static void show(Activity activity, String title, int limit,
                            int inputType, int requestCode) {
        show(activity, title, limit, "", inputType, requestCode);
    }

    /**
     * 从Activity中获取打开输入结果窗口的入口
     *
     * @param activity    当前的Activity，用于跳出窗口
     * @param title       窗口的标题
     * @param limit       限制输入的字数
     * @param value       窗口输入框的原始值
     * @param requestCode 跳出窗口的请求码
     */
    public static void show(Activity activity, String title, int limit,
                            String value, int requestCode) {
        show(activity, title, limit, value, InputType.TYPE_CLASS_TEXT, requestCode);
    }

    /**
     * 从Activity中获取打开输入结果窗口的入口
     *
     * @param activity    当前的Activity，用于跳出窗口
     * @param title       窗口的标题
     * @param limit       限制输入的字数
     * @param value       窗口输入框的原始值
     * @param inputType   输入框的输入类型（电话输入，文本输入，密码输入等）
     * @param requestCode 跳出窗口的请求码
     */
    private static void show(Activity activity, String title, int limit,
                             String value, int inputType, int requestCode) {
        // A null value becomes an empty string, so the extra read back in initEvent and
        // onForwardClick is always a trimmed string from this method.
        Intent intent = new Intent(activity, InputWindow.class)
                .putExtra(INTENT_TITLE, title.trim()).putExtra(INTENT_LIMIT, limit)
                .putExtra(INTENT_VALUE, value == null ? "" : value.trim()).putExtra(INTENT_INPUT_TYPE, inputType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_input);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        etEditTextInfo = (EditText) findViewById(R.id.etEditTextInfo);
        ivEditTextInfoClear = findViewById(R.id.ivEditTextInfoClear);
        tvEditTextInfoRemind = (TextView) findViewById(R.id.tvEditTextInfoRemind);
    }

    @Override
    public void initData() {
        super.initData();
        intent = getIntent();
        // If the extra is missing the limit is 0, and a LengthFilter of 0 then accepts no
        // characters.
        int limit = intent.getIntExtra(INTENT_LIMIT, 0);
        String title = intent.getStringExtra(INTENT_TITLE);
        // The base title is replaced only when the title has non-blank text and the base class
        // provided the title view.
        if (title != null && title.trim().length() > 0 && tvBaseTitle != null)
            tvBaseTitle.setText(title.trim());
        int inputType = intent.getIntExtra(INTENT_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        etEditTextInfo.setInputType(inputType);
        InputFilter[] fs = new InputFilter[1];
        fs[0] = new InputFilter.LengthFilter(limit);
        etEditTextInfo.setFilters(fs);
        // The limit is shown as a hint, for example a limit of 20 gives "限20个字".
        tvEditTextInfoRemind.setText(String.format("限%d个字", limit));
        // 密码类输入统一改为文本密码输入
        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || inputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                || inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || inputType == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
            etEditTextInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void setResult() {
        intent = new Intent();
        intent.putExtra(RESULT_VALUE, editedValue);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        etEditTextInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed before the check, so text made only of spaces still hides
                // the clear button.
                inputedString = s == null ? "" : s.toString().trim();
                if (inputedString.length() == 0)
                    ivEditTextInfoClear.setVisibility(View.GONE);
                else
                    ivEditTextInfoClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivEditTextInfoClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etEditTextInfo.setText("");
            }
        });
        // The initial value is set after the watcher is attached, so onTextChanged runs for it and
        // the clear button starts in the right state.
        etEditTextInfo.setText(getIntent().getStringExtra(INTENT_VALUE));
        // Puts the cursor after the prefilled text.
        etEditTextInfo.setSelection(etEditTextInfo.getText().length());
    }

    @Override
    public void onForwardClick(View view) {
        String value = etEditTextInfo.getText() != null ? etEditTextInfo.getText().toString().trim() : "";
        // editedValue is updated before the change check, so setResult always sees the latest
        // trimmed text.
        editedValue = value;
        // The original value was trimmed in show, so text that differs only by leading or trailing
        // spaces counts as unchanged and the window stays open with a toast.
        if (value.equals(getIntent().getStringExtra(INTENT_VALUE))) {
            ToastDialog.show(context, "内容没有改变哦~");
            return;
        }
        super.onForwardClick(view);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard tied to the edit field while the window closes.
        InputAssistTool.hideKeyboard(context, etEditTextInfo);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
