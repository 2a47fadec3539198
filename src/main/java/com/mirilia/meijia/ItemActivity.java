/*
 * Lists the project categories for a chosen body part and opens the detail screen for a tapped
 * category. init fetches all projects and builds nameIdMap from project name to ID, then shows the
 * eye-area list; each part button looks up its label in that map and fetches that project's
 * categories into projectSort. Rows are built from projectSort in the same order, so a tapped
 * row's position indexes straight into projectSort.
 */
package com.mirilia.meijia;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemActivity extends BaseActivity {

	@ViewInject(R.id.lvItem)
	private ListView lvItem;
	@ViewInject(R.id.tvSort)
	private TextView tvSort;
	private List<Map<String, String>> data;
	private SimpleAdapter adapter;

	// 所有的项目分类
	private JSONArray projectList;

	//项目分类的name和id对应
	private Map<String,String> nameIdMap;
	//指定项目分类下的项目类别列表
	private JSONArray projectSort;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_item);
	}

	@Override
	protected void init() {
		
		Http.getHttp().getProjectList(new OnResult(){

			@Override
			public void onSuccess(JSONObject json) {
				projectList = json.getJSONArray("projectList");
				// A null project list ends the screen with an error toast, so nameIdMap is only
				// built from a real response.
				if(projectList != null){
					nameIdMap = new HashMap<String, String>();
					for(int i = 0;i < projectList.size();i++){
						nameIdMap.put(projectList.getJSONObject(i).getString("projectName"), projectList.getJSONObject(i).getString("projectID"));
					}
					// The first list shown is the "眼部" project, which must appear as a projectName
					// in the response to get an ID.
					showSortList("眼部");
				}else{
					toast("网络错误！");
					finish();
				}
			}
		});

		lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ItemActivity.this,ItemDetailActivity.class);
				// Works because rows are added in projectSort order and the list has no header, so
				// position equals the array index.
				JSONObject jo = projectSort.getJSONObject(position);
				intent.putExtra("sortID", jo.getString("sortID"));
				intent.putExtra("sortName", jo.getString("sortName"));
				startActivity(intent);
			}
		});
	}
	
	/** 获取指定分类下项目列表并显示 */
	private void showSortList(String project){
		System.out.println(nameIdMap.get(project));
		// Each call replaces projectSort, data and the adapter, so the click listener reads from
		// the most recently received category list.
		Http.getHttp().getSortList(nameIdMap.get(project), new OnResult(){

			@Override
			public void onSuccess(JSONObject json) {
				projectSort = json.getJSONArray("projectSort");
				// A null category array shows an empty list rather than keeping the previous
				// part's rows.
				if(projectSort == null)
				{
					data = new ArrayList<Map<String, String>>();
				}else{
					data = getData();
				}
				adapter = new SimpleAdapter(ItemActivity.this, data,
						R.layout.list_item, new String[] { "sortName" }, new int[] { R.id.tvItem });
				lvItem.setAdapter(adapter);
			}
		});
	}

	/**
	 * Also assigns the data field itself; the caller then stores the same list again.
	 */
	private List<Map<String, String>> getData() {
		data = new ArrayList<Map<String, String>>();
		for (int i=0;i < projectSort.size();i++) {
			JSONObject jo = projectSort.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("sortID", jo.getString("sortID"));
			map.put("sortName", jo.getString("sortName"));
			data.add(map);
		}
		return data;
	}

	@OnClick({R.id.bParts,R.id.bFace,R.id.bEye,R.id.bNose,R.id.bEar,R.id.bMouth,R.id.bBody,R.id.bBreast	})
	private void chooseItem(View v){
		// The button's label is used as the category name, which must match a key in nameIdMap.
		// Taps before the project list arrives do nothing.
		if (nameIdMap == null) return;
		// The tapped view is cast to TextView, so every button listed in the annotation must be a
		// TextView or subclass.
		String title = ((TextView)v).getText().toString();
		showSortList(title);
		tvSort.setText(title + "分类");
		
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
