/*
 * Shows a bottom-sheet activity where the user checks options in two checkbox groups, types a
 * special-face value and free text, and gets them back joined into one string. show launches it
 * with an earlier string. initData parses that string back into checks and text through HolderView
 * and ChildHolder, and setResult serializes the current state under RESULT_VALUE. Segments are
 * separated by ';' and options within a segment by ','. The special-face segment starts with a
 * prefix built from a resource title. initView must bind the views before initData or setResult
 * touch mHolderView.
 */
package cn.lorvebex.medicalcamera.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.widget.choice.CheckBoxGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.widget.edit.MultiLineTextView;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;
import cn.lorvebex.dfusionlibrary.window.input.InputAssistTool;
import cn.lorvebex.medicalcamera.R;

/**
 * intent and context are fields inherited from BaseBottomWindow, not declared here.
 */
public class GHDWindow extends BaseBottomWindow {

    private static final String INTENT_VALUES = "INTENT_VALUES";
    public static final String RESULT_VALUE = "result_value";
    private HolderView mHolderView;

    /**
     * Only a non-empty value is put in the extra, so initData parses an earlier value only when
     * there is one; the caller receives the result for requestCode in its onActivityResult.
     */
    public static void show(Activity activity, String value, int requestCode) {
        Intent intent = new Intent(activity, GHDWindow.class);
        if (value != null && value.length() > 0) {
            intent.putExtra(INTENT_VALUES, value);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_ghd);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        TextView cancel = (TextView) findViewById(R.id.window_ghd_top_cancle);
        RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
        TextView ok = (TextView) findViewById(R.id.window_ghd_top_ok);
        RelativeLayout.LayoutParams okParams = (RelativeLayout.LayoutParams) ok.getLayoutParams();

        cancel.setLayoutParams(cancelParams);
        ok.setLayoutParams(okParams);

        mHolderView = new HolderView();

        mHolderView.mChildren.mGroupView = (CheckBoxGroupView) findViewById(R.id.window_ghd_checkbox_group);
        mHolderView.mChildren.mSpecialFace = (CheckBoxGroupView) findViewById(R.id.window_ghd_special_face);
        mHolderView.mChildren.mSpecialFaceOtherChexbox = (CheckBoxGroupView) findViewById(R.id.window_ghd_special_face_other_checkbox);
        mHolderView.mChildren.mSpecialFaceOtherInput = (InputView) findViewById(R.id.window_ghd_special_face_other_input);
        mHolderView.mOther = (MultiLineTextView) findViewById(R.id.window_ghd_other);

        // Cached so initData can read the launch extra; setResult later replaces this field with
        // the result intent.
        intent = getIntent();
    }

    @Override
    public void initData() {
        super.initData();

        // The free-text box starts empty; initValues then overwrites it with the segment that
        // matched neither checkbox group.
        mHolderView.mOther.setText("");
        if (intent.hasExtra(INTENT_VALUES)) {
            String value = intent.getStringExtra(INTENT_VALUES);
            mHolderView.initValues(value);
        }
    }

    @Override
    protected void setResult() {
        // Example: with A and B checked in the main group, X among special faces, 'foo' typed and
        // 'bar' as free text, the result is 'A,B;P-X,foo;bar', where P- is startString.
        String value = mHolderView.getValues();
        intent = new Intent();
        intent.putExtra(RESULT_VALUE, value);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(R.id.window_ghd_top_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The OK button hands off to the base class's onForwardClick; setResult here only builds
        // the result intent from the current views.
        findViewById(R.id.window_ghd_top_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForwardClick(v);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard through the free-text view after finishing, so it also runs when
        // the window is closed by Cancel.
        InputAssistTool.hideKeyboard(context, mHolderView.mOther.getTextView());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    class HolderView {
        ChildHolder mChildren = new ChildHolder();
        MultiLineTextView mOther;

        void initValues(String value) {
            mOther.setText(mChildren.initValues(value));
        }

        String getValues() {
            StringBuilder builder = new StringBuilder();
            builder.append(mChildren.getValues());
            // Free text goes last, after a ';' only when earlier segments exist; its ASCII ',' and
            // ';' become full-width so that parsing does not split it into pieces.
            if (mOther.getText().length() > 0) {
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(mOther.getText().replaceAll(",", "，")
                        .replaceAll(";", "；"));
            }
            return builder.toString();
        }
    }

    class ChildHolder {
        CheckBoxGroupView mGroupView;
        CheckBoxGroupView mSpecialFace;
        CheckBoxGroupView mSpecialFaceOtherChexbox;
        InputView mSpecialFaceOtherInput;

        // Prefix marking the special-face section in the serialized value
        private String startString = getResources().getString(
                R.string.window_ghd_special_face_title).replaceAll("：", "")
                + "-";

        /**
         * Each ';' segment is tried first against the main group, then as the prefixed
         * special-face segment; if both refuse it, it becomes the free text, and a later unmatched
         * segment replaces an earlier one.
         */
        String initValues(String value) {
            String[] valueList = value.split(";");
            String otherString = "";
            for (String item : valueList) {
                if (!initFirstValues(item) && !initSpecialValues(item)) {
                    otherString = item;
                }
            }
            return otherString;
        }

        /**
         * Returns true if any comma-separated item equals an option in the window_ghd_values
         * resource, and checks each match; a segment with no known item is left to the other
         * parsers.
         */
        private boolean initFirstValues(String value) {
            boolean had = false;
            String values = getResources().getString(R.string.window_ghd_values);
            String[] childrenValueList = value.split(",");
            for (String childValue : childrenValueList) {
                String[] valueList = values.split(",");
                for (String item : valueList) {
                    if (item.equals(childValue)) {
                        had = true;
                        mGroupView.setDataChecked(childValue);
                    }
                }
            }
            return had;
        }

        private boolean initSpecialValues(String value) {
            String values = getResources().getString(R.string.window_ghd_special_face_values);
            String other = getResources().getString(R.string.window_ghd_other);
            // A segment is claimed only when it starts with the prefix, and then true is returned
            // even if none of its items match known options.
            if (value.startsWith(startString)) {
                String childrenString = value.replaceAll(startString, "");
                String[] childrenValueList = childrenString.split(",");
                for (String childValue : childrenValueList) {
                    String[] valueList = values.split(",");
                    boolean had = false;
                    for (String item : valueList) {
                        if (item.equals(childValue)) {
                            had = true;
                            mSpecialFace.setDataChecked(childValue);
                        }
                    }
                    // An item outside the known special faces checks the other box and fills the
                    // input; with several such items, the input keeps only the last one.
                    if (!had) {
                        mSpecialFaceOtherChexbox.setDataChecked(other);
                        mSpecialFaceOtherInput.setInputText(childValue);
                    }
                }
                return true;
            }
            return false;
        }

        String getValues() {
            StringBuilder builder = new StringBuilder();

            // Main-group options come first and carry no prefix, which is how initFirstValues
            // recognizes them when parsing.
            builder.append(mGroupView.getDataChecked());

            if (isNotEmpty(mSpecialFace.getDataChecked())) {
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(startString);
                builder.append(mSpecialFace.getDataChecked());
            }
            // The typed text is written whenever it holds non-blank characters, whether or not the
            // other box is checked.
            if (isNotEmpty(mSpecialFaceOtherInput.getInputText())) {
                // The typed special-face text joins the existing prefixed segment with ','. If no
                // box was checked, it opens that segment itself, so re-parsing sends it back to
                // the "other" input. Like the free text, its ASCII ',' and ';' become full-width,
                // so re-parsing keeps it whole.
                if (builder.toString().contains(startString)) {
                    builder.append(",");
                } else {
                    if (builder.length() > 0) {
                        builder.append(";");
                    }
                    builder.append(startString);
                }
                builder.append(getString(mSpecialFaceOtherInput.getInputText()).replaceAll(",", "，")
                        .replaceAll(";", "；"));
            }
            return builder.toString();
        }

        /**
         * Whitespace-only values count as empty, so a blank special-face input adds nothing to the
         * result.
         */
        boolean isNotEmpty(String value) {
            return value != null && value.trim().length() > 0;
        }

        /**
         * Turns a null input text into an empty string so that nothing null is appended.
         */
        String getString(String value) {
            return value == null ? "" : value;
        }
    }
}
