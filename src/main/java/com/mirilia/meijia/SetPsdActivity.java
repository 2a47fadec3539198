/*
 * Handles the second registration step. It takes the phone number and invite code from the intent
 * sent by RegisterActivity and checks a password that is entered twice. It then registers with the
 * server. When a user ID comes back, the ID is stored through USER.getUser(), and the number and
 * password are saved in preferences. A dialog that cannot be cancelled then leads to
 * FillDataActivity. The back key is intercepted and asks for confirmation before it opens
 * LoginActivity.
 */
package com.mirilia.meijia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

public class SetPsdActivity extends BaseActivity {
	
	@ViewInject(R.id.etPsd) private EditText etPsd;
	@ViewInject(R.id.etConfirm) private EditText etConfirm;
	/**
	 * These defaults are overwritten in init. getStringExtra returns null for a missing extra, so
	 * they do not survive when the intent lacks these keys.
	 */
	private String teleNum = "110";
	private String inviteCode = "";
	
	@Override
	protected void setLayout() {
		this.setContentView(R.layout.avtivity_set_psd);
	}
	
	@Override
	protected void init() {
		teleNum = getIntent().getStringExtra("teleNum");
		inviteCode = getIntent().getStringExtra("inviteCode");
	}
	
	@OnClick(R.id.btnCreate)
	private void create(View v){
		final String password = etPsd.getText().toString();
		String psdConfirm = etConfirm.getText().toString();
		
		// Checks run in this order: empty, shorter than 6, mismatch. For example, "abc12" fails on
		// length, and "abc123" with "abc124" fails on mismatch.
		if(password == null || password.equals("")){
			toast("请设置您的登录密码");
		}
		else if(password.length() < 6){
			toast("密码设置不得少于6位");
		}
		else if(!password.equals(psdConfirm)){
			toast("两次密码输入不一致");
		}
		else{
			Http.getHttp().register(teleNum, password, inviteCode, new OnResult() {
				@Override
				public void onSuccess(JSONObject json) {
					// "result" carries the new user ID. If it is null, nothing happens and no
					// message is shown.
					String userID = json.getString("result");
					if(userID != null){
						USER.getUser().setUserID(userID);
						SetPsdActivity.this.onRegisterSuccess(teleNum, password);
					}
				}
			});
		}
	}
	
	private void onRegisterSuccess(final String teleNum, final String password){
		//保存TeleNum和Password
		SharedPreferences.Editor e = pref.edit();
		e.putString("teleNum", teleNum);
		e.putString("password", password);
		e.apply();
		
		// Because the dialog cannot be cancelled, the only way out is the confirm button, which
		// dismisses it and goes to FillDataActivity.
		new AlertDialog.Builder(this)
			.setTitle("注册成功")
			.setMessage(Html.fromHtml("您注册的手机号码：<br/>  <font color=\"#ec5e87\">"
					+ teleNum + "</font><br/>登录密码：<br/>  <font color=\"#ec5e87\">" 
					+ password + "</font> <br/>请牢记！下面请完善您的资料！"))
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					gotoActivity(FillDataActivity.class);
				}
			})
			.create().show();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so back never finishes this screen by itself.
		// LoginActivity is started only from the positive button, and this activity is not
		// finished there.
		AlertDialog alert = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("当前注册未完成，确定要放弃此次注册码？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(SetPsdActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();

		alert.show();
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
