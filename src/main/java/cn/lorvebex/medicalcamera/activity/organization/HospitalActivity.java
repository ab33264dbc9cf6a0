/*
 * Lets the user pick one organization from a list loaded from the server and narrowed by a search
 * box. loadData fetches the list into organizations. filter() rebuilds showOrganizations and the
 * adapter's names together on every text change, so list position i always means showOrganizations
 * item i. A tap returns that organization with result code 100 and closes the screen.
 */
package cn.lorvebex.medicalcamera.activity.organization;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.activity.BaseActivity;
import cn.lorvebex.medicalcamera.activity.organization.searchList.SearchEtitText;
import cn.lorvebex.medicalcamera.model.Organization;
import cn.lorvebex.medicalcamera.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择医院(服务器的组织列表，可按名称搜索)
 */
public class HospitalActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Result code of a chosen hospital; the Organization is in the result under "key_back_model".
     */
    public static final Integer RESULT_REQUEST_RESULT_CODE = 100;
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_BACK_MODEL = "key_back_model";

    private SearchEtitText searchEdit;
    private ArrayAdapter<String> adapter;
    /**
     * All organizations from the server, and the ones whose name holds the search text, in the
     * order of the list shown.
     */
    private List<Organization> organizations = new ArrayList<>();
    private List<Organization> showOrganizations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);

        // title
        setNavigationTitle(getIntent().getStringExtra(KEY_TITLE));
        initNavigationBack();

        searchEdit = (SearchEtitText) findViewById(R.id.hospital_search);
        ListView listView = (ListView) findViewById(R.id.hospital_list);
        // Starts empty; filter() fills it once data arrives or text is typed.
        adapter = new ArrayAdapter<>(this, R.layout.list_item_hospital, R.id.list_item_hospital_name, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);

        loadData();
    }

    /**
     * 下载医院列表
     */
    private void loadData() {
        HttpUtil.hospitalList(this, new HttpUtil.CallBackHospitalList() {
            @Override
            public void getHospitals(List<Organization> list) {
                // A null list is treated as empty. The current search text is applied right away,
                // so text typed during loading still counts.
                organizations = (list == null) ? new ArrayList<Organization>() : list;
                filter();
            }
        });
    }

    /**
     * Shows the organizations whose name contains the typed text; an empty search shows them all.
     */
    private void filter() {
        // The match is a case-sensitive substring test against the trimmed typed text, so "city"
        // does not match "City Hospital". Every name must be non-null.
        String key = searchEdit.getText().toString().trim();
        // A new list is built in step with names, so both hold the same matches in the same order.
        showOrganizations = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Organization item : organizations) {
            if (item.getName().contains(key)) {
                showOrganizations.add(item);
                names.add(item.getName());
            }
        }
        // Replacing all names keeps adapter positions aligned with showOrganizations.
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes showOrganizations, the filtered list, not organizations.
        intent.putExtra(KEY_BACK_MODEL, showOrganizations.get(position));
        // Callers must check for result code 100, not RESULT_OK.
        setResult(RESULT_REQUEST_RESULT_CODE, intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so each keystroke re-filters the whole list.
        filter();
    }
}
