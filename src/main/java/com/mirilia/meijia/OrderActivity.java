/*
 * Shows the user's appointments in two tabs, chosen by a radio group that sets state to "1" or
 * "0", and pages through them ten rows at a time. init and every tab change load page 1.
 * addAppoint loads the next page when the footer is tapped. addData appends rows to listData and
 * decides from the row count whether the footer may load more. Replies to tab changes and later
 * pages are ignored when the tab has changed since the request, by comparing the state they asked
 * for with the current one. Tapping a row in the "0" tab opens AppointActivity for that
 * appointment.
 */
package com.mirilia.meijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lvOrder)private ListView lvOrder;
    /**
     * All appointments loaded for the current tab; it is reset when page 1 arrives and extended by
     * each further page.
     */
    protected JSONArray appointList;
    private View footer;
    private TextView tvFooter;
    /**
     * Row maps backing the adapter, in list order, so a click position indexes them; the list is
     * created once in initList and is only cleared or appended to after that.
     */
    private ArrayList<HashMap<String, String>> listData;
    private SimpleAdapter adapter;
    private static final String APPOINT = "1";
    private static final String UNAPPOINT = "0";
    /**
     * Sent as the state parameter of every list request and checked by onItemClick; the screen
     * starts on the "1" tab.
     */
    private String state = APPOINT;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_order);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void init() {
        // initList must run first, because the reply handler calls addData, which needs tvFooter,
        // listData and adapter.
        initList();
        Http.getHttp().getYuYveList(USER.getUser().getUserID(), state, "1", new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                // Rows are read from the "meunList" field; a null parse is replaced with an empty
                // array so addData still runs and sets the footer to its no-more state.
                appointList = JSON.parseArray(json.getString("meunList"));
                if (appointList == null) {
                    appointList = new JSONArray();
                }
                addData(appointList);
            }
        });
        lvOrder.setOnItemClickListener(this);
    }

    /**
     * 加载更多预约信息
     */
    protected void addAppoint() {
        // Pages hold 10 items and are numbered from 1, so the next page is size / 10 + 1; with 20
        // rows loaded this asks for page 3. A page that comes back after a tab change is dropped.
        final String asked = state;
        Http.getHttp().getYuYveList(USER.getUser().getUserID(), state, (listData.size() / 10 + 1) + "", new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                if (!asked.equals(state)) return;
                JSONArray nextAppointList = JSON.parseArray(json.getString("meunList"));
                // A missing or empty page ends paging: the footer text changes and it stops
                // accepting taps.
                if (nextAppointList == null || nextAppointList.size() == 0) {
                    tvFooter.setText("没有更多信息");
                    tvFooter.setClickable(false);
                } else {
                    appointList.addAll(nextAppointList);
                    addData(nextAppointList);
                }
            }
        });
    }

    /**
     * 初始化list列表
     */
    @SuppressLint("InflateParams")
    protected void initList() {
        // 实现list的加载更多
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        tvFooter = (TextView) footer.findViewById(R.id.tvFooter);
        tvFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAppoint();
            }
        });
        // 第一页到达前不可点击，addData 再按行数设置
        tvFooter.setClickable(false);
        // The footer is added as not selectable, so tapping it does not reach onItemClick; it is
        // added before setAdapter, as older Android versions require.
        lvOrder.addFooterView(footer, null, false);
        // 初始化绑定数据的集合和adapter
        listData = new ArrayList<>();
        // The adapter keeps a reference to listData, so addData only has to change that list and
        // call notifyDataSetChanged.
        adapter = new SimpleAdapter(this, listData, R.layout.list_order,
                new String[]{"hospitalName", "nameSex", "date", "price"},
                new int[]{R.id.tvHospital, R.id.tvNameSex, R.id.tvTime, R.id.tvAmount});
        lvOrder.setAdapter(adapter);
    }

    private void addData(JSONArray nextOrder) {
        for (int i = 0; i < nextOrder.size(); i++) {
            JSONObject json = nextOrder.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
			/* yyid        --预约ID
			 * hospitalName     --医院名称
			 * name             --患者姓名
			 * sex              --患者姓名性别
			 * date             --预约时间(到分钟)
			 * price            --预约产品价格
			 */
            map.put("yyid", json.getString("yyid"));
            map.put("hospitalName", json.getString("hospitalName"));
            map.put("name", json.getString("name"));
            map.put("sex", json.getString("sex"));
            // Name and sex are joined into one value because the row binds them to a single view.
            map.put("nameSex", json.getString("name") + " " + json.getString("sex"));
            map.put("date", json.getString("date"));
            map.put("price", json.getString("price"));
            listData.add(map);
        }
        // A full last page suggests more may follow: with 10 or 20 rows the footer offers to load
        // more, while 0 or 15 rows end paging. A tab holding an exact multiple of ten rows allows
        // one more tap, which returns an empty page and then disables the footer.
        if (listData != null && listData.size() % 10 == 0 && listData.size() != 0) {
            tvFooter.setText("点击加载更多");
            tvFooter.setClickable(true);
        } else {
            tvFooter.setText("没有更多信息");
            tvFooter.setClickable(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only rb1 and rb2 change state; any other id keeps the previous state but still reloads page
     * 1.
     */
    @OnRadioGroupCheckedChange(R.id.rgOrder)private void checkedChange(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb1) {
            state = APPOINT;
        } else if (checkedId == R.id.rb2) {
            state = UNAPPOINT;
        }
        // Each tab change restarts from page 1 for the newly selected state; a reply for a tab
        // left since is dropped.
        final String asked = state;
        // The footer stays disabled until the new page 1 arrives, so a tap cannot ask for a page
        // numbered from the old tab's rows.
        tvFooter.setClickable(false);
        Http.getHttp().getYuYveList(USER.getUser().getUserID(), state, "1", new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                if (!asked.equals(state)) return;
                appointList = JSON.parseArray(json.getString("meunList"));
                if (appointList == null) {
                    appointList = new JSONArray();
                }
                // The previous tab's rows are cleared only when the reply arrives, so they stay
                // visible while it loads.
                listData.clear();
                addData(appointList);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows in the "1" tab do nothing when tapped; with no header view, position equals the
        // index in listData.
        if (state.equals(UNAPPOINT)) {
            Intent intent = new Intent(this, AppointActivity.class);
            intent.putExtra("TypeAppoint", "1");
            intent.putExtra("yyid", listData.get(position).get("yyid"));
            startActivity(intent);
        }
    }

    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that MobclickAgent sees this screen's visible span.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
