/*
 * Shows the user's income: init fetches it for the current USER, and the callback stores the
 * withdrawn (alreadyCash) and pending (noCash) amounts in fields and shows them. The withdraw and
 * withdrawn buttons pass those stored amounts as intent extras to the next screens, so a tap
 * before the response arrives sends the default "0".
 */
package com.mirilia.meijia;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

public class IncomeActivity extends BaseActivity {

	@ViewInject(R.id.tvToWithdraw)
	private TextView tvToWithdraw;
	@ViewInject(R.id.tvWithdrawed)
	private TextView tvWithdrawed;
	
	private String alreadyCash = "0";
	private String noCash = "0";
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_income);
	}

	@Override
	protected void init() {
		Http.getHttp().getIncome(USER.getUser().getUserID(),new OnResult(){
			@Override
			public void onSuccess(JSONObject json){
				JSONObject jo = json.getJSONObject("inCome");
				alreadyCash = jo.getString("alreadyCash");
				// Concatenation turns whatever JSON type noCash has into text, so a number such as
				// 12.5 becomes "12.5" without needing to already be a string.
				noCash = ""+jo.get("noCash");
				tvToWithdraw.setText(noCash);
				tvWithdrawed.setText(alreadyCash);
			}
		});
	}
	
	@OnClick(R.id.bHome)
	private void goHome(View view){
		// Starts a new MainActivity on top; this screen stays on the back stack.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.bToWithdraw)
	private void toWithdraw(View v){
		Intent intent = new Intent(this, WithdrawActivity.class);
		intent.putExtra("noCash", noCash);
		startActivity(intent);
	}
	
	@OnClick(R.id.bWithdrawed)
	private void withdrawed(View v){
		Intent intent = new Intent(this, WithdrawDetailActivity.class);
		intent.putExtra("alreadyCash", alreadyCash);
		startActivity(intent);
	}
	@OnClick(R.id.bMyCard)
	private void card(View v){
		// gotoActivity comes from BaseActivity and takes only the target class, so no amount is
		// passed to the cards screen.
		gotoActivity(MyCardsActivity.class);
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
