/*
 * A bottom-sheet activity that lets the user pick a place level by level, from province through
 * city and county down to street, using rows read from CityDB. Each level's list is grouped under
 * the first pinyin letter of each name, and a header of up to four items shows the path chosen so
 * far. Both the list taps and the header taps go through cityChanged or updateListData, and these
 * share the currentCitys path. When a choice has no children, the path is returned to the caller
 * under RESULT_PLACE_LIST and the sheet closes with an exit animation.
 */
package cn.lorvebex.dfusionlibrary.window.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;
import cn.lorvebex.dfusionlibrary.window.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdressPickerWindow extends BaseActivity {
    public static final String RESULT_PLACE_LIST = "RESULT_PLACE_LIST";
    /**
     * Starts the picker with request code 0. The caller reads the result in onActivityResult under
     * RESULT_PLACE_LIST.
     */
    public static void show(Activity activity){
        show(activity,0);
    }

    public static void show(Activity activity, int requestCode){
        Intent intent = new Intent(activity,AdressPickerWindow.class);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * The four header items, one per level. Index i in each of these lists belongs to level i+1.
     */
    private List<Button> vTopLevelIcons;
    private List<LinearLayout> vTopLevelLayouts;
    private List<TextView> vTopLevelTexts;
    /**
     * There are only three lines here, one under each of the first three header items, so index i
     * is the line below header item i.
     */
    private List<View> vTopLevelDownLines;
    private LinearLayout vTopLayout;
    private View vBaseBottomWindowRoot;

    private TextView vHotTip;
    private LinearLayout vHotLayout;
    private List<Button> vHotButtons;

    private TextView vListTip;
    private LinearLayout vListView;


    // 动画关闭
    public Handler exitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdressPickerWindow.super.finish();
        }
    };
    /**
     * Set by the first call to finish, so later calls do not restart the exit animation or post a
     * second close message.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_place);

        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        // The window's own enter and exit transitions are set to null_anim, because the sheet root
        // runs its own slide animations instead.
        enterAnim = R.anim.null_anim;
        exitAnim = R.anim.null_anim;

        vBaseBottomWindowRoot = findViewById(R.id.window_base_bottom_root);
        vBaseBottomWindowRoot.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_window_enter));
        // top part
        vTopLayout = vBaseBottomWindowRoot.findViewById(R.id.window_detail);
        vTopLevelLayouts = new ArrayList<>();
        vTopLevelLayouts.add((LinearLayout) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level1));
        vTopLevelLayouts.add((LinearLayout) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level2));
        vTopLevelLayouts.add((LinearLayout) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level3));
        vTopLevelLayouts.add((LinearLayout) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level4));

        vTopLevelIcons =new ArrayList<>();
        vTopLevelIcons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level1_icon));
        vTopLevelIcons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level2_icon));
        vTopLevelIcons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level3_icon));
        vTopLevelIcons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level4_icon));

        vTopLevelTexts =new ArrayList<>();
        vTopLevelTexts.add((TextView) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level1_title));
        vTopLevelTexts.add((TextView) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level2_title));
        vTopLevelTexts.add((TextView) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level3_title));
        vTopLevelTexts.add((TextView) vBaseBottomWindowRoot.findViewById(R.id.window_detail_level4_title));

        vTopLevelDownLines = new ArrayList<>();
        vTopLevelDownLines.add(vBaseBottomWindowRoot.findViewById(R.id.window_detail_level1_line_down));
        vTopLevelDownLines.add(vBaseBottomWindowRoot.findViewById(R.id.window_detail_level2_line_down));
        vTopLevelDownLines.add(vBaseBottomWindowRoot.findViewById(R.id.window_detail_level3_line_down));

        // hot part
        vHotTip = vBaseBottomWindowRoot.findViewById(R.id.content_hot);
        vHotLayout = vBaseBottomWindowRoot.findViewById(R.id.content_hot_buttons);
        vHotButtons =  new ArrayList<>();
        vHotButtons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.content_hot_beijing));
        vHotButtons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.content_hot_tianjin));
        vHotButtons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.content_hot_hebei));
        vHotButtons.add((Button) vBaseBottomWindowRoot.findViewById(R.id.content_hot_shanghai));

        // list part
        vListTip = (TextView) vBaseBottomWindowRoot.findViewById(R.id.content_tip);
        vListView = (LinearLayout) vBaseBottomWindowRoot.findViewById(R.id.content_citys);
    }

    /**
     * hotCitys fills the hot buttons by index. currentCitys is the chosen path: one model per
     * level picked, often followed by a placeholder for the next level that has an empty name.
     */
    private List<CityModel> hotCitys;
    private List<CityModel> currentCitys;
    @Override
    public void initData() {
        hotCitys = CityDB.getInstance(this, getPackageName().trim()).getHotCitys();
        for(int i=0;i<vHotButtons.size();i++){
            vHotButtons.get(i).setText(hotCitys.get(i).getName());
        }

        //init list
        List<CityModel> citys = CityDB.getInstance(this, getPackageName().trim()).getCitys(null, 1);
        updateListData(citys, 1,null);
    }

    /**
     * Sets the prompt for levels 1 to 3, then groups the rows by first letter and rebuilds the
     * list. The hot section is shown only at level 1. currentModel, when given, gets a check mark.
     */
    private void updateListData(List<CityModel> citys, Integer level, CityModel currentModel) {
        //update tip
        if(level == 1) {
            vListTip.setText("选择省份/地区");
        }else if(level == 2){
            vListTip.setText("选择城市");
        }else if(level == 3){
            vListTip.setText("选择街道或镇");
        }

        // update data
        List<Map<String,List<CityModel>>> listData =  getListData(citys);
        initListData(listData,currentModel,level==1);
    }

    /**
     * Rebuilds the list from scratch, one row for each model. Each row has a square letter cell
     * and a name cell that fills the rest of the width. Only the first row of a letter group shows
     * the letter. The later rows keep the cell as INVISIBLE rather than GONE, so every name starts
     * at the same x position.
     */
    private void initListData(List<Map<String,List<CityModel>>> listDate, CityModel currentModel, Boolean isShowHot) {
        vHotTip.setVisibility(isShowHot?View.VISIBLE:View.GONE);
        vHotLayout.setVisibility(isShowHot?View.VISIBLE:View.GONE);

        vListView.removeAllViews();
        for(Map<String,List<CityModel>> map : listDate){
            // Each map built by getListData holds exactly one key, so the first key is the group
            // letter.
            String key = map.keySet().iterator().next();
            for(int i=0;i<map.get(key).size();i++){
                LinearLayout mLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , getResources().getDimensionPixelSize(R.dimen.address_per_line_height));
                mLayout.setLayoutParams(layoutParams);
                mLayout.setOrientation(LinearLayout.HORIZONTAL);
                vListView.addView(mLayout);

                TextView vPinyin = new TextView(this);
                int len = getResources().getDimensionPixelSize(R.dimen.address_per_line_height);
                LinearLayout.LayoutParams pinyinParams = new LinearLayout.LayoutParams(len,len);
                vPinyin.setLayoutParams(pinyinParams);
                vPinyin.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                vPinyin.setTextColor(getResources().getColor(R.color.colorCommonGray1));
                vPinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP,DensityTool.px2sp(this,getResources().getDimensionPixelSize(R.dimen.address_font)));
                vPinyin.setText(key);
                mLayout.addView(vPinyin);
                if(i!=0){
                    vPinyin.setVisibility(View.INVISIBLE);
                }

                TextView vName = new TextView(this);
                int mLen = getResources().getDimensionPixelSize(R.dimen.address_per_line_height);
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,mLen,1);
                vName.setLayoutParams(nameParams);
                vName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                vName.setTextColor(getResources().getColor(R.color.address_text));
                vName.setTextSize(TypedValue.COMPLEX_UNIT_SP,DensityTool.px2sp(this,getResources().getDimensionPixelSize(R.dimen.address_font)));
                vName.setText(map.get(key).get(i).getName());
                final CityModel cityModel = map.get(key).get(i);
                vName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityChanged(cityModel);
                    }
                });
                mLayout.addView(vName);

                // Codes are compared rather than objects, so a model from an earlier query still
                // matches the freshly loaded row that has the same code.
                if(currentModel!=null && currentModel.getCode().equals(map.get(key).get(i).getCode())){
                    LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,mLen);
                    TextView vSelected = new TextView(this);
                    vSelected.setLayoutParams(selectedParams);
                    vSelected.setGravity(Gravity.CENTER_VERTICAL);
                    vSelected.setTextColor(getResources().getColor(R.color.address_text_selected));
                    vSelected.setTextSize(TypedValue.COMPLEX_UNIT_SP,DensityTool.px2sp(this,getResources().getDimensionPixelSize(R.dimen.address_font)));
                    vSelected.setText("√");
                    mLayout.addView(vSelected);
                }
            }

        }

    }

    /**
     * Loads the children and tidies the "市辖区" entries. If the only child is a level-2 "市辖区", it is
     * renamed to provinceName, and because it is the only child, cityChanged then picks it on its
     * own. If there are several children, the first "市辖区" deeper than level 2 is dropped. Only one
     * entry is removed, because the loop stops at the first match.
     */
    private List<CityModel> getCitys(String parentCode,Integer nextLevel,String provinceName){
        List<CityModel> citys = CityDB.getInstance(this, getPackageName().trim()).getCitys(parentCode,nextLevel);
        if(citys.size()==1){
            if(citys.get(0).getName().equals("市辖区") && citys.get(0).getLevel() == 2)
            citys.get(0).setName(provinceName);
        }else{
            for(int i=0;i<citys.size();i++){
                if(citys.get(i).getName().equals("市辖区") && citys.get(i).getLevel() >2){
                    citys.remove(i);
                    break;
                }
            }
        }
        return citys;
    }

    /**
     * Groups models by first letter, keeping a list of single-key maps in the order each letter
     * first appears. Names in the same group keep their database order. For example, names
     * starting A, B, A give [{A:[1st,3rd]}, {B:[2nd]}].
     */
    private List<Map<String,List<CityModel>>> getListData(List<CityModel> citys){
        List<Map<String,List<CityModel>>> mapList = new ArrayList<>();
        for(CityModel cityModel : citys){
            String firstPinyin = AddressTool.convertToFirstPinyin(cityModel.getName());
            boolean find = false;
            for(int i=0;i<mapList.size();i++){
               if(mapList.get(i).containsKey(firstPinyin)){
                   mapList.get(i).get(firstPinyin).add(cityModel);
                   find = true;
                   break;
               }
            }
            if(!find){
                List<CityModel> lists =  new ArrayList<>();
                lists.add(cityModel);
                Map<String,List<CityModel>> pinyinMap = new HashMap<String,List<CityModel>>();
                pinyinMap.put(firstPinyin,lists);
                mapList.add(pinyinMap);
            }
        }

        // 排序
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mapList.sort(new Comparator<Map<String, List<CityModel>>>() {
                @Override
                public int compare(Map<String, List<CityModel>> o1, Map<String, List<CityModel>> o2) {
                    String str1 = o1.keySet().iterator().next();
                    String str2 = o2.keySet().iterator().next();
                    return str1.compareTo(str2);
                }
            });

        }
        return  mapList;
    }

    @Override
    public void initEvent() {
        for(int i=0;i<vHotButtons.size();i++){
            final int position = i;
            vHotButtons.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A hot button acts like tapping that place in the list, so picking it starts
                    // a new path at level 1.
                    cityChanged(hotCitys.get(position));
                }
            });
        }
        for(int i=0;i<vTopLevelTexts.size();i++){
            final int position = i;
            // Tapping header item i highlights that item and reloads the list it was chosen from,
            // checking the current entry at that level. Item 0 reloads all provinces. Any other
            // item reloads the children of entry i-1 at that entry's level plus one. currentCitys
            // must already hold an entry at index i. When that entry is the next-level
            // placeholder, its empty name is what getCitys receives as provinceName.
            vTopLevelTexts.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i = 0;i<vTopLevelTexts.size();i++){
                        if (i == position){
                            vTopLevelTexts.get(i).setTextColor(getResources().getColor(R.color.address_text_selected));
                        }else{
                            vTopLevelTexts.get(i).setTextColor(getResources().getColor(R.color.address_text));
                        }
                    }
                    if(position == 0){
                        List<CityModel> citys = getCitys("",1,"");
                        updateListData(citys,1,currentCitys.get(position));
                    }else{
                        List<CityModel> citys = getCitys(currentCitys.get(position-1).getCode(),currentCitys.get(position-1).getLevel()+1,currentCitys.get(position).getName());
                        updateListData(citys,currentCitys.get(position-1).getLevel()+1,currentCitys.get(position));
                    }
                }
            });
        }
    }

    /**
     * Records a choice and moves down a level. At level 1 the path starts fresh. Otherwise
     * everything from index level-1 onward is cut away, which also drops the placeholder. For
     * example, with [province, city, placeholder] and a level-3 pick, the path is cut to
     * [province, city] before the pick is added. A single child is picked on its own by recursion.
     * Several children update the header and show the next list. No children ends the picker.
     */
    private void cityChanged(CityModel model){
        if(model.getLevel() == 1){
            currentCitys = new ArrayList<>();
        }else if(currentCitys.size()>=model.getLevel()){
            currentCitys.subList(model.getLevel()-1, currentCitys.size()).clear();
        }
        currentCitys.add(model);
        List<CityModel> citys = getCitys(model.getCode(),model.getLevel()+1,model.getName());
        if(citys.size()==1){
            cityChanged(citys.get(0));
        }else if(citys.size()>1){
            vTopLayout.setVisibility(View.VISIBLE);
            // updateItemVisible shows items 0 through count, one more than the number of chosen
            // levels, so the last visible item is the "please select" prompt.
            int currentVisible = currentCitys.size();
            updateItemVisible(currentVisible);
            if(currentCitys.size()==1){
                updateItemStyle(0,model.getName());
                updateItemCurrentNullStyle(1,"请选择城市");
            }else if(currentCitys.size() == 2){
                updateItemStyle(0,currentCitys.get(0).getName());
                updateItemStyle(1,model.getName());
                updateItemCurrentNullStyle(2,"请选择县");
            }else if(currentCitys.size() == 3){
                updateItemStyle(0,currentCitys.get(0).getName());
                updateItemStyle(1,currentCitys.get(1).getName());
                updateItemStyle(2,currentCitys.get(2).getName());
                updateItemCurrentNullStyle(3,"请选择街道");
            }
            // The placeholder carries the parent's code and the next level, so header taps can
            // index currentCitys one past the last real choice.
            currentCitys.add(new CityModel(model.getCode(),model.getLevel()+1,""));
            updateListData(citys,model.getLevel()+1,null);
        }else{
            // 选择结束
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The List is cast to Serializable so it can go into the Bundle. The caller reads it
            // back under the same key.
            bundle.putSerializable(RESULT_PLACE_LIST, (Serializable) currentCitys);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Marks header item position as a completed level: it shows the chosen name, a selected icon
     * and the normal text colour.
     */
    private void updateItemStyle(int position, String name){
        vTopLevelTexts.get(position).setText(name);
        vTopLevelIcons.get(position).setSelected(true);
        vTopLevelTexts.get(position).setTextColor(getResources().getColor(R.color.address_text));
    }
    /**
     * Marks header item position as the pending level. It shows the line below the item before it,
     * and hides the line below this item if one exists, since item 3 has none. It also clears the
     * icon and uses the highlight colour.
     */
    private void updateItemCurrentNullStyle(int position, String name){
        vTopLevelDownLines.get(position-1).setVisibility(View.VISIBLE);
        if(position<vTopLevelDownLines.size())
            vTopLevelDownLines.get(position).setVisibility(View.GONE);
        vTopLevelTexts.get(position).setText(name);
        vTopLevelIcons.get(position).setSelected(false);
        vTopLevelTexts.get(position).setTextColor(getResources().getColor(R.color.address_text_selected));

    }
    /**
     * count is the number of chosen levels, and items 0 through count are shown. For example,
     * count 2 shows items 0, 1 and 2 and hides item 3.
     */
    private void updateItemVisible(int count){
        for(int i=0;i<vTopLevelLayouts.size();i++){
            if(i<=count){
                vTopLevelLayouts.get(i).setVisibility(View.VISIBLE);
            }else{
                vTopLevelLayouts.get(i).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void finish() {
        if(isExit){
            return;
        }
        isExit = true;
        vBaseBottomWindowRoot.startAnimation(AnimationUtils.loadAnimation(context,R.anim.bottom_window_exit));
        vBaseBottomWindowRoot.setVisibility(View.GONE);
        exitHandler.sendEmptyMessageDelayed(0,200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vBaseBottomWindowRoot = null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
