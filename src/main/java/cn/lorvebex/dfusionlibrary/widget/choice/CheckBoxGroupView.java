/*
 * Builds a titled grid of check boxes from XML attributes, or of radio buttons for the
 * RadioGroupView subclass. choiceValues is split on commas into option labels, and choiceColumns
 * sets how many options fit in a row. Options fill the rows left to right with equal weights, and
 * the last row is padded with empty views so the columns line up. The boxes list, in option order,
 * is the state read by setDataChecked and getDataChecked and used by RadioGroupView for its click
 * handling. Selection is passed as comma-joined label text, so labels must not contain commas.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选组，选项为 choiceValues 中逗号分隔的文字（单选组 RadioGroupView 也由它排布选项）
 */
public class CheckBoxGroupView extends LinearLayout {

    /** 选项按钮 */
    protected List<CompoundButton> boxes = new ArrayList<>();

    public CheckBoxGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /**
     * @param radio true 时选项为单选按钮
     */
    CheckBoxGroupView(Context context, AttributeSet attrs, boolean radio) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.widget_choice_group, this);
        TextView vTitle = (TextView) findViewById(R.id.widget_choice_title);
        LinearLayout vRows = (LinearLayout) findViewById(R.id.widget_choice_rows);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxGroupView);
        String title = a.getString(R.styleable.CheckBoxGroupView_inputTitle);
        String values = a.getString(R.styleable.CheckBoxGroupView_choiceValues);
        int columns = a.getInt(R.styleable.CheckBoxGroupView_choiceColumns, 0);
        a.recycle();
        vTitle.setText(title);
        vTitle.setVisibility(title == null ? GONE : VISIBLE);

        // split keeps empty inner items but drops trailing ones, e.g. "A,,B," gives three labels,
        // one of them empty.
        String[] items = values == null ? new String[0] : values.split(",");
        // A column count of 0 or less puts every option in one row. With no options it becomes 1,
        // so the modulo below never divides by zero.
        if (columns <= 0) {
            columns = Math.max(items.length, 1);
        }
        LinearLayout row = null;
        for (int i = 0; i < items.length; i++) {
            // Example: 5 options in 2 columns start new rows at indexes 0, 2 and 4.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                vRows.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            CompoundButton box = radio ? new RadioButton(context) : new CheckBox(context);
            box.setText(items[i]);
            box.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lib_widget_font));
            // Zero width with weight 1 gives each cell the same share of the row's width.
            row.addView(box, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            boxes.add(box);
        }
        // 最后一行补空位，各列对齐
        for (int i = items.length; row != null && i % columns != 0; i++) {
            // Continuing the example, i starts at 5 and adds one filler before reaching 6. With no
            // options, row stays null and nothing is added.
            row.addView(new View(context), new LayoutParams(0, 0, 1));
        }
    }

    /**
     * 选中文字对应的项（多个用 "," 连接），其他项不变；null 或 "" 取消全部选中
     */
    public void setDataChecked(String value) {
        // Clearing is the only path that unchecks boxes; a non-empty value only adds checks on top
        // of the current ones.
        if (value == null || value.length() == 0) {
            for (CompoundButton box : boxes) {
                box.setChecked(false);
            }
            return;
        }
        for (String item : value.split(",")) {
            for (CompoundButton box : boxes) {
                // Matching compares the text exactly with no trimming, so "A, B" does not match a
                // label "B".
                if (box.getText().toString().equals(item)) {
                    box.setChecked(true);
                }
            }
        }
    }

    /**
     * 选中项的文字，按选项顺序用 "," 连接，未选时为 ""
     */
    public String getDataChecked() {
        StringBuilder builder = new StringBuilder();
        for (CompoundButton box : boxes) {
            if (box.isChecked()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(box.getText().toString());
            }
        }
        return builder.toString();
    }
}
