/*
 * Resets a forgotten password by phone number and SMS code. getCode checks the number and requests
 * a code. On success it starts a one-per-second countdown on tvGetCode using the seconds field,
 * and the view's clickable flag marks whether a countdown is running. confirm checks the number,
 * code and both passwords, then calls modify. On success it blanks the saved password and closes
 * the screen.
 */
package com.mirilia.meijia;

import android.content.SharedPreferences;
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

public class FindbackActivity extends BaseActivity {
	@ViewInject(R.id.etTeleNum)
	private EditText etTeleNum;
	@ViewInject(R.id.etCode)
	private EditText etCode;
	@ViewInject(R.id.etPsd)
	private EditText etPsd;
	@ViewInject(R.id.etConfirm)
	private EditText etConfirm;
	@ViewInject(R.id.tvGetCode)
	private TextView tvGetCode;
	private int seconds = 60;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_findback);
	}
	
	@OnClick(R.id.tvClose)
	private void close(View v) {
		MobclickAgent.onKillProcess(this);
		this.finish();
	}

	@OnClick(R.id.tvConfirm)
	private void confirm(View v) {
		String teleNum = etTeleNum.getText().toString();
		String code = etCode.getText().toString();
		String password = etPsd.getText().toString();
		String confirm = etConfirm.getText().toString();
		// A valid number is exactly 11 characters and starts with "1", and no other character is
		// checked.
		if (teleNum == null || teleNum.length() != 11 || !teleNum.startsWith("1")) {
			toast("请输入正确的11位手机号码");
			return;
		}
		if (code == null || code.equals("")) {
			toast("请获取并输入验证码");
			return;
		}
		if (password == null || password.equals("")) {
			toast("请输入您的新密码");
			return;
		}
		if (password.length() < 6) {
			toast("密码设置不得少于6位");
			return;
		}
		if (confirm == null || !confirm.equals(password)) {
			toast("两次密码输入不一致");
		} else {
			Http.getHttp().modify(teleNum, code, password, new OnResult() {

				@Override
				public void onSuccess(JSONObject json) {
					int result = Integer.parseInt(json.getString("result"));
					SharedPreferences.Editor e;
					switch (result) {
					case -1:
						toast("验证码错误");
						break;
					case -2:
						toast("该手机号码未注册");
						break;
					case 1:
						toast("密码修改成功，您可以使用新密码登陆了");
						// 清空记录的密码
						e = pref.edit();
						// Stores an empty string instead of removing the key, so later reads get
						// "" rather than their default.
						e.putString("password", "");
						e.apply();
						finish();
						break;

					default:
						break;
					}
				}
			});
		}
	}

	@OnClick(R.id.tvGetCode)
	private void getCode(View v) {
		String teleNum = etTeleNum.getText().toString();
		if (teleNum == null || teleNum.length() != 11
				|| !teleNum.startsWith("1")) {
			toast("请输入正确的11位手机号码");
			return;
		}
		Http.getHttp().getCode(teleNum, new OnResult() {
			@Override
			public void onSuccess(String result) {
				// A second successful reply during a countdown only skips restarting the timer,
				// because the code request has already been sent.
				if (!tvGetCode.isClickable()) return; // 已在倒计时
				tvGetCode.setClickable(false);
				// The Handler binds to the looper of the thread running onSuccess, and every tick
				// reposts itself on it.
				final Handler h = new Handler();

				final Runnable t = new Runnable() {
					@Override
					public void run() {
						// The post-decrement tests the old value. Starting from 60, the label
						// shows 59 down to 0, one per second. The next tick sees 0, resets seconds
						// to 60 and re-enables the button.
						if (seconds-- == 0) {
							tvGetCode.setClickable(true);
							tvGetCode.setText("获取验证码");
							seconds = 60;
						} else {
							tvGetCode.setText(seconds + "秒后重发");
							h.postDelayed(this, 1000);
						}
					}
				};
				h.post(t);
			}
		});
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
