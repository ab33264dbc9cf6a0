/*
 * Drives a patient data-entry form for one examination. It fills a HomeView holder from a Patient
 * and a picture list, lets the user search by hospital number, and opens picker windows whose
 * results come back through onActivityResult. It then saves the model to the local database on a
 * background thread. The VALUE_KEY_IS_HOME extra (default true) picks the mode: home mode shows
 * search, settings and history and starts the sync service, while edit mode locks the passed
 * record and unlocks it on leaving. Worker threads report to MyHandler with code 2 (saved) or 4
 * (unlocked, so finish).
 */
package cn.lorvebex.medicalcamera.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.picture.PicturePreviewActivity;
import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.dfusionlibrary.tool.VersionTool;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.place.NativePlacePickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.activity.BaseActivity;
import cn.lorvebex.medicalcamera.activity.SettingActivity;
import cn.lorvebex.medicalcamera.activity.history.HistoryActivity;
import cn.lorvebex.medicalcamera.activity.organization.searchList.SearchEtitText;
import cn.lorvebex.medicalcamera.face.FaceDiagnosisActivity;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.model.Picture;
import cn.lorvebex.medicalcamera.service.SynchrodataService;
import cn.lorvebex.medicalcamera.sqlit.HeightWeightPercentileDB;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.HttpUtil;
import cn.lorvebex.medicalcamera.util.ToastUtil;
import cn.lorvebex.medicalcamera.window.GHDWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
        InputButtonView.OnButtonClickListener, InputView.OnInputViewTextChangeListener,
        OnRadioGroupViewListener {
    /**
     * Intent extra holding a serialized Patient to load; without it the form starts from the empty
     * Patient made by clearData.
     */
    public static final String VALUE_KEY_MODEL = "value_key_model";
    /**
     * True or absent means home mode; false means an existing record is being edited.
     */
    public static final String VALUE_KEY_IS_HOME = "value_key_is_home";
    /**
     * Index of the section02 entry (examination) that the form reads and writes; defaults to 0.
     */
    public static final String VALUE_KEY_SECTION02_INDEX = "value_key_section02_index";
    /**
     * Request codes handed to picker windows and the picture list; onActivityResult dispatches on
     * these values.
     */
    private static final int RESULT_REQUEST_NATIVE_PLACE = 0;
    private static final int RESULT_REQUEST_CAMERA = 1;
    private static final int RESULT_REQUEST_BIRTHDAY = 2;
    private static final int RESULT_REQUEST_NATION = 5;
    private static final int RESULT_REQUEST_CHECK_DATE = 6;
    private static final int RESULT_REQUEST_DIAGNOSE = 8;
    private static final int RESULT_REQUEST_CAMERA_OTHER = 9;

    /**
     * Owns every form widget and the logic that copies values between the widgets and the Patient.
     */
    private HomeView mHolder = new HomeView();

    private Patient model;

    private int section02Index = 0;

    /**
     * Layout rule: indices 0 to 3 are the front, left, right and remark face slots, then any other
     * pictures, then one trailing empty Picture that acts as the add slot.
     */
    private List<Picture> pictureInfoList = new ArrayList<>();

    /**
     * Created with the activity, so messages from worker threads are handled on the thread that
     * built the activity.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Passed to the holder whenever birthday, gender, height, weight, ID card or check date
     * change, so that dependent values can be recomputed.
     */
    private HeightWeightPercentileDB heightWeightPercentileDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initNavigation();
        heightWeightPercentileDB = HeightWeightPercentileDB.getInstance(this, getPackageName());
        // Widgets must exist before initAction registers listeners on them, and clearData resets
        // the model before the intent extras may replace it.
        initWidget();
        initAction();
        clearData();
        if (getIntent().hasExtra(VALUE_KEY_MODEL)) {
            model = (Patient) getIntent().getSerializableExtra(VALUE_KEY_MODEL);
            section02Index = getIntent().getIntExtra(VALUE_KEY_SECTION02_INDEX, 0);
        }
        // Needs a non-null model, which clearData or the intent extra has already provided.
        initViewData();
        // Home mode starts sync and the version check, then clears every record lock on a worker
        // thread. Edit mode marks the model with state 2 and locks only its record by SQLite id.
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            startSynchrodataService();
            updateApk();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PatientModelDB.unlock(HomeActivity.this);
                }
            }).start();
        } else {
            model.setSalitState(2);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PatientModelDB.lock(HomeActivity.this, model.getSqlitId());
                }
            }).start();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, so fields keep their old values.
        if (resultCode != RESULT_OK) return;
        if (requestCode == RESULT_REQUEST_CAMERA) { // 拍照
            // The photo replaces the picture at the current position: removing and re-inserting at
            // the same index keeps the list length and the face-slot layout intact.
            pictureInfoList.remove(mHolder.mPictureListView.getCurrentPosition());
            String url = data.getStringExtra("cameraactivity.result.intent.url");
            pictureInfoList.add(mHolder.mPictureListView.getCurrentPosition(), new Picture(url));
            updatePictureViewData();
        }
        // Starts a new if-chain. The photo goes before the trailing placeholder, e.g. size 6
        // inserts at 5 and the placeholder moves to 6.
        if (requestCode == RESULT_REQUEST_CAMERA_OTHER) { // 其他照片
            String url = data.getStringExtra("cameraactivity.result.intent.url");
            pictureInfoList.add(pictureInfoList.size() - 1, new Picture(url));
            updatePictureViewData();
        } else if (requestCode == RESULT_REQUEST_BIRTHDAY) { // 生日
            // The holder receives the new date together with the percentile DB so that it can
            // recompute dependent fields.
            mHolder.birthdayChanged(data.getStringExtra("RESULT_DATE_DETAIL"), heightWeightPercentileDB);
        } else if (requestCode == RESULT_REQUEST_NATIVE_PLACE) { // 籍贯
            mHolder.mPatientNativePlace.setInputText(data.getStringExtra("RESULT_NATIVE_PLACE"));
        } else if (requestCode == RESULT_REQUEST_NATION) { // 民族
            mHolder.mPatientNation.setInputText(data.getStringExtra("RESULT_NATIONALIT"));
        } else if (requestCode == RESULT_REQUEST_CHECK_DATE) { // 检查日期
            mHolder.checkDateChanged(data.getStringExtra("RESULT_DATE_DETAIL"), heightWeightPercentileDB);
        } else if (requestCode == RESULT_REQUEST_DIAGNOSE) { // 诊断
            mHolder.mDiagnose.setInputText(data.getStringExtra("result_value"));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shared static flag set elsewhere; it is reset before finishing so that only one restart
        // acts on it.
        if (ConstantUtil.thisActivityClose) {
            ConstantUtil.thisActivityClose = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sync only in home mode, the only mode that started it.
        stopSynchrodataService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home mode routes Back through the double-press exit. Edit mode starts the async unlock,
        // whose message 4 finishes the activity, and still passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
                exit();
                return true;
            } else {
                unlock();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last Back press; starting at 0 makes the first press always show the quit toast.
     */
    private long exitTime = 0;

    private void exit() {
        // A second press within 2000 ms finishes. For example, presses at 1000 and 2500 ms exit,
        // but a press at 3100 ms shows the toast again and resets the timer.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.showCommonQuit(this);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    
    private void updateApk() {
        VersionTool.version(this, "1000000005");
    }
    
    /**
     * 初始化导航栏
     */
    private void initNavigation() {
        // Home mode shows the search and navigation bar; edit mode shows a title bar whose back
        // button unlocks the record and then closes.
        if(getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            findViewById(R.id.navigation_layout_title).setVisibility(View.GONE);
            findViewById(R.id.navigation_layout_home).setVisibility(View.VISIBLE);
            ((SearchEtitText) findViewById(R.id.navigation_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action runs a lookup and clears the field; other actions
                    // return false so default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchForHttpByHospitlId(v.getText().toString());
                        v.setText("");
                        return true;
                    }
                    return false;
                }
            });
            findViewById(R.id.navigation_setting).setOnClickListener(this);
            findViewById(R.id.navigation_history).setOnClickListener(this);
        } else {
            findViewById(R.id.navigation_layout_title).setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_layout_home).setVisibility(View.GONE);
            findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unlock();
                }
            });
        }
    }

    /**
     * The database unlock runs off the main thread, and message 4 then finishes the activity on
     * the handler's thread.
     */
    private void unlock() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PatientModelDB.unlock(HomeActivity.this, model.getSqlitId());
                handler.sendEmptyMessage(4);
            }
        }).start();
    }

    /**
     * 初始化界面
     */
    private void initWidget() {
        mHolder.initWidget(this);
        // Both camera request codes go to the picture list so it can launch the camera; results
        // return to onActivityResult.
        mHolder.mPictureListView.init(this, RESULT_REQUEST_CAMERA, RESULT_REQUEST_CAMERA_OTHER);
    }

    /**
     * 初始化事件
     */
    private void initAction() {
        // 填充界面事件
        mHolder.mSaveBtn.setOnClickListener(this);
        mHolder.mHospitalNumber.setOnEditTextChangeListener(this);
        // Checking the no-hospital-number box clears the field; unchecking leaves the text as it
        // is.
        mHolder.mHospitalNumberNull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mHolder.mHospitalNumber.setInputText("");
                }
            }
        });
        mHolder.mPatientBirthday.setOnButtonClickListener(this);
        mHolder.mPatientNativePlace.setOnButtonClickListener(this);
        mHolder.mPatientNation.setOnButtonClickListener(this);
        mHolder.mDiagnose.setOnButtonClickListener(this);
        mHolder.mCheckDate.setOnButtonClickListener(this);

        mHolder.mPatientGanderGroup.setOnRadioGroupViewListener(this);
        mHolder.mHeight.setOnEditTextChangeListener(this);
        mHolder.mWeight.setOnEditTextChangeListener(this);
        mHolder.mIdCard.setOnEditTextChangeListener(this);
        mHolder.mIncludedStudiesOther.setOnEditTextChangeListener(this);
        mHolder.mIncludedStudies.setOnRadioGroupViewListener(this);

        mHolder.mPictureListView.setListener(new PictureViewList.PictureViewListListener() {
            @Override
            public void previewPicture(int index) {
                ArrayList<String> imageUrls = new ArrayList<>();
                // A face slot (index below 4) previews alone at position 0. Otherwise every path
                // from index 4 to the list end is shown, including the trailing placeholder, and
                // the position shifts by 4: index 6 opens at position 2.
                int position = 0;
                if (index < 4) {
                    imageUrls.add(pictureInfoList.get(index).getPath());
                } else {
                    for (int i = 4; i < pictureInfoList.size(); i++) {
                        imageUrls.add(pictureInfoList.get(i).getPath());
                    }
                    position = index - 4;
                }
                PicturePreviewActivity.show(HomeActivity.this, imageUrls, position);
            }

            @Override
            public void deletePicture(int index) {
                // Face slots are reset to an empty Picture so indices 0 to 3 stay fixed; other
                // pictures are removed, which shortens the list.
                if (index < 4) {
                    pictureInfoList.set(index, new Picture());
                } else {
                    pictureInfoList.remove(index);
                }
                updatePictureViewData();
            }

            @Override
            public void intelligentDiagnosis(int index) {
                // Sends the picture path and the current form text to the diagnosis screen with
                // startActivity, so no result returns here.
                Intent intent = new Intent(HomeActivity.this, FaceDiagnosisActivity.class);
                intent.putExtra("intent_picture_path", pictureInfoList.get(index).getPath());
                intent.putExtra("intent_check_date", mHolder.mCheckDate.getInputText());
                intent.putExtra("intent_birthday", mHolder.mPatientBirthday.getInputText());
                intent.putExtra("intent_gender", mHolder.mPatientGanderGroup.getDataChecked());
                intent.putExtra("intent_height", mHolder.mHeight.getInputText());
                startActivity(intent);
            }

            @Override
            public void groupButtonChanged(int index, String title) {
                // Writes the chosen group title into the picture's remark, which is saved with the
                // model later.
                pictureInfoList.get(index).setRemark(title);
            }
        });
    }

    /**
     * 界面重新赋值
     */
    private void initViewData() {
        // 填充图片数据
        pictureInfoList = new ArrayList<>();
        // Rebuilds the list from the model for the selected examination, keeping the face-slot,
        // extras, placeholder layout.
        pictureInfoList.add(model.getFaceFront(section02Index));
        pictureInfoList.add(model.getFaceLeft(section02Index));
        pictureInfoList.add(model.getFaceRight(section02Index));
        pictureInfoList.add(model.getFaceRemark(section02Index));
        List<Picture> picturesList = model.getPictures();
        // A null or empty list adds nothing, leaving only the four face slots and the placeholder.
        if (picturesList != null && picturesList.size() > 0)
            pictureInfoList.addAll(picturesList);
        pictureInfoList.add(new Picture());
        // 填充界面
        mHolder.initViewData(model, section02Index, heightWeightPercentileDB, this);
        // Runs after the holder fills the widgets so that the picture widget receives the rebuilt
        // list.
        updatePictureViewData();
    }

    /**
     * 下载患者数据
     *
     * @param hospitalId 住院号
     */
    private void searchForHttpByHospitlId(final String hospitalId) {
        // Resets the form before the request, so a failed search leaves a blank form.
        model = new Patient();
        clearData();
        HttpUtil.patientSearch(this, ConstantUtil.user.getOid(), hospitalId, new HttpUtil.CallBackPatient() {
            @Override
            public void getPatient(Patient patient) {
                if (patient != null) { // 搜索到患者
                    model = patient;
                    // A found patient gets one new check, and the form edits it (the last index).
                    model.addSection02();
                    section02Index = model.getSection02().size() - 1;
                } else { // 未搜索到患者
                    ToastUtil.showCommonNull(HomeActivity.this);
                }
                initViewData();
                // Runs after initViewData so that repopulating the form does not overwrite the
                // searched number in a new record.
                if (patient == null) mHolder.setSearchId(hospitalId);
            }
        });
    }

    /**
     * 图片列表更新数据
     */
    private void updatePictureViewData() {
        mHolder.mPictureListView.setDatas(pictureInfoList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_setting: // 设置
                gotoSettingActivity();
                break;
            case R.id.navigation_history: // 历史数据
                gotoHistoryActivity();
                break;
            case R.id.home_button_save: // 保存
                // Saves only when the holder's validation passes.
                if (mHolder.checkOk(this)) saveData();
                break;
            default: break;
        }
    }

    /**
     * 打开设置界面
     */
    private void gotoSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * 打开历史数据
     */
    private void gotoHistoryActivity() {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // Binding happens on the main thread before the worker starts, so the thread saves a
        // complete model.
        bindingData(); // 绑定数据
        LoadingDialog.show(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PatientModelDB.savePatient(HomeActivity.this, model);
                // Code 2 tells MyHandler to close the loading dialog and show the success toast.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * 填充数据到 MODEL
     */
    private void bindingData() {
        // The holder copies widget values into the model for the selected examination and returns
        // the model to keep.
        model = mHolder.bindingModel(model, section02Index, this);
        // State 0 in home mode and 2 in edit mode, matching the state onCreate sets when editing.
        if(getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            model.setSalitState(0);
        } else {
            model.setSalitState(2);
        }
        // 图片
        if (pictureInfoList.size() > 5)
            model.setPictures(pictureInfoList.subList(4, pictureInfoList.size() - 1));
        else model.setPictures(null);
        model.setFaceFront(section02Index, pictureInfoList.get(0));
        model.setFaceLeft(section02Index, pictureInfoList.get(1));
        model.setFaceRight(section02Index, pictureInfoList.get(2));
        model.setFaceRemark(section02Index, pictureInfoList.get(3));
        // The register device is set only when the model has no oid (null or 0); the modified
        // device is set on every save.
        if (model.getOid() == null || model.getOid() == 0) { // 新建注册设备
            model.setRegisterDevice(ConstantUtil.device(this));
        }
        model.setModifiedDevice(ConstantUtil.device(this));
    }

    /**
     * 清空所有组件和数据
     */
    private void clearData() {
        // Resets widgets, model and examination index; callers follow it with initViewData to
        // rebuild the picture list.
        mHolder.clearData(this);
        model = new Patient();
        section02Index = 0;
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case R.id.home_information_input_diagnose:
                // Opens the diagnosis window with the current text; the choice returns under
                // RESULT_REQUEST_DIAGNOSE.
                GHDWindow.show(this, mHolder.mDiagnose.getInputText(), RESULT_REQUEST_DIAGNOSE);
                break;
            case R.id.home_information_inputButton_check_date:
                // The picker starts on today unless the field holds non-blank text, which is
                // parsed as the start date instead.
                Date checkDate = new Date();
                if (mHolder.mCheckDate.getInputText() != null
                        && mHolder.mCheckDate.getInputText().trim().length() > 0)
                    checkDate = DateTimeTool.parseDate(mHolder.mCheckDate.getInputText());
                DatePickerWindow.show(this, checkDate, 2, RESULT_REQUEST_CHECK_DATE);
                break;
            case R.id.home_information_inputButton_birthday:
                // Same rule as the check date: non-blank text is parsed, otherwise today is used.
                Date birthday = new Date();
                if (mHolder.mPatientBirthday.getInputText() != null
                        && mHolder.mPatientBirthday.getInputText().trim().length() > 0)
                    birthday = DateTimeTool.parseDate(mHolder.mPatientBirthday.getInputText());
                DatePickerWindow.show(this, birthday, RESULT_REQUEST_BIRTHDAY);
                break;
            case R.id.home_information_inputButton_native_place:
                NativePlacePickerWindow.show(this, RESULT_REQUEST_NATIVE_PLACE);
                break;
            case R.id.home_information_inputButton_nation:
                NationalityPickerWindow.show(this, RESULT_REQUEST_NATION);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInputViewSearchEvent() {

    }

    @Override
    public void onRadioGroupViewChanged(RadioGroupView radioGroupView, RadioButton radioButton, int position) {
        // A gender change recalculates percentile values. A study radio change passes true, while
        // the other-studies text field passes false.
        switch (radioGroupView.getId()) {
            case R.id.home_information_group_gander: // 性别
                mHolder.genderChanged(heightWeightPercentileDB);
                break;
            case R.id.home_information_included_studies: // 检查项目
                mHolder.includedStudiesChanged(this, true);
                break;
        }
    }

    @Override
    public void onInputeViewTextChanged(View view, CharSequence s, int start, int before, int count) {
        switch (view.getId()) {
            case R.id.home_information_included_studies_other: // 检查项目
                mHolder.includedStudiesChanged(this, false);
                break;
            case R.id.home_information_input_hospital_number: // 住院号
                mHolder.hospitalNumberChanged();
                break;
            case R.id.home_information_inputButton_card_id: // 身份证
                mHolder.idCardChanged(heightWeightPercentileDB);
                break;
            case R.id.home_information_input_height: // 身高
            case R.id.home_information_input_wight: // 体重
                // Height and weight share one recalculation because both feed the percentile
                // lookup.
                mHolder.heightOrWeightChanged(heightWeightPercentileDB);
                break;
            default:
                break;
        }
    }


    /**
     * Static so that stopSynchrodataService can stop the intent that was started; only home mode
     * sets it.
     */
    private static Intent serviceIntent;
    /**
     * 开启同步服务
     */
    private void startSynchrodataService() {
        // The package name plus a fixed suffix is used as both the action and the package of the
        // service intent.
        String intentName = DeviceTool.getAppPackageName(this) + ".service.SynchrodataService";
        serviceIntent = new Intent(this, SynchrodataService.class);
        serviceIntent.setAction(intentName);
        serviceIntent.setPackage(intentName);
        startService(serviceIntent);
    }

    /**
     * 停止服务类
     */
    private void stopSynchrodataService() {
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            stopService(serviceIntent);
        }
    }

    /**
     * Holds the activity weakly so pending messages do not keep a destroyed activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = (HomeActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2:
                        // After a save, home mode clears and rebuilds the form for the next
                        // patient; edit mode keeps the form as it is.
                        if(activity.getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
                            activity.clearData();
                            activity.initViewData();
                        }
                        LoadingDialog.close();
                        ToastUtil.showCommonSaveSuccess(activity);
                        break;
                    case 4: // 解锁
                        // Sent after the record unlock finishes, so the activity closes only once
                        // the lock is released.
                        activity.finish();
                        break;
                }
            }
        }
    }
}
