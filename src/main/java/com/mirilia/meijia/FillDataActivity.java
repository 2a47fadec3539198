/*
 * Final registration step: collects the user's name and ID number and submits them with the user
 * ID and the phone number saved under "teleNum". On entry it finishes any open SetPsdActivity
 * through AppManager. Back presses only show a reminder dialog, so the user leaves this screen by
 * a successful submit, which opens the login screen.
 */
package com.mirilia.meijia;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.AppManager;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

public class FillDataActivity extends BaseActivity {
	@ViewInject(R.id.etName)
	private EditText etName;
	@ViewInject(R.id.etID)
	private EditText etID;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_filldata);
	}

	@Override
	protected void init() {
		MobclickAgent.onKillProcess(this);
		AppManager.getAppManager().finishActivity(SetPsdActivity.class);
	}

	@OnClick(R.id.tvConfirm)
	private void confirm(View v) {
		String name = etName.getText().toString();
		String idNumber = etID.getText().toString();
		if (name == null || name.equals("")) {
			toast("请输入您的姓名");
			return;
		}
		// Only the length is checked, either 15 or 18 characters, and the content is left to the
		// server, which answers -1 for a bad ID.
		if (idNumber == null || (idNumber.length() != 18 && idNumber.length() != 15)) {
			toast("请输入正确的身份证号码");
			return;
		}
		Http.getHttp().fillData(USER.getUser().getUserID(), name, idNumber,
				pref.getString("teleNum", ""), new OnResult() {

					@Override
					public void onSuccess(JSONObject json) {
						// The reply's "result" is a numeric string: -1 means a bad ID, 1 means
						// success, and anything else is a generic failure. A non-numeric value
						// makes parseInt throw.
						int result = Integer.parseInt(json.getString("result"));
						Intent intent;
						switch (result) {
						case -1: 
							toast("身份证信息错误");
							break;
						case 1:
							toast("资料提交成功");
							intent = new Intent(FillDataActivity.this, LoginActivity.class);
							startActivity(intent);
							break;
						default:
							toast("资料提交失败");
							break;
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes this screen and only shows this reminder.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("请完善您的个人资料")
				.setNegativeButton("确定", null).create().show();
		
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
