/*
 * Shows the status steps of one withdrawal request, identified by the "logID" extra. It fetches
 * the request's progress entries from the server and turns each one into an icon resource and a
 * text. These are bound to the list, and a link opens IncomeActivity.
 */
package com.mirilia.meijia;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawProgressActivity extends BaseActivity {
	
	@ViewInject(R.id.lvProgress) private ListView lvProgress;
	private SimpleAdapter adapter;
	private List<Map<String, Object>> listData;
	/**
	 * A missing "progress" array is replaced by an empty one, so getData returns an empty list
	 * instead of failing.
	 */
	protected JSONArray progressList;
	
	@Override
	protected void setLayout() {
		this.setContentView(R.layout.activity_withdraw_progress);
	}
	
	@Override
	protected void init() {		
		String logID = getIntent().getStringExtra("logID");
		
		Http.getHttp().cashProgress(USER.getUser().getUserID(), logID,new OnResult() {
			
			@Override
			public void onSuccess(JSONObject json) {
				progressList = json.getJSONArray("progress");
				if (progressList == null) {
					progressList = new JSONArray();
				}
				// The adapter is created only once the response arrives, so the list stays empty
				// until the server answers.
				showProgress();
			}
		});
		
	}
	
	//查看我的收益
	@OnClick(R.id.tvTo)
	private void toIncome(View view) {
		Intent intent = new Intent(this, IncomeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 显示列表
	 */
	protected void showProgress() {
		// 设置listview的适配器
		listData = getData();
		// SimpleAdapter shows an Integer value in an ImageView as a drawable resource ID, which is
		// why "mark" holds R.drawable values.
		adapter = new SimpleAdapter(this, listData, R.layout.list_progress,
				new String[] { "mark", "content" }, new int[] {
						R.id.ivMark, R.id.tvContent });
		lvProgress.setAdapter(adapter);
	}

	private List<Map<String, Object>> getData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < progressList.size(); i++) {
			JSONObject json = progressList.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			String type = json.getString("type");
			// Type "0" maps to yuan_1, "1" to yuan_2 and "2" to yuan_3. Any other type keeps the
			// default, yuan_1.
			int mark = R.drawable.yuan_1;
			if(type.equals("0"))
				mark = R.drawable.yuan_1;
			else if(type.equals("1"))
				mark = R.drawable.yuan_2;
			else if(type.equals("2"))
				mark = R.drawable.yuan_3;
			map.put("mark", mark);
			map.put("content", json.getString("content"));
			list.add(map);
		}
		return list;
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
