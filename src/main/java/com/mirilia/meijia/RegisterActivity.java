/*
 * Handles the first registration step: it collects a phone number, an SMS verification code and an
 * invite code, and sends them to the server through vRegister. When the server accepts them, it
 * opens SetPsdActivity with the phone number and invite code. The get-code link asks the server to
 * send a code. After the server answers, the link is disabled and a Handler counts down once per
 * second, using the shared seconds field. When the count runs out, the link is re-enabled and the
 * counter is reset.
 */
package com.mirilia.meijia;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;

public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.etTeleNum) private EditText etTeleNum;
	@ViewInject(R.id.etCode) private EditText etCode;
	@ViewInject(R.id.etInviteCode) private EditText etInviteCode;
	@ViewInject(R.id.tvInviteExp) private TextView tvInviteExp;
	@ViewInject(R.id.tvGetCode) private TextView tvGetCode;
	/**
	 * Holds the seconds left in the countdown and is shared by every tick of the runnable. It is
	 * reset to 60 when a countdown ends, so the next request gets a full minute again.
	 */
	private int seconds = 60;
	
	@Override
	protected void setLayout() {
		this.setContentView(R.layout.activity_register);
	}
	
	@OnClick(R.id.btnCreate)
	private void create(View v){
		final String teleNum = etTeleNum.getText().toString();
		String code = etCode.getText().toString();
		final String inviteCode = etInviteCode.getText().toString();
		
		// The checks run in order and stop at the first empty field, so only one toast appears at
		// a time.
		if(teleNum == null || teleNum.equals("")){
			toast("请输入您的手机号码");
		}
		else if(code == null || code.equals("")){
			toast("请输入验证码");
		}
		else if(inviteCode == null || inviteCode.equals("")){
			toast("请输入邀请码");
		}
		else {
			Http.getHttp().vRegister(teleNum, code, inviteCode, new OnResult() {
				@Override
				public void onSuccess(JSONObject json) {
					// Maps the server's code to an outcome: -3 means the account exists, -2 a
					// wrong invite code, -1 a wrong verification code, and 0 success. Any other
					// value matches no case and does nothing.
					int back_code = Integer.parseInt(json.getString("result"));
					switch (back_code) {
					case -3:
						toast("账号已存在！请使用其他手机号码进行注册！");
						break;
					case -2:
						toast("邀请码错误！");
						break;
					case -1:
						toast("验证码错误！");
						break;
					case 0:
						// Only the phone number and invite code are passed on; the verification
						// code is not sent to the next screen.
						Intent intent = new Intent(RegisterActivity.this, SetPsdActivity.class);
						intent.putExtra("teleNum", teleNum);
						intent.putExtra("inviteCode", inviteCode);
						startActivity(intent);
						break;
					}
				}
			});
		}
	}
	
	@OnClick(R.id.tvGetCode)
	private void getCode(View v){
		String teleNum = etTeleNum.getText().toString();
		// This is only a local format check: the input must be 11 characters and start with "1".
		// For example, "13800000000" passes, while a 10-digit number or one starting with "2" gets
		// the toast.
		if(teleNum != null && teleNum.length() == 11 && teleNum.startsWith("1"))
			Http.getHttp().getCode(teleNum, new OnResult() {
				@Override
				public void onSuccess(String result) {
					
					// If a second countdown started, two runnables would decrement the same
					// seconds field, and the label would drop by two each second.
					if (!tvGetCode.isClickable()) return; // 已在倒计时
					tvGetCode.setClickable(false);
					// Handler() binds to the Looper of the thread that runs this callback, so
					// every tick and label update runs on that thread.
					final Handler h = new Handler();
					
					// countdown once per second until the code can be requested again
					Runnable t = new Runnable() {
						@Override
						public void run() {
							// Post-decrement trace: the first run compares 60 and shows 59, and
							// the sixtieth run compares 1 and shows 0. The 61st run compares 0,
							// leaves seconds at -1 and then resets it to 60.
							if(seconds-- == 0){
								tvGetCode.setClickable(true);
								tvGetCode.setText("获取验证码");
								seconds = 60;
							}
							else{
								tvGetCode.setText(seconds + "秒后重发");
								h.postDelayed(this, 1000);
							}					
						}
					};
					
					// post runs the first tick right away, so the label changes without waiting a
					// second.
					h.post(t);
				}
			});
		else toast("请输入正确的11位手机号码");
	}
	
	@OnClick(R.id.tvInviteExp)
	private void inviteExp(View v){
		new AlertDialog.Builder(this).setTitle("邀请码说明").setMessage("可从已注册好友获取邀请码").setNegativeButton("我知道了", null).create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so that the analytics agent records the session for this
		// screen.
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
