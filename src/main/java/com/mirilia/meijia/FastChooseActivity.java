/*
 * Lets the user pick one of their bound bank cards and hands its details back to the calling
 * screen. init requests the current user's cards, and the reply is parsed into cardList. getData
 * turns that array into row maps in listData, which a SimpleAdapter shows. A tap reads the row at
 * the same position in listData, sets result code 2 with the card fields as extras, and finishes,
 * so listData must stay in the order the adapter shows.
 */
package com.mirilia.meijia;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.CommonMethod;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastChooseActivity extends BaseActivity {
	protected SimpleAdapter adapter;
	@ViewInject(R.id.lvChoose)
	private ListView lvChoose;
	private List<Map<String, Object>> listData;
	protected JSONArray cardList;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_fast_choose);
	}

	@Override
	protected void init() {
		Http.getHttp().getBindBankCard(USER.getUser().getUserID(),
				new OnResult() {
					@Override
					public void onSuccess(String result) {
						cardList = JSON.parseArray(result);
						// If parsing yields null, an empty array takes its place, so getData still
						// runs and the list shows empty.
						if (cardList == null) {
							cardList = new JSONArray();
						}
						listData = getData();
						adapter = new SimpleAdapter(FastChooseActivity.this,
								listData, R.layout.list_cards, new String[] {
										"bankIcon", "card" }, new int[] {
										R.id.imgBank, R.id.tvCard });
						CommonMethod.setViewBinder(adapter);
						lvChoose.setAdapter(adapter);
					}
				});
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < cardList.size(); i++) {
			JSONObject jo = cardList.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// 卡号
			String num = jo.getString("cardEndNumber");
			// Masks the number as its first six and last four characters around six asterisks. For
			// example, "6222021234567890123" becomes "622202******0123" followed by four spaces
			// and the bank name. substring(0, 6) needs at least six characters here.
			String head = num.substring(0, 6);
			String tail = num.substring(num.length() - 4);
			// 装入数据
			map.put("cardID", jo.getString("cardID"));
			map.put("bankIcon", jo.getString("bankIcon"));
			map.put("bankName", jo.getString("bankName"));
			map.put("card", head + "******" + tail + "    "
					+ jo.getString("bankName"));
			map.put("cardEndNumber", jo.getString("cardEndNumber"));
			map.put("bindName", jo.getString("bindName"));
			map.put("cardArea", jo.getString("cardArea"));
			list.add(map);
		}
		return list;
	}

	@OnItemClick(R.id.lvChoose)
	private void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("cardID", (String) listData.get(position).get("cardID"));
		intent.putExtra("name", (String) listData.get(position).get("bindName"));
		// "account" carries the stored number unmasked, not the masked "card" text shown in the
		// row.
		intent.putExtra("account", (String) listData.get(position).get("cardEndNumber"));
		intent.putExtra("bank", (String) listData.get(position).get("bankName"));
		intent.putExtra("pos", (String) listData.get(position).get("cardArea"));
		// Result code 2 is what the caller receives in onActivityResult. The analytics
		// kill-process call runs before finish.
		setResult(2, intent);
		MobclickAgent.onKillProcess(this);
		finish();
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
