/*
 * Binds the flat rows built by HistoryAdapterModel.toItem to list_item_history views, one row per
 * patient section02 entry. A row whose showHeader is true (the patient's first section) also fills
 * a header block with the patient's name and number, personal details, identifiers, diagnosis,
 * karyotype and a flag for missing face photos. Every row shows included studies and that
 * section's measurements, age, check date and remarks. All views of the row being bound are looked
 * up again into the one shared mHanderView holder on each getView call before any text is set.
 */
package cn.lorvebex.medicalcamera.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Replaced by reference in updateListView; each entry pairs a patient with one index into that
     * patient's section02 list.
     */
    private List<HistoryAdapterModel> sourceData = new ArrayList<HistoryAdapterModel>();
    private Context mContext;
    /**
     * One holder shared by every getView call; all of its fields are reassigned from the current
     * row before use, so it only points at the row being bound.
     */
    private HanderView mHanderView;

    /**
     * The context is used to inflate rows, read label strings and show the empty-list toast.
     */
    HistoryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list data and refreshes the view.
     *
     * @param data new list items
     */
    void updateListView(List<HistoryAdapterModel> data) {
        this.sourceData = data;
        // An empty list still replaces the old data and refreshes the list, but it also shows the
        // ToastUtil.showCommonNull toast first.
        if (sourceData.size() == 0) {
            ToastUtil.showCommonNull(mContext);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data counts as zero rows.
        return (sourceData == null) ? 0 : sourceData.size();
    }

    @Override
    public Object getItem(int position) {
        return (sourceData == null) ? null : sourceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever updateListView reorders or replaces rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a row not handed back by the list is inflated; a recycled row keeps whatever holder
        // the field already holds, which works because every holder field is reassigned below.
        if (convertView == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            convertView = mLayoutInflater.inflate(R.layout.list_item_history, null);
            mHanderView = new HanderView();
        }
        mHanderView.mHeaderLayout = (LinearLayout) convertView
                .findViewById(R.id.list_item_history_layout_header);
        mHanderView.mHeaderName = (TextView) convertView
                .findViewById(R.id.list_item_history_header_name);
        mHanderView.mHeaderOther = (TextView) convertView
                .findViewById(R.id.list_item_history_header_other);
        mHanderView.mHeaderNumber = (TextView) convertView
                .findViewById(R.id.list_item_history_header_number);
        mHanderView.mHeaderDiagnose = (TextView) convertView
                .findViewById(R.id.list_item_history_header_diagnose);
        mHanderView.mHeaderKaryotype = (TextView) convertView
                .findViewById(R.id.list_item_history_header_karyotype);

        mHanderView.mHeaderIncludedStudies = (TextView) convertView
                .findViewById(R.id.list_item_history_header_included_studies);

        mHanderView.mDetailAge = (TextView) convertView
                .findViewById(R.id.list_item_history_detail_age);
        mHanderView.mDetailCheckDate = (TextView) convertView
                .findViewById(R.id.list_item_history_detail_date);
        mHanderView.mDetailHeight = (TextView) convertView
                .findViewById(R.id.list_item_history_detail_height);
        mHanderView.mDetailWeight = (TextView) convertView
                .findViewById(R.id.list_item_history_detail_weight);
        mHanderView.mDetailHeightPercent = (TextView) convertView
                .findViewById(R.id.list_item_history_detail_height_percentile);
        mHanderView.mDetailWeightPercent = (TextView) convertView
                .findViewById(R.id.list_item_history_detail_weight_percentile);
        mHanderView.mDetailRemark = (TextView) convertView
                .findViewById(R.id.list_item_history_detail_remark);
        mHanderView.mHeaderFlag = (TextView) convertView
                .findViewById(R.id.list_item_history_header_flag);
        mHanderView.mLine = convertView
                .findViewById(R.id.list_item_history_detail_line);
        HistoryAdapterModel item = (HistoryAdapterModel) getItem(position);
        // Every row starts with the line shown, so a recycled row doesn't keep an earlier hide.
        mHanderView.mLine.setVisibility(View.VISIBLE);

        // toItem sets showHeader only for section index 0, so each patient gets one header, above
        // its first section.
        if (item.isShowHeader()) {
            mHanderView.mHeaderLayout.setVisibility(View.VISIBLE);
            // For number 20 and name "Li", the header reads "20.Li".
            mHanderView.mHeaderName.setText(item.getNumber() + "." + item.getPatient().getName());

            // Builds "（gender，birthday，nationality，native place）"; getAppendText leaves out empty
            // parts and their commas.
            String other = "（" + item.getPatient().getGender();
            other = getAppendText(other, item.getPatient().getBirthday());
            other = getAppendText(other, item.getPatient().getNationality());
            other = getAppendText(other, item.getPatient().getNativePlace());

            other += "）";
            mHanderView.mHeaderOther.setText(other);

            String id = "";
            String idContent = "";

            // Each non-blank identifier adds its label to id and its value to idContent, both
            // joined by "/" in the same order. For example, a hospital id "A1" and a card id "C9"
            // give "<id label>/<card label>：A1/C9".
            if (item.getPatient().getHospitalId() != null && item.getPatient().getHospitalId().trim().length() > 0) {
                id = mContext.getResources().getString(R.string.home_text_information_id);
                idContent = item.getPatient().getHospitalId();
            }

            if (item.getPatient().getHospitalNumber() != null && item.getPatient().getHospitalNumber().trim().length() > 0) {
                if (id.length() > 0) {
                    id = id + "/";
                    idContent = idContent + "/";
                }
                id = id + mContext.getResources().getString(R.string.home_text_information_hospital_number);
                idContent = idContent + item.getPatient().getHospitalNumber();
            }

            if (item.getPatient().getCardId() != null && item.getPatient().getCardId().trim().length() > 0) {
                if (id.length() > 0) {
                    id = id + "/";
                    idContent = idContent + "/";
                }
                id = id + mContext.getResources().getString(R.string.home_text_information_card_id);
                idContent = idContent + item.getPatient().getCardId();
            }


            id += getTextFromat(idContent);
            mHanderView.mHeaderNumber.setText(id);

            // A diagnosis "X" with a confirmed diagnosis "Y" gives "X（Y）". An empty or null
            // diagnosis gives just "Y", because no "（" was added and so no "）" is appended.
            String diagnosey = item.getPatient().getDiagnosis(mContext);
            if (item.getPatient().getDiagnosisSure() != null && item.getPatient().getDiagnosisSure().length() > 0) {
                if (diagnosey != null && diagnosey.length() > 0) {
                    diagnosey = diagnosey + "（";
                }
                diagnosey = (diagnosey == null ? "" : diagnosey) + item.getPatient().getDiagnosisSure();
                if (diagnosey.contains("（")) {
                    diagnosey += "）";
                }
            }

            mHanderView.mHeaderDiagnose.setText(getTextFromat(diagnosey));
            mHanderView.mHeaderKaryotype.setText(getTextFromat(item.getPatient().getKaryotype()));
            // The flag shows when any of the front, left or right face pictures for this section
            // has a blank path. INVISIBLE keeps its space in the layout.
            if (pictureIsNull(item.getPatient().getFaceFront(item.getSection02Index()).getPath()) || pictureIsNull(item.getPatient().getFaceLeft(item.getSection02Index()).getPath())
                    || pictureIsNull(item.getPatient().getFaceRight(item.getSection02Index()).getPath()))
                mHanderView.mHeaderFlag.setVisibility(View.VISIBLE);
            else
                mHanderView.mHeaderFlag.setVisibility(View.INVISIBLE);

            // Header rows have index 0, so the line is hidden only when the patient has more than
            // one section, keeping that patient's rows visually joined.
            if (item.getSection02Index() != item.getPatient().getSection02().size() - 1) {
                mHanderView.mLine.setVisibility(View.GONE);
            }
        } else {
            // GONE removes the header block's space for second and later sections.
            mHanderView.mHeaderLayout.setVisibility(View.GONE);
        }
        // prefer the free-text "other" value when it is filled in
        String inStudies = item.getPatient().getIncludedStudies();
        if (item.getPatient().getIncludedStudiesOther().length() > 0) {
            inStudies = item.getPatient().getIncludedStudiesOther();
        }
        mHanderView.mHeaderIncludedStudies.setText(getTextFromat(inStudies));

        mHanderView.mDetailHeight.setText(getTextFromat(item.getPatient().getHeight(item.getSection02Index())));
        // Percentiles are set as they are, without the "：" prefix the other detail fields get.
        mHanderView.mDetailHeightPercent.setText(item.getPatient().getHeightPercent(item.getSection02Index()));
        mHanderView.mDetailWeight.setText(getTextFromat(item.getPatient().getWeight(item.getSection02Index())));
        mHanderView.mDetailWeightPercent.setText(item.getPatient().getWeightPercent(item.getSection02Index()));
        mHanderView.mDetailAge.setText(getTextFromat(item.getPatient().getAge(item.getSection02Index())));
        mHanderView.mDetailCheckDate.setText(getTextFromat(item.getPatient().getCheckDate(item.getSection02Index())));
        mHanderView.mDetailRemark.setText(getTextFromat(item.getPatient().getRemarks(item.getSection02Index())));
        return convertView;
    }

    /**
     * A temp longer than one character already holds a value after the opening "（", so a comma is
     * needed. For example, "（M" plus "2010" gives "（M，2010", while "（" plus "2010" gives "（2010".
     */
    private String getAppendText(String temp, String value) {
        if (value.length() > 0) {
            if (temp.length() > 1) {
                temp += "，";
            }
            temp = temp + value;
        }
        return temp;
    }

    /**
     * Every value gets a leading "：" after its label; null shows only "：".
     */
    private String getTextFromat(String temp) {
        if (temp == null) {
            return "：";
        } else {
            return "：" + temp;
        }
    }

    /**
     * A null path or one that is only whitespace counts as a missing picture.
     */
    private boolean pictureIsNull(String url) {
        if (url == null || url.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Plain holder for one row's views, refilled on every getView call.
     */
    private class HanderView {
        LinearLayout mHeaderLayout;
        TextView mHeaderName;
        TextView mHeaderOther;
        TextView mHeaderNumber;
        TextView mHeaderDiagnose;
        TextView mHeaderKaryotype;
        TextView mHeaderIncludedStudies;
        TextView mHeaderFlag;
        TextView mDetailHeight;
        TextView mDetailHeightPercent;
        TextView mDetailWeight;
        TextView mDetailWeightPercent;
        TextView mDetailAge;
        TextView mDetailCheckDate;
        TextView mDetailRemark;
        View mLine;
    }
}
