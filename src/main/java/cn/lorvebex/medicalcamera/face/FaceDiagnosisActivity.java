/*
 * Shows patient details and the photo from the starting intent, and lets the user pick a lesion
 * type. On start it sends the photo path, height and type to ThirdPortUtil. The photo may be a
 * server address, which is downloaded for display, or a local file; either way pictureSize is set
 * from its bytes and decides whether a loading dialog is shown. On success the returned base64
 * image and probability list fill the result views; on failure only the dialog closes.
 */
package cn.lorvebex.medicalcamera.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.activity.BaseActivity;
import cn.lorvebex.medicalcamera.util.ThirdPortUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 智能诊断(正面照片发送到面容分析服务，显示处理后的图片和各项概率)
 */
public class FaceDiagnosisActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extras read by this screen; the picture path is used both for display and for the upload
     * call.
     */
    public static final String INTENT_PICTURE_PATH = "intent_picture_path";
    public static final String INTENT_CHECK_DATE = "intent_check_date";
    public static final String INTENT_BIRTHDAY = "intent_birthday";
    public static final String INTENT_GENDER = "intent_gender";
    public static final String INTENT_HEIGHT = "intent_height";

    private RadioGroup lesionGroup;
    private ImageView resultImage;
    private TextView resultText;
    /** 要发送的图片的字节数（网络图片下载完成前为 0） */
    private long pictureSize = 0;
    /** 身高（Home 的身高为空时为 ""） */
    private String height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_diagnosis);

        // title
        setNavigationTitle(getResources().getString(R.string.face_diagnosis_title));
        initNavigationBack();

        initWidget();
        findViewById(R.id.face_diagnosis_button_start).setOnClickListener(this);
    }

    private void initWidget() {
        lesionGroup = (RadioGroup) findViewById(R.id.face_diagnosis_group_lesion);
        resultImage = (ImageView) findViewById(R.id.face_diagnosis_image_result);
        resultText = (TextView) findViewById(R.id.face_diagnosis_text_result);

        // 患者信息
        height = getIntent().getStringExtra(INTENT_HEIGHT) == null ? "" : getIntent().getStringExtra(INTENT_HEIGHT);
        ((TextView) findViewById(R.id.face_diagnosis_text_age)).setText(getResources().getString(R.string.face_diagnosis_text_age,
                AssistTool.getAge(getIntent().getStringExtra(INTENT_BIRTHDAY), getIntent().getStringExtra(INTENT_CHECK_DATE))));
        ((TextView) findViewById(R.id.face_diagnosis_text_gender)).setText(getResources().getString(R.string.face_diagnosis_text_gender,
                getIntent().getStringExtra(INTENT_GENDER)));
        ((TextView) findViewById(R.id.face_diagnosis_text_height)).setText(getResources().getString(R.string.face_diagnosis_text_height, height));

        // 病灶类型：列表中的第几项(从1开始)即为类型
        String[] lesionValues = getResources().getString(R.string.face_diagnosis_lesion_values).split(",");
        // Each comma-separated label becomes a radio button, and the first is checked, so a type
        // is selected from the start.
        for (int i = 0; i < lesionValues.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            // generateViewId gives each button a unique id, which getCheckedRadioButtonId needs in
            // order to find it again in diagnosis().
            radioButton.setId(View.generateViewId());
            radioButton.setText(lesionValues[i]);
            lesionGroup.addView(radioButton);
            if (i == 0) radioButton.setChecked(true);
        }

        showPicture(getIntent().getStringExtra(INTENT_PICTURE_PATH));
    }

    /**
     * Shows the picture to be sent: a server address is downloaded first, a local path is read
     * from the file. HttpRequest delivers downloaded bytes on its network thread, so they are
     * shown on the main thread.
     */
    private void showPicture(String path) {
        final ImageView imageView = (ImageView) findViewById(R.id.face_diagnosis_image);
        if (AssistTool.isHttp(path)) {
            HttpRequest.download(this, path, new HttpRequestHanderCallBack() {
                @Override
                public void onReqSuccess(final byte[] bytes) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pictureSize is assigned on the main thread, the same thread
                            // diagnosis() reads it on.
                            pictureSize = bytes.length;
                            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        }
                    });
                }
            });
        } else {
            // File.length() is 0 for a missing file, so the size check then passes.
            pictureSize = new File(path).length();
            // decodeFile returns null for an unreadable file, leaving the view empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.face_diagnosis_button_start) {
            diagnosis();
        }
    }

    /**
     * 发送照片进行诊断
     */
    private void diagnosis() {
        // The type is the checked button's position plus 1, so the third button gives "3". The
        // size check rounds megabytes to two decimals with Locale.US so the decimal point parses.
        // For example, 10,490,000 bytes is 10.004 MB, rounds to 10.00 and still shows the dialog;
        // a size of 0, while a download is unfinished, shows it too.
        String lesionType = String.valueOf(lesionGroup.indexOfChild(findViewById(lesionGroup.getCheckedRadioButtonId())) + 1);
        // ThirdPortUtil 拒绝超过 10M 的图片时只弹出提示、不回调，这时不显示加载框（它不能取消）
        if (Float.parseFloat(String.format(Locale.US, "%.2f", pictureSize / 1024d / 1024d)) <= 10)
            LoadingDialog.show(this);
        ThirdPortUtil.post(this, getIntent().getStringExtra(INTENT_PICTURE_PATH), height,
                lesionType, new ThirdPortUtil.CallBack() {
                    @Override
                    public void success(String imgBase64, List<Float> predictProba) {
                        // Closed before the result views are filled.
                        LoadingDialog.close();
                        showResult(imgBase64, predictProba);
                    }

                    @Override
                    public void fail() {
                        // ThirdPortUtil has already shown the reason; the screen stays as it is.
                        LoadingDialog.close();
                    }
                });
    }

    /**
     * Shows the processed image (base64) and each probability as a percentage, one per line.
     */
    private void showResult(String imgBase64, List<Float> predictProba) {
        // The decoded bytes must form an image; otherwise decodeByteArray returns null and the
        // view shows nothing.
        byte[] bytes = Base64.decode(imgBase64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        resultImage.setImageBitmap(bitmap);
        resultImage.setVisibility(View.VISIBLE);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < predictProba.size(); i++) {
            // A newline goes only between entries, so there is no trailing line.
            if (builder.length() > 0) builder.append("\n");
            // Each probability is scaled to a percentage and numbered from 1, so 0.873 at index 0
            // passes 1 and 87.3 to the string resource.
            builder.append(getResources().getString(R.string.face_diagnosis_text_proba, i + 1, predictProba.get(i) * 100));
        }
        resultText.setText(builder.toString());
        resultText.setVisibility(View.VISIBLE);
    }
}
