/*
 * Collects an address in two parts, a region chosen in the picker window and a detail line typed
 * by the user, and returns the two joined together to the caller. A caller starts it through one
 * of the show overloads with startActivityForResult. Tapping the region row opens
 * AdressPickerWindow, whose result arrives in onActivityResult and fills city and up to four label
 * views. The commit button checks that both parts are present, then sets RESULT_OK with the joined
 * string under RESULT_PLACE and finishes.
 */
package cn.lorvebex.dfusionlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.window.place.AdressPickerWindow;
import cn.lorvebex.dfusionlibrary.window.place.CityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址输入界面
 */
public class AddressActivity extends BaseActivity {

    /**
     * Extra key under which the caller finds the combined address string in the returned Intent.
     */
    public static final String RESULT_PLACE = "RESULT_PLACE";

    private static String INTENT_VALUE_TITLE = "intent_value_title";
    private static String INTENT_VALUE_NAVIGATION_BG = "intent_value_navigation_bg";

    /**
     * Input for the detail address; on commit its text is appended after city.
     */
    private EditText vEditText;
    /**
     * Region names joined with no separator. It stays null until the first successful picker
     * result, which resets it to "" before rebuilding it.
     */
    private String city;

    public static void show(Activity activity, int requestCode){
        show(activity, null, 0, requestCode);
    }

    public static void show(Activity activity, int navigationBg, int requestCode){
        show(activity, null, navigationBg, requestCode);
    }

    public static void show(Activity activity, String title, int requestCode){
        show(activity, title, 0, requestCode);
    }

    /**
     * A null title or a navigationBg of 0 leaves the matching extra out, so 0 cannot be passed as
     * a real color. In that case onCreate falls back to a white navigation bar with a black title
     * and back icon.
     */
    public static void show(Activity activity, String title, int navigationBg, int requestCode){
        Intent intent = new Intent(activity, AddressActivity.class);
        if(title != null) intent.putExtra(INTENT_VALUE_TITLE, title);
        if(navigationBg != 0) intent.putExtra(INTENT_VALUE_NAVIGATION_BG, navigationBg);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Whether the background extra is present decides both the status bar style here and the
        // navigation colors below, which keeps the two consistent.
        if (getIntent().hasExtra(INTENT_VALUE_NAVIGATION_BG)) {
            statusBarIsWithte();
        } else {
            statusBarIsBlack();
        }

        setContentView(R.layout.activity_address);

        //设置导航样式
        if (getIntent().hasExtra(INTENT_VALUE_NAVIGATION_BG)) {
            int navigationBg = getIntent().getIntExtra(INTENT_VALUE_NAVIGATION_BG, getResources().getColor(R.color.colorCommonBlack));
            findViewById(R.id.navigation_layout).setBackgroundColor(navigationBg);
        } else {
            findViewById(R.id.navigation_layout).setBackgroundColor(getResources().getColor(R.color.colorCommonWhite));
            ((TextView) findViewById(R.id.navigation_title)).setTextColor(getResources().getColor(R.color.colorCommonBlack));
            ((ImageView) findViewById(R.id.navigation_back)).setImageResource(R.drawable.icon_back_black);
        }

        //设置导航标题
        if (getIntent().hasExtra(INTENT_VALUE_TITLE)) {
            setNavigationTitle(getIntent().getStringExtra(INTENT_VALUE_TITLE));
        }
        initNavigationBack();

        vEditText = (EditText) findViewById(R.id.address_input);

        findViewById(R.id.address_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AdressPickerWindow.show(AddressActivity.this);
            }
        });

        findViewById(R.id.navigation_commit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A region must be chosen first; city stays null or empty until onActivityResult
                // has handled a result.
                if(city == null || city.length() == 0){
                    ToastDialog.show(AddressActivity.this, "请选择所在地区");
                    return;
                }
                if(vEditText.getText() == null || vEditText.getText().length() == 0) {
                    ToastDialog.show(AddressActivity.this, "请输入详细地址");
                    return;
                }

                Intent intent = new Intent();
                // The parts are joined with no separator, so city "AB" and detail "Room 5" give
                // "ABRoom 5".
                intent.putExtra(RESULT_PLACE, city + vEditText.getText().toString());//回传选择的地址信息
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is handled whatever its requestCode; a cancelled picker leaves the
        // previous selection and city as they were.
        if(resultCode != Activity.RESULT_OK) return;

        findViewById(R.id.address_tip).setVisibility(View.GONE);
        findViewById(R.id.address_detail).setVisibility(View.VISIBLE);

        List<TextView> vTextList = new ArrayList<>();
        vTextList.add((TextView)findViewById(R.id.address_detail_text1));
        vTextList.add((TextView)findViewById(R.id.address_detail_text2));
        vTextList.add((TextView)findViewById(R.id.address_detail_text3));
        vTextList.add((TextView)findViewById(R.id.address_detail_text4));

        // Precondition: data is non-null and the list holds at most four entries, one for each
        // label view; a fifth entry would index past vTextList.
        List<CityModel> selList = (List<CityModel>)data.getSerializableExtra("RESULT_PLACE_LIST");
        city = "";
        // All labels are hidden first, so a shorter new selection does not leave stale labels from
        // an earlier, longer one.
        for(TextView vText : vTextList) vText.setVisibility(View.GONE);
        for(int i = 0; i < selList.size(); ++i){
            vTextList.get(i).setVisibility(View.VISIBLE);
            vTextList.get(i).setText(selList.get(i).getName());
            // Example: names "A", "B", "C" show three labels, leave the fourth hidden and set city
            // to "ABC".
            city += selList.get(i).getName();
        }
    }
}
