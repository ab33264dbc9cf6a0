package cn.lorvebex.medicalcamera.activity.organization.searchList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * 搜索输入框(单行，键盘回车键为搜索)
 */
public class SearchEtitText extends EditText {

    public SearchEtitText(Context context) {
        super(context);
        init();
    }

    public SearchEtitText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEtitText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * One line only, so Enter does not insert a line break; the keyboard's action key is "search"
     * and reaches the OnEditorActionListener as EditorInfo.IME_ACTION_SEARCH.
     */
    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
