/*
 * Handles a withdrawal. It shows the available balance from the "noCash" extra and lets the user
 * pick a bank card through FastChooseActivity. The Next button is enabled only while the typed
 * amount is positive and no larger than that balance. The request is then sent with the chosen
 * cardID, and WithdrawProgressActivity opens with the returned log ID. Card data arrives in
 * onActivityResult and is kept both in fields and in the text views. next() checks the text views,
 * while cashOut sends the cardID field.
 */
package com.mirilia.meijia;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

public class WithdrawActivity extends BaseActivity {

	@ViewInject(R.id.tvRemain) private TextView tvRemain;
	@ViewInject(R.id.tvAccount) private TextView tvAccount;
	@ViewInject(R.id.tvBank) private TextView tvBank;
	@ViewInject(R.id.tvName) private TextView tvName;
	@ViewInject(R.id.tvPos) private TextView tvPos;
	@ViewInject(R.id.btnNext) private Button btnNext;
	@ViewInject(R.id.etAmount) private EditText etAmount; 
	@ViewInject(R.id.etRemarks) private EditText etRemarks;
	/**
	 * This field is set only by onActivityResult, together with the card text views that next()
	 * requires before it submits.
	 */
	private String cardID;
	private String name;
	private String account;
	private String bank;
	private String pos;
	/**
	 * This default is replaced in init by the intent extra. The value may contain thousands
	 * separators, which afterTextChanged strips before parsing.
	 */
	private String noCash = "0";
	
	
	@Override
	protected void setLayout() {
		this.setContentView(R.layout.activity_withdraw);
	}

	@Override
	protected void init() {
		noCash = getIntent().getStringExtra("noCash");
		tvRemain.setText(Html.fromHtml("当前账户本次可转<font color=\"#ff5340\">"+noCash+"</font>元"));
		etAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// A lone "." would make parseFloat throw, so it is treated like empty input. "5."
				// parses as 5.0.
				if(s==null||s.toString().equals("")||s.toString().equals(".")){
					btnNext.setEnabled(false);
				}
				else{
					float amount = Float.parseFloat(s.toString());
					// For example, noCash "1,200.50" becomes 1200.5. An amount of 1200.5 enables
					// the button, while 1200.51 or 0 disables it.
					float cash = Float.parseFloat(noCash.replace(",", ""));
					if(amount<=cash&&amount!=0){
						btnNext.setEnabled(true);
					}
					else{
						btnNext.setEnabled(false);
					}
				}
			}
		});
	}
	
	@OnClick(R.id.btnNext)
	private void next(View v){
		
		final String name = tvName.getText().toString();
		final String account = tvAccount.getText().toString();
		final String bank = tvBank.getText().toString();
		final String pos = tvPos.getText().toString();
		String amount = etAmount.getText().toString();
		String remarks = etRemarks.getText().toString();
		
		// This validates the displayed card text rather than the fields, so the text views must be
		// filled by onActivityResult before submitting.
		if(name == null || name.equals("")
			|| account == null || account.equals("")
			|| bank == null || bank.equals("")
			|| pos == null || pos.equals("")){
			toast("点击选择您要提现的银行卡");
		}
		else if(amount == null || amount.equals("")){
			toast("请输入预提现金额");
		}
		else {
			cashOut(amount, remarks);
		}
	}
	
	private void cashOut(String amount, String remarks){
		Http.getHttp().cashOut(USER.getUser().getUserID(), cardID, amount, remarks, new OnResult() {			
			@Override
			public void onSuccess(JSONObject json) {
				String result = json.getString("result");
				// "-1" means the balance is too low. Any other result is taken as the log ID of
				// the new request.
				if(result.equals("-1")){
					toast("提现金额不足，请重新输入金额");
				}
				else{
					toast("提现金额已提交，请耐心等候审核");
					Intent intent = new Intent(WithdrawActivity.this, WithdrawProgressActivity.class);
					intent.putExtra("logID", result);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 选择银行卡
	 */
	@OnClick(R.id.llChoose)
	private void chooseCard(View v){
		Intent intent = new Intent(this, FastChooseActivity.class);
		// Request code 1 is the one onActivityResult matches.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from request 1 updates the card, which is the custom code this screen
		// expects from FastChooseActivity. A cancel or any other result keeps the previous choice.
		if(resultCode == 2 && requestCode == 1){
			cardID = data.getStringExtra("cardID");
			name = data.getStringExtra("name");
			account = data.getStringExtra("account");
			bank = data.getStringExtra("bank");
			pos = data.getStringExtra("pos");
			
			tvName.setText(name);
			tvAccount.setText(account);
			tvBank.setText(bank);
			tvPos.setText(pos);
		}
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
