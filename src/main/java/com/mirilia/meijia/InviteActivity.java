/*
 * Shows the user's invite code, a reward summary and a paged list of reward entries. init sends
 * two requests: one for the code and counts, which fill the header text, and one for page 1 of the
 * entries. Entries build up in infoList (raw JSON) and listData (adapter rows); the footer link
 * fetches the next page, whose number comes from infoList's size, and addData decides after each
 * page whether the footer stays clickable.
 */
package com.mirilia.meijia;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.text.Html;
import android.view.View;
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
import com.mirilia.meijia.utils.USER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteActivity extends BaseActivity {

	@ViewInject(R.id.tvInviteNum)
	private TextView tvInviteNum;
	@ViewInject(R.id.tvTime)
	private TextView tvInfo;
	@ViewInject(R.id.tvTotal)
	private TextView tvTotal;
	
	@ViewInject(R.id.lvInvite)
	private ListView lvInvite;
	private SimpleAdapter adapter;
	protected List<Map<String,String>> listData;
	protected JSONArray infoList;
	
	//listview 底部
	private View footer;
	//listview底部显示的文本框
	private TextView tvFooter;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_invite);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void init() {
		Http.getHttp().getInviteCode(USER.getUser().getUserID(),new OnResult(){
			@Override
			public void onSuccess(JSONObject json){
				String code = json.getString("code");
				
				// A code of "-1" marks a failed lookup, and the counts are then not read.
				if(code.equals("-1")){
					toast("获取邀请码失败");
					tvInviteNum.setText("");
				}else{
					String useCount = json.getString("useCount");
					String seccount = json.getString("seccount");
					String priceCount = json.getString("priceCount");
					tvInviteNum.setText(code);
					// The "complete" figure comes from seccount.
					setText(useCount,seccount,priceCount);
				}
			}
		});
		
		/*listview 底部*/
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		
		tvFooter = (TextView)footer.findViewById(R.id.tvFooter);
		tvFooter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				addInvite();
			}
		});
		// 第一页到达前不可点击，addData 再按行数设置
		tvFooter.setClickable(false);
		// The footer is added before setAdapter, as older ListView versions require, and
		// isSelectable false keeps it from acting as a list row.
		lvInvite.addFooterView(footer,null,false);
		/*底部listview 结束*/
		
		listData = new ArrayList<Map<String,String>>();
		
		// Binds row keys "price" and "info" to tvAmount and tvTime; the "info1" key is kept in
		// each row but not shown.
		adapter = new SimpleAdapter(this, listData,R.layout.list_invite,
				new String[]{"price","info"},new int[]{R.id.tvAmount,R.id.tvTime});
		lvInvite.setAdapter(adapter);
		
		Http.getHttp().getInviteCodeInfo(USER.getUser().getUserID(), "1", new OnResult() {
			
			@Override
			public void onSuccess(JSONObject json) {
				infoList = json.getJSONArray("infoList");
				if(infoList==null||infoList.size() == 0){
					// An empty array instead of null keeps infoList.size() usable in addInvite and
					// lets addData run with zero rows, which sets the footer to the no-more text.
					infoList = new JSONArray();
				}
				addData(infoList);
			}
		});
		
	}
	/** 底部添加邀请人（加载下一页） */
	protected void addInvite() {
		// The page number assumes 10 entries per page: with 20 entries loaded, 20/10+1 requests
		// page 3.
		Http.getHttp().getInviteCodeInfo(USER.getUser().getUserID(), infoList.size()/10+1 + "", new OnResult(){
			@Override
			public void onSuccess(JSONObject json){
				JSONArray nextInfoList = json.getJSONArray("infoList");
				
				if(nextInfoList==null||nextInfoList.size()==0){
					tvFooter.setText("没有更多信息");
					tvFooter.setClickable(false);
				}else{
					// Appended to infoList before addData so the next page number also counts
					// these entries.
					infoList.addAll(nextInfoList);
					addData(nextInfoList);
				}
			}
		});
	}
	
	/** 添加listview数据*/
	private void addData(JSONArray nextInvite) {
		for(int i=0 ; i<nextInvite.size() ; i++){
			JSONObject json = nextInvite.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			
			String prices = json.getString("price");
			// Keeps only the integer part of price: "12.50" shows as "12", and a value with no dot
			// is kept as is.
			int dot = prices.indexOf(".");
			map.put("price", dot < 0 ? prices : prices.substring(0, dot));
			map.put("info1", json.getString("info1"));//隐藏字段
			map.put("info", json.getString("info1"));
			
			listData.add(map);
		}
		// A row total that is a non-zero multiple of 10 means the last page was full, so more may
		// exist: 20 rows keep the footer clickable, while 23 or 0 rows turn it off.
		if(listData!=null&&listData.size()%10==0&&listData.size()!=0){
			tvFooter.setText("点击加载更多");
			tvFooter.setClickable(true);
		}else{
			tvFooter.setText("没有更多信息");
			tvFooter.setClickable(false);
		}
		adapter.notifyDataSetChanged();	
	}

	/**
	 * The reward amounts 300 and 200 are fixed in the text; only the two counts and the total come
	 * from the server.
	 */
	private void setText(String used,String complete,String price) {
		tvInfo.setText(
			Html.fromHtml("已有"
				+"<font"
				+" color=\"#ff5340\""
				+">"
				+used 
				+"</font>"
				+"个用户使用了您的邀请码,"
				+"他们每完成一单，您将获得"
				+"<font color=\"#ff5340\">" + 300 + "</font>"
				+"元推荐奖励；"
				+"您邀请的用户已成功邀请"
				+"<font color=\"#ff5340\">"
				+complete 
				+"</font>"
				+"个用户，他们每完成一单，您将获得"
				+"<font color=\"#ff5340\">" + 200 + "</font>"
				+"元的分级奖励。"
			)
		);
		tvTotal.setText(
			Html.fromHtml("累计获得推荐奖励："
				+"<font color=\"#ff5340\">"
				+Float.parseFloat(price)
				+"</font>"
				+"元"
			)
		);
	}
	
	@OnClick(R.id.bCopy)
	private void copy(View v){
		ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		// Copies whatever the code view holds, so after a failed lookup an empty string goes to
		// the clipboard.
		cm.setText(tvInviteNum.getText().toString());
		toast("邀请码已复制到剪贴板");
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
