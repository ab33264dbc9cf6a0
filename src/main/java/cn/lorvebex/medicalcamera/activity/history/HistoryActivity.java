/*
 * Shows a searchable list of patient examination records, loaded either from a server in pages or
 * all at once from the local database, chosen by a two-segment control, plus three summary counts
 * at the top. Filter widgets, picker results and segment changes call
 * refreshLayout.beginRefreshing(), which leads to the delegate callback that resets pageIndex and
 * listSource and runs query. Remote pages are appended to listSource inside an HttpUtil callback.
 * Local loads and local deletes run on a worker thread and post the full patient list to
 * MyHandler, which replaces listSource on the main thread. Taps open a record in HomeActivity and
 * long presses delete it.
 */
package cn.lorvebex.medicalcamera.activity.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.widget.segmented.SegmentedView;
import cn.lorvebex.dfusionlibrary.window.bubble.BubblePopupWindow;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.activity.BaseActivity;
import cn.lorvebex.medicalcamera.activity.home.HomeActivity;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;
import cn.lorvebex.medicalcamera.util.AlertUtil;
import cn.lorvebex.medicalcamera.util.ConstantUtil;
import cn.lorvebex.medicalcamera.util.HttpUtil;
import cn.lorvebex.medicalcamera.window.GHDWindow;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity
        implements InputButtonView.OnButtonClickListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate, InputView.OnInputViewTextChangeListener, OnRadioGroupViewListener {

    /**
     * Request codes for the picker windows; onActivityResult matches on them to decide which field
     * receives the returned value.
     */
    private static final int RESULT_REQUEST_CHECK_DATE_START = 1;
    private static final int RESULT_REQUEST_CHECK_DATE_END = 2;
    private static final int RESULT_REQUEST_DIAGNOSE = 3;
    private static final int RESULT_REQUEST_NATIONALITY = 6;

    private TextView statisticalInfo;
    private TextView statisticalCheck;
    private TextView statisticalPicture;
    private LinearLayout moreLayout;
    private TextView queryNumberTitle;
    private InputView queryNumber;
    private InputView nameView;
    private InputButtonView checkDateStart;
    private InputButtonView checkDateEnd;
    private RadioGroupView genderView;
    private InputButtonView diagnosisView;
    private RadioGroupView diagnosisSureView;
    private InputView ageStartView;
    private InputView ageEndView;
    private InputButtonView nationView;
    private SegmentedView segmentedView;
    private ListView listView;

    private BGARefreshLayout refreshLayout;

    private HistoryAdapter adapter;

    /**
     * Zero-based count of server pages loaded so far, sent with each remote query; reset to 0 on
     * every pull-to-refresh.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    /**
     * Total matches reported by the server; used as the starting number for the first page's rows.
     */
    private int totalCount;
    /**
     * Rows currently handed to the adapter; list positions index straight into it. It stays null
     * until the first refresh callback assigns it, so that callback must run before getHttpList or
     * any click handler touches it.
     */
    private List<HistoryAdapterModel> listSource;

    /**
     * Created during field initialisation on the main thread, so worker-thread results sent here
     * are handled on the main thread.
     */
    private Handler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsBlack();
        setContentView(R.layout.activity_history);
        initNavigationBack();

        initWidget();
        initAction();

        // Sets both check dates to today before the first refresh, so the initial server query
        // covers only today's records.
        clear();

        adapter = new HistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Starts the first load through the refresh delegate.
        refreshLayout.beginRefreshing();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With the local segment selected, the local list is reloaded each time the screen becomes
        // visible, so edits made in HomeActivity show up on return.
        if (segmentedView.getSelectedIndex() == 1) {
            query(segmentedView.getSelectedIndex() == 0 ? false : true);
        }

        // Summary counts are refetched on every start, independent of the selected segment.
        queryStatistical();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves its field unchanged and triggers no new query.
        if(resultCode != RESULT_OK){
            return;
        }
        if (requestCode == RESULT_REQUEST_CHECK_DATE_START) {
            checkDateStart.setInputText(data.getStringExtra("RESULT_DATE_DETAIL"));
        } else if (requestCode == RESULT_REQUEST_CHECK_DATE_END) {
            checkDateEnd.setInputText(data.getStringExtra("RESULT_DATE_DETAIL"));
        } else if (requestCode == RESULT_REQUEST_DIAGNOSE) {
            diagnosisView.setInputText(data.getStringExtra("result_value"));
        } else if (requestCode == RESULT_REQUEST_NATIONALITY) {
            nationView.setInputText(data.getStringExtra("RESULT_NATIONALIT"));
        }

        // Any accepted picker result re-runs the query with the updated filter.
        refreshLayout.beginRefreshing();
    }

    private void initWidget() {
        statisticalInfo = findViewById(R.id.history_statistical_info);
        statisticalCheck = findViewById(R.id.history_statistical_check);
        statisticalPicture = findViewById(R.id.history_statistical_picture);
        moreLayout = findViewById(R.id.history_input_query_more_layout);
        queryNumberTitle = findViewById(R.id.history_input_query_number_title);
        queryNumber = findViewById(R.id.history_input_query_number);
        nameView = findViewById(R.id.history_input_query_name);
        checkDateStart = findViewById(R.id.history_input_query_check_date_start);
        checkDateEnd = findViewById(R.id.history_input_query_check_date_end);
        genderView = findViewById(R.id.history_query_gender);

        diagnosisView = findViewById(R.id.history_input_query_diagnose);
        diagnosisSureView = findViewById(R.id.history_input_query_diagnose_sure);
        ageStartView = findViewById(R.id.history_input_query_age_start);
        ageEndView = findViewById(R.id.history_input_query_age_end);
        nationView = findViewById(R.id.history_input_query_nation);

        segmentedView = findViewById(R.id.history_segmented);
        listView = findViewById(R.id.history_list);

        // Phone input type brings up a numeric keypad for the age bounds.
        ageStartView.setInputType(InputType.TYPE_CLASS_PHONE);
        ageEndView.setInputType(InputType.TYPE_CLASS_PHONE);

        initRefreshLayout();
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.history_refresh);
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    private void initAction() {
        findViewById(R.id.navigation_clear).setOnClickListener(this);
        findViewById(R.id.history_input_query_more_button).setOnClickListener(this);

        queryNumberTitle.setOnClickListener(this);

        checkDateStart.setOnButtonClickListener(this);
        checkDateEnd.setOnButtonClickListener(this);
        diagnosisView.setOnButtonClickListener(this);
        nationView.setOnButtonClickListener(this);

        segmentedView.setOnSegmentedChangeListener(new SegmentedView.OnSegmentedChangeListener() {
            @Override
            public void onSegmentedChange(int index) {
                // The remote segment goes through the refresh delegate, which resets paging; the
                // local segment loads directly and leaves pageIndex and listSource untouched until
                // the handler replaces the list.
                if (index == 0) {
                    refreshLayout.beginRefreshing();
                } else {
                    getLocalList();
                }
            }
        });

        queryNumber.setOnEditTextChangeListener(this);
        nameView.setOnEditTextChangeListener(this);
        ageStartView.setOnEditTextChangeListener(this);
        ageEndView.setOnEditTextChangeListener(this);

        genderView.setOnRadioGroupViewListener(this);
        diagnosisSureView.setOnRadioGroupViewListener(this);
    }

    /**
     * Restores every filter to its default; callers trigger a refresh afterwards.
     */
    private void clear() {
        checkDateStart.setInputText(DateTimeTool.parseDateString(new Date()));
        checkDateEnd.setInputText(DateTimeTool.parseDateString(new Date()));
        // Resetting the title also resets which key the number field is sent under, because
        // getHttpList reads this text.
        queryNumberTitle.setText(R.string.home_text_information_id);
        queryNumber.setInputText("");
        nameView.setInputText("");
        genderView.setDataChecked("");
        diagnosisView.setInputText("");
        diagnosisSureView.setDataChecked("");
        ageStartView.setInputText("");
        ageEndView.setInputText("");
        nationView.setInputText("");
    }

    /**
     * True selects the local database, false the paged server query.
     */
    private void query(boolean isLocal) {
        if (isLocal) {
            getLocalList();
        } else {
            getHttpList();
        }
    }

    private void queryStatistical() {
        // Counts are shown with thousands grouping via formatterMony.
        HttpUtil.historyStatistical(this, ConstantUtil.user.getOid(), new HttpUtil.CallBackStatistical() {
            @Override
            public void getStatistical(int info, int check, int picture) {
                statisticalInfo.setText(formatterMony(info));
                statisticalCheck.setText(formatterMony(check));
                statisticalPicture.setText(formatterMony(picture));
            }
        });
    }

    /**
     * Reads the whole local table off the main thread; the loading dialog stays open until
     * MyHandler closes it.
     */
    private void getLocalList() {
        LoadingDialog.show(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Patient> patientList = PatientModelDB.getPatientList(HistoryActivity.this);
                Message message = new Message();
                message.obj = patientList;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void getHttpList() {
        Map map = new HashMap();
        // The title text decides the key for the number field: ID, hospital number or card ID,
        // matched against the localized strings. If the title matches none of them, the number is
        // not sent.
        if (queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_id))) {
            if (queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0) {
                map.put("cgdp1_1", queryNumber.getInputText().trim());
            }
        } else if (queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_hospital_number))) {
            if (queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0) {
                map.put("cgdp1_2", queryNumber.getInputText().trim());
            }
        } else if (queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_card_id))) {
            if (queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0) {
                map.put("cgdp1_3", queryNumber.getInputText().trim());
            }
        }

        if (nameView.getInputText() != null && nameView.getInputText().trim().length() != 0) {
            map.put("cgdp1_4", nameView.getInputText().trim());
        }

        // Gender is sent whenever the group reports a non-null value, without a length check.
        if (genderView.getDataChecked() != null) {
            map.put("cgdp1_5", genderView.getDataChecked().trim());
        }

        if (diagnosisView.getInputText() != null && diagnosisView.getInputText().trim().length() != 0) {
            // For each ;-separated part, a temporary Patient is given the diagnosis text through
            // setDiagnosis, and every non-empty section-01 value it yields is copied into the
            // filter map.
            String[] souce = diagnosisView.getInputText().trim().split(";");
            for (String aSouce : souce) {
                Patient patient = new Patient();
                patient.setDiagnosis(this,diagnosisView.getInputText());

                // The number of cgdp1_9_1_N keys checked equals the number of comma-separated
                // entries in window_ghd_values. For example, five entries means keys _1 through _5
                // are read.
                for (int j = 0; j < getResources().getString(R.string.window_ghd_values).split(",").length; j++) {
                    String itemValue = patient.getSection01Value("cgdp1_9_1_" + (j + 1));
                    if(itemValue.length()>0){
                        map.put("cgdp1_9_1_" + (j + 1), itemValue);
                    }
                }

                for (int j = 0; j < getResources().getString(R.string.window_ghd_special_face_values).split(",").length; j++) {
                    String itemValue = patient.getSection01Value("cgdp1_9_2_" + (j + 1));
                    if(itemValue.length()>0){
                        map.put("cgdp1_9_2_" + (j + 1), itemValue);
                    }
                }

                // The free-text face value and the exposure value are copied only when non-empty.
                String faceOther = patient.getSection01Value("cgdp1_9_2_7_1");
                if(faceOther.length()>0){
                    map.put("cgdp1_9_2_7_1", faceOther);
                }

                String expose = patient.getSection01Value("cgdp1_9_3");
                if(expose.length()>0){
                    map.put("cgdp1_9_3", expose);
                }
            }
        }

        if (diagnosisSureView.getDataChecked() != null) {
            map.put("cgdp1_9_4", diagnosisSureView.getDataChecked().trim());
        }

        if (nationView.getInputText() != null && nationView.getInputText().trim().length() != 0) {
            List list = new ArrayList();
            list.add(nationView.getInputText().trim());
            // Nationality is sent as a one-element list, unlike the other fields, which are plain
            // strings.
            map.put("cgdp1_8", list);
        }

        // Age bounds: if only one bound is non-null, the other defaults to 0 or 200. For example,
        // start "30" with end null sends 30..200. When both are non-null, the second block
        // overwrites the end with the typed value.
        if (ageStartView.getInputText() != null) {
            map.put("cgdp2_2_1", ageStartView.getInputText().trim());
            if (ageEndView.getInputText() == null) {
                map.put("cgdp2_2_2", "200");
            }
        }

        if (ageEndView.getInputText() != null) {
            map.put("cgdp2_2_2", ageEndView.getInputText().trim());
            if (ageStartView.getInputText() == null) {
                map.put("cgdp2_2_1", "0");
            }
        }

        // Check dates are always sent, even when empty.
        map.put("cgdp2_1_1", checkDateStart.getInputText());
        map.put("cgdp2_1_2", checkDateEnd.getInputText());

        HttpUtil.historyQuery(this, ConstantUtil.user.getOid(), pageIndex, pageSize, map, new HttpUtil.CallBackPatientList() {
            @Override
            public void getPatients(List<Patient> patients, int count) {
                totalCount = count;
                endRefresh();

                // An empty page leaves pageIndex unchanged, so the next load-more asks for the
                // same page again.
                if (patients.size() > 0) {
                    // Row numbering for toItem: the first page starts from totalCount, for example
                    // 25 when the server reports 25 matches. Later pages start from the last shown
                    // row's number minus one, so a last row numbered 16 gives 15 for the next
                    // page.
                    int index = totalCount;
                    if(listSource.size() > 0){
                        index = listSource.get(listSource.size() - 1).getNumber() - 1;
                    }
                    listSource.addAll(HistoryAdapterModel.toItem(patients,index));
                    pageIndex++;

                    adapter.updateListView(listSource);
                } else if (listSource.size() == 0) {
                    adapter.updateListView(listSource);
                }
            }

            @Override
            public void onFail() {
                endRefresh();
            }
        });
    }

    /**
     * Ends both the header refresh and, if active, the footer load-more, so either trigger is
     * closed by the same call.
     */
    private void endRefresh() {
        refreshLayout.endRefreshing();
        if (refreshLayout.isLoadingMore()) {
            refreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_clear) {
            clear();
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.history_input_query_number_title) {
            // Choosing an option only changes the title text; getHttpList later reads that text to
            // pick the query key.
            String[] source = new String[]{getString(R.string.home_text_information_id),
                    getString(R.string.home_text_information_hospital_number),
                    getString(R.string.home_text_information_card_id)};
            BubblePopupWindow.show(this, queryNumberTitle, source, Gravity.BOTTOM, new BubblePopupWindow.BubblePopupWindowListener() {
                @Override
                public void onItemClicked(int selectIndex, String value) {
                    queryNumberTitle.setText(value);
                    refreshLayout.beginRefreshing();
                }
            });
        } else if (v.getId() == R.id.history_input_query_more_button) {
            // Toggles the extra filter panel between visible and gone.
            moreLayout.setVisibility(moreLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onInputViewSearchEvent() {
        refreshLayout.beginRefreshing();
    }

    @Override
    public void onInputeViewTextChanged(View view, CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void onRadioGroupViewChanged(RadioGroupView radioGroupView, RadioButton radioButton, int selectIndex) {
        // Every radio change re-runs the query immediately.
        refreshLayout.beginRefreshing();
    }

    /**
     * Button clicks from the InputButtonView fields open pickers. Their results return through
     * onActivityResult with the matching request code.
     */
    @Override
    public void onClick(int id) {
        if (id == R.id.history_input_query_check_date_start) {
            // The picker opens at the date currently shown in the field.
            DatePickerWindow.show(this, DateTimeTool.parseDate(checkDateStart.getInputText()), 2, RESULT_REQUEST_CHECK_DATE_START);
        } else if (id == R.id.history_input_query_check_date_end) {
            DatePickerWindow.show(this, DateTimeTool.parseDate(checkDateEnd.getInputText()), 2, RESULT_REQUEST_CHECK_DATE_END);
        } else if (id == R.id.history_input_query_diagnose) {
            GHDWindow.show(this,diagnosisView.getInputText(), RESULT_REQUEST_DIAGNOSE);
        } else if (id == R.id.history_input_query_nation) {
            NationalityPickerWindow.show(this, RESULT_REQUEST_NATIONALITY);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryAdapterModel item = listSource.get(position);

        // Records in state 1 cannot be opened; the uploading alert is shown instead.
        if (item.getPatient().getSalitState() == 1) {
            AlertUtil.showHistoryUploading(this);
            return;
        }

        Intent intent = new Intent(this, HomeActivity.class);
        // Opens HomeActivity in non-home mode with the selected patient and the section index of
        // this row.
        intent.putExtra("value_key_is_home", false);
        intent.putExtra("value_key_model", item.getPatient());
        intent.putExtra("value_key_section02_index", item.getSection02Index());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
        HistoryAdapterModel item = listSource.get(index);

        // The same state check blocks deletion; otherwise deletion runs only after the user
        // confirms.
        if (item.getPatient().getSalitState() == 1) {
            AlertUtil.showHistoryUploading(this);
        } else {
            AlertUtil.showCommonDelete(this, new AlertUtil.CallBack() {
                @Override
                public void ok() {
                    deleteItem(index);
                }
            });
        }

        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    private void deleteItem(final int index) {
        // Final so the worker thread and the callback below can capture it.
        final HistoryAdapterModel item = listSource.get(index);

        // Records with a local database id are deleted locally, the rest on the server
        if (item.getPatient().getSqlitId() > 0) {
            LoadingDialog.show(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The database call returns the list after deletion; MyHandler replaces
                    // listSource with it and closes the loading dialog.
                    List<Patient> patientList = PatientModelDB.deletePatient(HistoryActivity.this, item.getPatient(), item.getSection02Index());
                    Message message = new Message();
                    message.obj = patientList;
                    handler.sendMessage(message);
                }
            }).start();
        } else {
            // After a server delete, the counts are refetched and the list refreshed. The first
            // visible row is recorded first and selected again after the refresh starts.
            HttpUtil.historyDelete(HistoryActivity.this, item.getPatient(), item.getSection02Index(), new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    queryStatistical();
                    int position = listView.getFirstVisiblePosition();
                    refreshLayout.beginRefreshing();
                    listView.setSelection(position);
                }
            });
        }
    }

    /**
     * Formats with thousands grouping using the default locale, for example 1234567 becomes
     * "1,234,567" in English locales.
     */
    private String formatterMony(int value) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(value);
    }


    /**
     * Static nested class holding only a weak reference, so queued messages do not keep the
     * activity strongly reachable.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity activity = (HistoryActivity) reference.get();

            // Local results replace listSource entirely rather than being appended. Numbering
            // starts from the list size, for example toItem(list, 7) for seven patients.
            List<Patient> patientList = (List<Patient>) msg.obj;
            activity.listSource = HistoryAdapterModel.toItem(patientList, patientList.size());
            activity.adapter.updateListView(activity.listSource);

            // Closes the dialog opened by getLocalList or deleteItem and ends any refresh
            // indicator.
            LoadingDialog.close();
            activity.endRefresh();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always restarts from page 0 with a new empty list, before the query appends to
        // it.
        pageIndex = 0;
        listSource = new ArrayList<>();
        query(segmentedView.getSelectedIndex() == 0 ? false : true);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more keeps the current pageIndex for the server. In the local segment it reloads
        // and replaces the whole list.
        query(segmentedView.getSelectedIndex() == 0 ? false : true);
        return false;
    }
}
