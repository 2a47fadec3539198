/*
 * Shows the price of one project category at each hospital. On start it fetches the city list and
 * the category's tags, and builds one RadioButton per tag. Checking a tag starts a paged price
 * request filtered by the city shown in tvCity. Each reply is appended to listData, and the footer
 * under the list becomes a "load more" button only while the row count is a non-zero multiple of
 * ten. Choosing a city in the dialog saves it and restarts the list, and tapping a row opens
 * AppointActivity with that hospital and the current tag.
 */
package com.mirilia.meijia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.CommonMethod;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目详细
 */
public class ItemDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.tvTitle) private TextView tvTitle; //顶部标题
    @ViewInject(R.id.tvCity) private TextView tvCity;   //城市
    @ViewInject(R.id.lvItemHospital) private ListView lvItemHospital;   //价格列表医院展示
    @ViewInject(R.id.tvItemName) private TextView tvItemName;  //项目名称
    @ViewInject(R.id.rg) private RadioGroup rg;  //项目分类RadioGroup

    private ListView lvCity;
    /**
     * areaList starts as the copy cached in preferences and is replaced when the network reply
     * arrives, and the city dialog's rows match its indexes. hospitalList holds every price row
     * loaded for the current tag, and proTagList is indexed by RadioButton id.
     */
    private JSONArray areaList,hospitalList,proTagList;
    private Dialog dialog;
    private View footer;  //ListView脚布局
    private TextView tvFooter;  //脚布局文字提示
    private String tagID,tagName;   //标签ID 标签名称
    /**
     * Each callback compares itself to this field by identity, so assigning a new OnResult here is
     * what makes replies still in flight from earlier requests be ignored.
     */
    private OnResult priceReply;  //最近一次价格请求，之前请求的回复不再显示

    /**
     * Holds the SimpleAdapter's rows as maps with area, hospitalID, hospitalName and price. The
     * ListView has no header, so positions from onItemClick index this list directly.
     */
    private List<Map<String,String>> listData = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_item_detail);
    }

    @Override
    protected void init() {
        tvTitle.setText(getIntent().getStringExtra("sortName"));
        //地区列表
        Http.getHttp().getAreaList(new OnResult(true) {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", "全部");
                areaList = json.getJSONArray("areaList");
                areaList.add(0, jsonObject);
                SharedPreferences.Editor e = pref.edit();
                e.putString("areaList",areaList.toJSONString());
                e.apply();
            }
        });

        // The default holds a single "全部" entry with id 0, so the city dialog has a row even
        // before any reply has been cached.
        areaList = JSON.parseArray(pref.getString("areaList","[{'id':'0','text':'全部'}]"));
        String city = pref.getString("city","全部");
        tvCity.setText(city);

        // Replaces the field's initial list before the adapter is built, so the adapter and every
        // later clear or add work on this same instance.
        listData = new ArrayList<>();

        //设置脚布局
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        tvFooter = (TextView) footer.findViewById(R.id.tvFooter);
        tvFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHospital(tagID);
            }
        });
        tvFooter.setClickable(false);   //第一页到达前不可点击，addData 再按行数设置
        // Passing false for isSelectable keeps footer taps away from onItemClick, where the
        // footer's position would lie past the end of listData.
        lvItemHospital.addFooterView(footer, null, false);

        adapter = new SimpleAdapter(this, listData, R.layout.list_item_hospital, new String[]{"hospitalName","price"}, new int[]{R.id.tvHospital,R.id.tvAmount});
        lvItemHospital.setAdapter(adapter);

        //项目分类
        Http.getHttp().getProTagList(getIntent().getStringExtra("sortID"), new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                proTagList = json.getJSONArray("proTags");

                //设置RadioButton
                if (proTagList != null) {
                    String[] tags = new String[proTagList.size()];
                    for (int i = 0; i < tags.length; i++) {
                        tags[i] = proTagList.getJSONObject(i).getString("tagName");
                    }
                    setItemDetail(tags);
                    ((RadioButton) rg.getChildAt(0)).setChecked(true);
                }
            }
        });

        lvItemHospital.setOnItemClickListener(this);
    }

    /**
     * 设置项目分类
     * @param tags
     */
    @SuppressLint("InflateParams")
    private void setItemDetail(String[] tags) {
        // Lays the buttons out in rows of three using margins alone. The first button of a row
        // gets a positive top margin (17dp for the first row, 22dp after that), and the other two
        // get -28dp, the button height, which lifts them up beside it. The left margin steps 22,
        // 140 and 258dp across the columns; for example, i=4 is column 1, with left 22+118=140dp
        // and top -28dp. Only the last button gets a 17dp bottom margin.
        int top,bottom;
        rg.removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(CommonMethod.dip2px(this, 79), CommonMethod.dip2px(this, 28));
            if (i%3 == 0) {
                top = i==0?17:22;
            } else {
                top = -28;
            }
            bottom = i == tags.length-1?17:0;
            lp.setMargins(CommonMethod.dip2px(this, 22 + (i % 3) * 118), CommonMethod.dip2px(this, top), 0, CommonMethod.dip2px(this, bottom));
            rb.setLayoutParams(lp);
            rb.setText(tags[i]);
            // The id equals the tag's index, which onChange uses to look the tag up in proTagList.
            rb.setId(i);
            rg.addView(rb);
        }
    }

    @OnRadioGroupCheckedChange(R.id.rg)
    private void onChange(RadioGroup group,int checkedId) {
        // Clears the old rows before the new request so pages from the previous tag never mix with
        // the new ones. tagID is stored because the footer click and the city dialog reuse it.
        listData.clear();
        adapter.notifyDataSetChanged();
        JSONObject json = proTagList.getJSONObject(checkedId);
        tagID = json.getString("tagID");
        showPrice(tagID);
        tagName = json.getString("tagName");
        tvItemName.setText(tagName);
    }

    private void showPrice(String tagID) {
        tvFooter.setClickable(false);   //等第一页
        // Always asks for page 1 and reads the city from tvCity's text, so tvCity must be updated
        // before this is called. A missing hosPrice array is treated as empty, so addData still
        // sets the footer to "no more".
        Http.getHttp().getPriceList(tagID, "1",tvCity.getText().toString(), priceReply = new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                if (this != priceReply) return;
                hospitalList = json.getJSONArray("hosPrice");

                if (hospitalList == null) {
                    hospitalList = new JSONArray();
                }
                addData(hospitalList);
            }
        });
    }

    /**
     * 列表加载更多
     * @param tagID 标签ID
     */
    private void addHospital(String tagID) {
        // The page number comes from the rows already loaded, at ten per page: with 20 rows it
        // asks for page 20/10+1 = 3. An empty or missing reply ends paging and leaves listData
        // untouched.
        Http.getHttp().getPriceList(tagID, listData.size()/10 + 1 + "",tvCity.getText().toString(), priceReply = new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                if (this != priceReply) return;
                JSONArray nextHospitals = json.getJSONArray("hosPrice");

                if (nextHospitals == null || nextHospitals.size() == 0) {
                    tvFooter.setText("没有更多信息");
                    tvFooter.setClickable(false);
                } else {
                    hospitalList.addAll(nextHospitals);
                    addData(nextHospitals);
                }
            }
        });
    }

    @OnClick(R.id.llCity)
    private void posChoose(View v) {
        // The dialog and its click listener are built once and reused. The adapter further down is
        // rebuilt on every open, so it always reflects the latest areaList.
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_appoint);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText("选择城市");
            lvCity = (ListView) dialog.findViewById(R.id.lvAppoint);

            lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes areaList because the adapter is filled from it in the
                    // same order. Both the name and the id are saved, but prices are requested
                    // using only the name, read back through tvCity.
                    JSONObject cityJson = areaList.getJSONObject(position);
                    String city = cityJson.getString("text");
                    String cityCode = cityJson.getString("id");
                    tvCity.setText(city);
                    SharedPreferences.Editor e = pref.edit();
                    e.putString("city", city);
                    e.putString("cityCode", cityCode);
                    e.apply();

                    // Empties the list and reloads page 1 for the current tag under the new city.
                    listData.clear();
                    adapter.notifyDataSetChanged();
                    showPrice(tagID);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, R.layout.list_appoint, R.id.tv_appoint);
        for (int i = 0; i < areaList.size(); i++) {
            cityAdapter.add(areaList.getJSONObject(i).getString("text"));
        }
        lvCity.setAdapter(cityAdapter);
    }

    private void addData(JSONArray nextHosPrice) {
        Map<String,String> map;
        for (int j = 0; j < nextHosPrice.size(); j++) {
            map = new HashMap<>();
            JSONObject jo = nextHosPrice.getJSONObject(j);
            map.put("area", jo.getString("area"));
            map.put("hospitalID", jo.getString("hospitalID"));
            map.put("hospitalName", jo.getString("hospitalName"));
            map.put("price", "￥ " + jo.getString("price"));
            listData.add(map);
        }

        // A short page means the end, so more is offered only when the row count is a non-zero
        // multiple of ten. For example, 10 rows plus 10 more gives 20, so loading stays on, while
        // 20 plus 7 gives 27, so it stops. An exact multiple with no next page is caught by the
        // empty-reply branch in addHospital.
        if (listData == null || listData.size() % 10 != 0 || listData.size() == 0) {
            tvFooter.setText("没有更多信息");
            tvFooter.setClickable(false);
        } else {
            tvFooter.setText("点击加载更多");
            tvFooter.setClickable(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row's hospital together with the current tag. TypeAppoint "0" is the
        // same value MainActivity sends from its appointment button.
        Intent intent = new Intent(this, AppointActivity.class);
        intent.putExtra("area", listData.get(position).get("area"));
        intent.putExtra("hospitalID", listData.get(position).get("hospitalID"));
        intent.putExtra("hospitalName", listData.get(position).get("hospitalName"));
        intent.putExtra("tagID",tagID);
        intent.putExtra("tagName",tagName);
        intent.putExtra("TypeAppoint","0");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Reports the resume and pause pair to the analytics agent, which is the same pattern
        // every screen here uses.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
