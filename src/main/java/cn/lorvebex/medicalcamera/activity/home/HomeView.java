/*
 * Binds a patient-record form on an Activity to a Patient model. initWidget must run first to look
 * up every widget. After that, initViewData fills the form from a Patient and one indexed visit
 * record, clearData resets it for a new entry, and bindingModel copies it back. The change
 * handlers keep derived fields in step: age comes from birthday and check date, and the height and
 * weight level labels come from the percentile database using gender, age and the measurements.
 * checkOk gates saving on at least one identifying key and a valid ID card.
 */
package cn.lorvebex.medicalcamera.activity.home;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.sqlit.HeightWeightPercentileDB;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.ToastUtil;

import java.util.Date;

class HomeView {
    /**
     * Fields without the private modifier have package visibility, so other classes in this
     * package can reach those widgets directly.
     */
    private InputView mHospitalId;
    InputView mHospitalNumber;
    CheckBox mHospitalNumberNull;
    InputView mIdCard;
    private InputView mPatientName;
    RadioGroupView mPatientGanderGroup;
    InputButtonView mPatientBirthday;
    private InputView mPatientAge;
    InputButtonView mPatientNation;
    InputButtonView mPatientNativePlace;
    InputView mHeight;
    /**
     * Holds the height level text written by setPercentile; bindingModel copies this displayed
     * text into the patient, so it must be refreshed before binding.
     */
    private TextView mHeightLevel;
    InputView mWeight;
    private TextView mWeightLevel;

    InputButtonView mDiagnose;
    private RadioGroupView mDiagnoseSure;
    private InputView mKaryotype;
    RadioGroupView mIncludedStudies;
    InputView mIncludedStudiesOther;
    private InputView mRemark;
    InputButtonView mCheckDate;
    Button mSaveBtn;

    PictureViewList mPictureListView;

    /**
     * Must run after the Activity's layout is set and before any other method here, because every
     * other method dereferences these fields; a missing id leaves a field null and a mismatched
     * widget type makes the cast throw.
     */
    void initWidget(Activity mActivity) {
        mHospitalId = (InputView) mActivity.findViewById(R.id.home_information_input_id);
        mHospitalNumber = (InputView) mActivity.findViewById(R.id.home_information_input_hospital_number);
        mHospitalNumberNull = (CheckBox) mActivity.findViewById(R.id.home_information_input_hospital_number_null);
        mIdCard = (InputView) mActivity.findViewById(R.id.home_information_inputButton_card_id);
        mPatientName = (InputView) mActivity.findViewById(R.id.home_information_input_name);
        mPatientGanderGroup = (RadioGroupView) mActivity.findViewById(R.id.home_information_group_gander);
        mPatientBirthday = (InputButtonView) mActivity.findViewById(R.id.home_information_inputButton_birthday);
        mPatientAge = (InputView) mActivity.findViewById(R.id.home_information_input_age);
        mPatientNation = (InputButtonView) mActivity.findViewById(R.id.home_information_inputButton_nation);
        mPatientNativePlace = (InputButtonView) mActivity.findViewById(R.id.home_information_inputButton_native_place);
        mDiagnose = (InputButtonView) mActivity.findViewById(R.id.home_information_input_diagnose);
        mDiagnoseSure = (RadioGroupView) mActivity.findViewById(R.id.home_information_input_diagnose_sure);
        mKaryotype = (InputView) mActivity.findViewById(R.id.home_information_input_karyotype);
        mIncludedStudies = (RadioGroupView) mActivity.findViewById(R.id.home_information_included_studies);
        mIncludedStudiesOther = (InputView) mActivity.findViewById(R.id.home_information_included_studies_other);

        mHeight = (InputView) mActivity.findViewById(R.id.home_information_input_height);
        mHeightLevel = (TextView) mActivity.findViewById(R.id.home_information_height_level);
        mWeight = (InputView) mActivity.findViewById(R.id.home_information_input_wight);
        mWeightLevel = (TextView) mActivity.findViewById(R.id.home_information_weight_level);
        mCheckDate = (InputButtonView) mActivity.findViewById(R.id.home_information_inputButton_check_date);
        mRemark = (InputView) mActivity.findViewById(R.id.home_information_input_remark);
        mPictureListView = (PictureViewList) mActivity.findViewById(R.id.home_information_picture_grid_view);

        mSaveBtn = (Button) mActivity.findViewById(R.id.home_button_save);

        // The phone input class brings up a phone keypad for the two measurement fields.
        mHeight.setInputType(InputType.TYPE_CLASS_PHONE);
        mWeight.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * The trimmed length picks the target field: " 1234567 " fills the hospital number with
     * "1234567", an 8-character value fills the hospital id, and null, empty or any other length
     * changes nothing.
     */
    void setSearchId(String searchId) {
        if (searchId != null && searchId.length() > 0) {
            if (searchId.trim().length() == 7) {
                mHospitalNumber.setInputText(searchId.trim());
            } else if (searchId.trim().length() == 8) {
                mHospitalId.setInputText(searchId.trim());
            }
        }
    }

    /**
     * 设置页面数据
     *
     * @param patient 就诊人信息
     * @param sub     记录索引
     */
    void initViewData(Patient patient, int sub, HeightWeightPercentileDB hw, Context context) {
        // The patient must not be null; sub selects which visit supplies height, weight, check
        // date and remarks, while identity and diagnosis fields are read from the patient as a
        // whole.
        mHospitalId.setInputText(patient.getHospitalId());
        // A stored hospital number equal to the placeholder string means "no hospital number" was
        // saved, so the form shows the box checked and empty text; bindingModel writes that same
        // placeholder back.
        if (patient.getHospitalNumber() != null && patient.getHospitalNumber().trim().equals(context.getResources().getString(R.string.home_text_information_hospital_number_null))) {
            mHospitalNumberNull.setChecked(true);
            mHospitalNumber.setInputText("");
        } else {
            mHospitalNumberNull.setChecked(false);
            mHospitalNumber.setInputText(patient.getHospitalNumber());
        }
        mIdCard.setInputText(patient.getCardId());
        mPatientName.setInputText(patient.getName());
        mPatientGanderGroup.setDataChecked(patient.getGender());
        mPatientBirthday.setInputText(patient.getBirthday());
        mPatientNation.setInputText(patient.getNationality());
        mPatientNativePlace.setInputText(patient.getNativePlace());
        mDiagnose.setInputText(patient.getDiagnosis(context));
        mDiagnoseSure.setDataChecked(patient.getDiagnosisSure());
        mKaryotype.setInputText(patient.getKaryotype());
        mIncludedStudies.setDataChecked(patient.getIncludedStudies());
        mIncludedStudiesOther.setInputText(patient.getIncludedStudiesOther());

        mHeight.setInputText(patient.getHeight(sub));
        mWeight.setInputText(patient.getWeight(sub));
        mCheckDate.setInputText(patient.getCheckDate(sub));
        mRemark.setInputText(patient.getRemarks(sub));

        // A non-null, non-zero oid marks a record that already exists, so the button reads update;
        // otherwise it reads save.
        if (patient.getOid() != null && patient.getOid() != 0) {
            mSaveBtn.setText(context.getResources().getString(R.string.common_action_update));
        } else {
            mSaveBtn.setText(context.getResources().getString(R.string.common_action_save));
        }
        // Age is computed only after birthday and check date are filled because getAge reads both
        // fields, and setPercentile runs last because it reads the age field.
        mPatientAge.setInputText(getAge());
        setPercentile(hw);
    }

    /**
     * 清空数据
     */
    void clearData(Context context) {
        mHospitalId.setInputText("");
        mHospitalNumber.setInputText("");
        mHospitalNumberNull.setChecked(false);
        mIdCard.setInputText("");
        mPatientName.setInputText("");
        mPatientGanderGroup.setDataChecked("");
        // The check date defaults to today rather than blank, so getAge has a reference date as
        // soon as a birthday is chosen.
        mCheckDate.setInputText(DateTimeTool.parseDateString(new Date()));
        mPatientBirthday.setInputText("");
        mPatientAge.setInputText("");
        mPatientNation.setInputText("");
        mPatientNativePlace.setInputText("");

        mHeight.setInputText("");
        // The level labels are cleared directly because clearData does not call setPercentile.
        mHeightLevel.setText("");
        mWeight.setInputText("");
        mWeightLevel.setText("");

        mDiagnose.setInputText("");
        mDiagnoseSure.setDataChecked("");
        mKaryotype.setInputText("");
        mIncludedStudies.setDataChecked("");
        mIncludedStudiesOther.setInputText("");
        mRemark.setInputText("");

        mSaveBtn.setText(context.getResources().getString(R.string.common_action_save));
    }

    /**
     * 绑定数据model层
     *
     * @param patient  就诊人信息
     * @param sub      记录索引
     * @param activity 上下文
     */
    Patient bindingModel(Patient patient, int sub, Context activity) {
        // A null patient starts a new record; the register device is set only at creation, while
        // the modified device below is overwritten on every bind.
        if (patient == null) {
            patient = new Patient();
            patient.setRegisterDevice(ConstantUtil.device(activity));
        }

        patient.setModifiedDevice(ConstantUtil.device(activity));
        patient.setHospitalId(mHospitalId.getInputText());

        // The raw text is stored first, then replaced by its trimmed form when non-blank; when it
        // is blank and the box is checked, the placeholder string is stored instead; when it is
        // blank and the box is unchecked, the raw text stays.
        patient.setHospitalNumber(mHospitalNumber.getInputText());
        if (!isNull(mHospitalNumber.getInputText())) {
            patient.setHospitalNumber(mHospitalNumber.getInputText().trim());
        } else if (mHospitalNumberNull.isChecked()) {
            patient.setHospitalNumber(activity.getResources().getString(R.string.home_text_information_hospital_number_null));
        }
        patient.setCardId(mIdCard.getInputText());
        patient.setName(mPatientName.getInputText());
        patient.setGender(mPatientGanderGroup.getDataChecked());
        patient.setBirthday(mPatientBirthday.getInputText());
        patient.setNationality(mPatientNation.getInputText());
        patient.setNativePlace(mPatientNativePlace.getInputText());

        patient.setDiagnosis(activity, mDiagnose.getInputText());
        patient.setDiagnosisSure(mDiagnoseSure.getDataChecked());
        patient.setKaryotype(mKaryotype.getInputText());

        patient.setIncludedStudies(mIncludedStudies.getDataChecked(), mIncludedStudiesOther.getInputText());
        // Age is taken from the form field, not recomputed here, so it reflects the last handler
        // that updated it.
        patient.setAge(sub, mPatientAge.getInputText());

        patient.setHeight(sub, mHeight.getInputText());
        // Percent values are the label texts as currently displayed, so they match the last
        // setPercentile call rather than the current inputs.
        patient.setHeightPercent(sub, mHeightLevel.getText().toString());
        patient.setWeight(sub, mWeight.getInputText());
        patient.setWeightPercent(sub, mWeightLevel.getText().toString());
        patient.setCheckDate(sub, mCheckDate.getInputText());
        patient.setRemarks(sub, mRemark.getInputText());
        return patient;
    }

    /**
     * 检查是否可以保存 检查主键是否为空，证件号 是否正确
     *
     * @param context 上下文
     */
    boolean checkOk(Context context) {
        // Fails only when hospital id, hospital number and ID card are all blank; for example a
        // hospital id of "12345678" with an empty ID card passes without any card validation.
        if (isNull(mHospitalId.getInputText()) && isNull(mHospitalNumber.getInputText()) &&
                isNull(mIdCard.getInputText())) {
            ToastUtil.showHomeKeyNull(context);
            return false;
        } else if (!isNull(mIdCard.getInputText())) {
            // A non-empty message from the validator is treated as a failure and shown in a
            // dialog; an empty message lets the check pass.
            String msg = AssistTool.judgeIdDCardValidate(mIdCard.getInputText().trim());
            if (msg.length() > 0) {
                AlertDialog.showDialog(context, msg);
                return false;
            }
        }
        return true;
    }

    /**
     * 住院号改变绑定事件
     */
    void hospitalNumberChanged() {
        // Typing a non-blank hospital number unchecks the "none" box; checking the box does not
        // clear typed text here, which is why bindingModel prefers non-blank text over the box.
        if (mHospitalNumber.getInputText() != null && mHospitalNumber.getInputText().trim().length() > 0) {
            mHospitalNumberNull.setChecked(false);
        }
    }

    /**
     * 身份证改变事件
     *
     * @param hw HeightWeightPercentileDB
     */
    void idCardChanged(HeightWeightPercentileDB hw) {
        // Only an 18-character trimmed value fills the birthday: characters 6 to 13 are read as
        // yyyyMMdd, so "11010520150307123X" gives "2015-03-07". Other lengths leave birthday, age
        // and levels unchanged.
        if (mIdCard.getInputText() != null && mIdCard.getInputText().trim().length() == 18) {
            String datetime = mIdCard.getInputText().trim().substring(6, 14);
            mPatientBirthday.setInputText(datetime.substring(0, 4) +
                    "-" + datetime.substring(4, 6) + "-" +
                    datetime.substring(6, 8));
            // Age depends on the birthday just written, and the levels depend on that age, so both
            // are refreshed in this order.
            mPatientAge.setInputText(getAge());
            setPercentile(hw);
        }
    }

    /**
     * 性别返回绑定事件
     *
     * @param hw HeightWeightPercentileDB
     */
    void genderChanged(HeightWeightPercentileDB hw) {
        // Gender is an input to both percentile lookups but not to age, so only the levels are
        // refreshed.
        setPercentile(hw);
    }

    /**
     * 出生日期返回绑定事件
     *
     * @param result 出生日期
     * @param hw     HeightWeightPercentileDB
     */
    void birthdayChanged(String result, HeightWeightPercentileDB hw) {
        mPatientBirthday.setInputText(result);
        mPatientAge.setInputText(getAge());
        setPercentile(hw);
    }

    /**
     * 相关研究返回绑定事件
     *
     * @param context 上下文
     * @param other   标记是否为 其他 标签
     */
    void includedStudiesChanged(Context context, boolean other) {
        // The last comma-separated entry of this resource is used as the choice tied to the
        // free-text field; with values "A,B,C" that choice is "C".
        String[] strings = context.getResources().getString(R.string.home_text_information_included_studies_values).split(",");
        // When other is true, any text in the free-text field is cleared; when false, non-blank
        // free text forces the radio selection to the last value unless it is already selected.
        if (other) {
            if (!isNull(mIncludedStudiesOther.getInputText())) {
                mIncludedStudiesOther.setInputText("");
            }
        } else {
            if (!isNull(mIncludedStudiesOther.getInputText()) && !mIncludedStudies.getDataChecked().equals(strings[strings.length - 1])) {
                mIncludedStudies.setDataChecked(strings[strings.length - 1]);
            }
        }
    }

    /**
     * 身高或体重返回绑定事件
     *
     * @param hw HeightWeightPercentileDB
     */
    void heightOrWeightChanged(HeightWeightPercentileDB hw) {
        setPercentile(hw);
    }

    /**
     * 检查日期 返回修改事件
     *
     * @param checkDate 检查日期
     * @param hw        HeightWeightPercentileDB
     */
    void checkDateChanged(String checkDate, HeightWeightPercentileDB hw) {
        // Age is measured at the check date, so changing that date changes the age and, through
        // it, the levels.
        mCheckDate.setInputText(checkDate);
        mPatientAge.setInputText(getAge());
        setPercentile(hw);
    }

    /**
     * 获取年龄
     *
     * @return 年龄
     */
    private String getAge() {
        // Reads both dates from the form fields, so callers must write the new birthday or check
        // date into its field before calling.
        return AssistTool.getAge(mPatientBirthday.getInputText(), mCheckDate.getInputText());
    }

    /**
     * 计算百分数
     *
     * @param hw HeightWeightPercentileDB
     */
    private void setPercentile(HeightWeightPercentileDB hw) {
        // A null database makes this a no-op, leaving the previous level labels untouched.
        if (hw == null) {
            return;
        }

        String age = mPatientAge.getInputText();
        // Both lookups use the age text already in the form, so the age field must be updated
        // before this call.
        String height = hw.getHeightPercenttile(mPatientGanderGroup.getDataChecked(), age, mHeight.getInputText());
        String weight = hw.getWeightPercenttile(mPatientGanderGroup.getDataChecked(), age, mWeight.getInputText());

        mHeightLevel.setText(height);
        mWeightLevel.setText(weight);
    }

    /**
     * 字符串为null或去除空格后长度为0时返回true
     *
     * @param source 字符串
     * @return 是否为空
     */
    private boolean isNull(String source) {
        // Returns true for null, "" and "   ", and false for " a ", since only the trimmed length
        // is checked.
        return !(source != null && source.trim().length() != 0);
    }
}
