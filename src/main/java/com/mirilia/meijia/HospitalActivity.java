/*
 * Lists hospitals for a chosen city, ten per page, with a footer row that loads the next page, a
 * city picker dialog, and a row tap that opens HospitalDetailActivity for that row's id. init
 * starts an area-list request, reads the cached area list and last city from preferences, builds
 * the list view and requests page 1. Each list request stores its callback in listReply, and a
 * reply is used only while it is still the latest, so a city change drops pages still in flight.
 * listData backs the adapter and decides paging, while hospitalList keeps the raw JSON rows.
 */
package com.mirilia.meijia;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.CommonMethod;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private SimpleAdapter adapter;
	@ViewInject(R.id.lvHospital)
	private ListView lvHospital;
	private List<Map<String, Object>> listData;
	@ViewInject(R.id.tvCity)
	private TextView tvCity;
	private Dialog dialog;
	private ListView lvCity;
	private JSONArray hospitalList;
	private JSONArray areaList;
	private TextView tvFooter;
	private View footer;
	// 最近一次列表请求，之前请求的回复不再显示
	private OnResult listReply;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_hospital);
	}

	@Override
	protected void init() {
		// 获取区域列表
		Http.getHttp().getAreaList(new OnResult(true) {
			@Override
			public void onSuccess(JSONObject json) {
				areaList = json.getJSONArray("areaList");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("text", "全部");
				// Prepends an "all" entry that has only a "text" field, so index 0 of the picker
				// means all cities. The list with that entry is cached for the next launch.
				areaList.add(0, jsonObject);
				SharedPreferences.Editor e = pref.edit();
				e.putString("areaList", areaList.toJSONString());
				e.apply();
			}
		});
		// Reads the cached list, or a one-entry fallback, so the picker has data without waiting.
		// If the request above replies after this line, its list replaces this one.
		areaList = JSON.parseArray(pref.getString("areaList",
				"[{'id':'0','text':'全部'}]"));
		
		// 获取上次的选择城市，没有则默认为全部
		String city = pref.getString("city", "全部");
		tvCity.setText(city);
		
		// 初始化ListView
		initListView();
		
		// 显示医院列表
		showHospital(city);
	}
	
	// 初始化ListView
	private void initListView() {
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		tvFooter = (TextView) footer.findViewById(R.id.tvFooter);
		tvFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addHospital();
			}
		});
		// The footer is added with isSelectable false and there is no header, so list positions
		// map straight onto listData indexes.
		lvHospital.addFooterView(footer, null, false);
		lvHospital.setOnItemClickListener(this);
		listData = new ArrayList<Map<String, Object>>();
		adapter = new SimpleAdapter(this, listData, R.layout.list_hospital,
				new String[] { "img", "hospital", "pos" }, new int[] {
						R.id.img, R.id.tvHospital, R.id.tvPos });
		CommonMethod.setViewBinder(adapter);
		lvHospital.setAdapter(adapter);
	}

	// 获取并显示医院列表
	private void showHospital(String city) {
		// Page numbers start at "1"; the footer waits for this page.
		tvFooter.setClickable(false);
		Http.getHttp().getHospitalList(city, "1", listReply = new OnResult() {
			@Override
			public void onSuccess(JSONObject json) {
				if (this != listReply) return;
				hospitalList = json.getJSONArray("hospitalList");
				if (hospitalList == null) {
					hospitalList = new JSONArray();
				}
				addData(hospitalList);
			}
		});
	}
	
	// 加载更多数据
	private void addHospital() {
		String city = tvCity.getText().toString();
		// Derives the page number from the rows already shown, at ten per page, so 20 rows ask for
		// page 3.
		String page = String.valueOf(listData.size()/10 + 1);
		Http.getHttp().getHospitalList(city, page, listReply = new OnResult() {
			
			@Override
			public void onSuccess(JSONObject json) {
				if (this != listReply) return;
				JSONArray nextHospitals = json.getJSONArray("hospitalList");
				// An empty next page means the previous page happened to be exactly full. The
				// footer is disabled and the list is left unchanged.
				if (nextHospitals == null || nextHospitals.size() == 0) {
					tvFooter.setText("没有更多信息");
					tvFooter.setClickable(false);
					return;
				}
				hospitalList.addAll(nextHospitals);
				addData(nextHospitals);
			}
		});
	}
	
	// 增加数据
	private void addData(JSONArray addArray) {
		for (int i = 0; i < addArray.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonHospital = addArray.getJSONObject(i);
			map.put("id", jsonHospital.getString("id"));
			map.put("img", jsonHospital.getString("imgURL"));
			map.put("hospital", jsonHospital.getString("name"));
			map.put("pos", jsonHospital.getString("place"));
			listData.add(map);
		}
		// The footer stays active only when the row count is a nonzero multiple of ten. For
		// example, 10 or 20 rows allow another page, while 13 or 0 rows do not.
		if (listData == null || listData.size() % 10 != 0 || listData.size() == 0) {
			tvFooter.setText("没有更多信息");
			tvFooter.setClickable(false);
		} else {
			tvFooter.setText("点击加载更多");
			tvFooter.setClickable(true);
		}
		adapter.notifyDataSetChanged();
	}

	// 选择城市
	@OnClick(R.id.llPos)
	private void posChoose(View v) {
		// 动态创建对话框
		if (dialog != null) {
			dialog.show();
		} else {
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_appoint);
			((TextView)dialog.findViewById(R.id.tvTitle)).setText("选择城市");	
			lvCity = (ListView) dialog.findViewById(R.id.lvAppoint);
			lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// position indexes areaList directly, which matches the adapter filled from
					// the same list in the same order.
					JSONObject cityJson = areaList.getJSONObject(position);
					String city = cityJson.getString("text");
					String cityCode = cityJson.getString("id");
					tvCity.setText(city);
					// 将城市保存在本地
					SharedPreferences.Editor e;
					e = pref.edit();
					e.putString("city", city);
					e.putString("cityCode", cityCode);
					e.apply();
					// Clears the rows before the new request. showHospital then replaces
					// listReply, so any pending page for the old city is ignored.
					listData.clear();
					adapter.notifyDataSetChanged();
					// 选择城市的同时，显示城市的医院
					showHospital(city);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		// 装入数据
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				R.layout.list_appoint, R.id.tv_appoint);
		for (int i = 0; i < areaList.size(); i++) {
			cityAdapter.add(areaList.getJSONObject(i).getString("text"));
		}
		lvCity.setAdapter(cityAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, HospitalDetailActivity.class);
		intent.putExtra("hospitalID", (String)listData.get(position).get("id"));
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
