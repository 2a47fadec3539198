/*
 * Shows the withdrawal history. The total already withdrawn comes from the "alreadyCash" extra,
 * and the record list is fetched from the server page by page. init starts the page-1 request,
 * then builds the footer, adapter and listData in showDetail. addData appends each page's rows and
 * uses the running record count to decide whether the "load more" footer stays active. Tapping a
 * row opens WithdrawProgressActivity for that record's logID.
 */
package com.mirilia.meijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class WithdrawDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	@ViewInject(R.id.tvTotal) private TextView tvTotal;
	@ViewInject(R.id.lvDetail) private ListView lvDetail;
	private View footer;
	private TextView tvFooter;
	/**
	 * Holds every record loaded so far. Its size sets the next page number and decides whether
	 * more pages can exist.
	 */
	private JSONArray cashDetail;
	private SimpleAdapter adapter;
	protected List<Map<String, String>> listData;
	
	
	@Override
	protected void setLayout() {
		this.setContentView(R.layout.activity_withdraw_detail);
	}

	@Override
	protected void init() {
		tvTotal.setText(getIntent().getStringExtra("alreadyCash"));
		
		Http.getHttp().getCash(USER.getUser().getUserID(), "1", new OnResult() {
			@Override
			public void onSuccess(JSONArray jsonArr) {
				cashDetail = jsonArr;
				if (cashDetail == null) {
					cashDetail = new JSONArray();
				}
				// addData uses listData, adapter and tvFooter, which showDetail creates, so
				// showDetail must already have run before a response is handled.
				addData(cashDetail);
			}
		});
		showDetail();
	}

	/**
	 * 显示列表
	 */
	protected void showDetail() {
		// 设置footer
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		tvFooter = (TextView) footer.findViewById(R.id.tvFooter);
		tvFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDetail();
			}
		});
		// 第一页到达前不可点击，addData 再按行数设置
		tvFooter.setClickable(false);
		// Passing false for isSelectable keeps footer taps out of onItemClick. The footer is added
		// before setAdapter, as older Android versions require.
		lvDetail.addFooterView(footer, null, false);
		lvDetail.setOnItemClickListener(this);
		// 设置listview的适配器
		listData = new ArrayList<Map<String, String>>();
		adapter = new SimpleAdapter(this, listData, R.layout.list_detail,
				new String[] { "date", "price" }, new int[] {
						R.id.tvTime, R.id.tvAmount });
		lvDetail.setAdapter(adapter);
	}

	/**
	 * 添加数据
	 */
	protected void addDetail() {
		// The page number is size/10 + 1, so 10 records request page 2 and 20 request page 3.
		// addData enables the footer only when the size is a nonzero multiple of 10.
		Http.getHttp().getCash(USER.getUser().getUserID(), (cashDetail.size() / 10 + 1)+"",new OnResult(){
			@Override
			public void onSuccess(String result) {
				// This callback receives the raw string and parses it itself, unlike the JSONArray
				// callback used in init.
				JSONArray nextDetail = JSONArray.parseArray(result);
				if (nextDetail == null || nextDetail.size() == 0) {
					tvFooter.setText("没有更多信息");
					tvFooter.setClickable(false);
				} else {
					// cashDetail is extended before addData runs, so the footer check there sees
					// the new total.
					cashDetail.addAll(nextDetail);
					addData(nextDetail);
				}
			}
		});
	}
	
	private void addData(JSONArray nextDetail){
		for (int i = 0; i < nextDetail.size(); i++) {
			JSONObject jo = nextDetail.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("logID", jo.getString("logID"));
			map.put("date", jo.getString("date"));
			map.put("price", jo.getString("price"));
			listData.add(map);
		}
		// A count that is not a multiple of 10 is taken to mean the last page was short. For
		// example, 23 records give 23 % 10 = 3, so nothing more loads, while 20 records keep "load
		// more" active.
		if (cashDetail == null || cashDetail.size() == 0 || cashDetail.size() % 10 != 0) {
			tvFooter.setText("没有更多信息");
			tvFooter.setClickable(false);
		} else {
			tvFooter.setText("点击加载更多");
			tvFooter.setClickable(true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, WithdrawProgressActivity.class);
		// No header views are added, so the list position indexes listData directly.
		intent.putExtra("logID", listData.get(position).get("logID"));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
