/*
 * Account center screen: two notification checkboxes mirrored in shared preferences, menu rows
 * that open the invite, account, password, feedback and login screens, and an about row that shows
 * a notice dialog. The inherited preference object pref is shared by init, the checkbox handler
 * and logout. Resume and pause are reported to the MobclickAgent analytics session.
 */
package com.mirilia.meijia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;

public class CenterActivity extends BaseActivity {
	@ViewInject(R.id.cbNotify)
	private CheckBox cbNotify;
	@ViewInject(R.id.cbVoice)
	private CheckBox cbVoice;
	@ViewInject(R.id.tvInvite)
	private TextView tvInvite;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_center);
	}

	@Override
	protected void init() {
		// Restores both switches from preferences, and each one is off when no value was ever
		// stored.
		cbNotify.setChecked(pref.getBoolean("notify", false));
		cbVoice.setChecked(pref.getBoolean("voice", false));
	}

	/**
	 * Both checkboxes share this handler. Turning either one on opens a notice dialog. Closing
	 * that dialog by its button or by cancel calls setChecked(false), which fires this handler
	 * again with isChecked false and so writes both "notify" and "voice" as false.
	 */
	@OnCompoundButtonCheckedChange({ R.id.cbNotify, R.id.cbVoice })
	private void change(final CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("notify", false);
			e.putBoolean("voice", false);
			e.apply();
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("功能待开发中")
					.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							buttonView.setChecked(false);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							buttonView.setChecked(false);
						}
					}).create().show();
		}
	}

	// 邀请好友
	@OnClick(R.id.tvInvite)
	private void invite(View v) {
		gotoActivity(InviteActivity.class);
	}

	// 账号信息
	@OnClick(R.id.tvAccount)
	private void account(View v) {
		gotoActivity(AccountActivity.class);
	}

	// 修改密码
	@OnClick(R.id.tvModify)
	private void modify(View v) {
		gotoActivity(ModifyActivity.class);
	}

	// 意见反馈
	@OnClick(R.id.tvAdvise)
	private void advise(View v) {
		gotoActivity(AdviseActivity.class);
	}
	
	// 关于
	@OnClick(R.id.tvAbout)
	private void about(View v) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("功能待开发中")
				.setNegativeButton("我知道了", null).create().show();
	}
	
	// 注销
	@OnClick(R.id.tvLogOut)
	private void logOut(View v) {
		// Removes only the saved password and leaves the switch preferences in place. This screen
		// is not finished before the login screen starts.
		SharedPreferences.Editor e = pref.edit();
		e.remove("password");
		e.apply();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.llcall)
	private void llcall(View v)
	{
		toast("注意事项");
		// Opens the page in whatever app handles ACTION_VIEW for this URI, not in a WebView inside
		// this screen.
		Uri uri = Uri.parse("http://www.clinic-info.example/about.html");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * Loads the URL into the given view itself and returns true to mark the navigation as handled.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url); 
		return true;	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session calls are paired, onResume here and onPause below, and each runs
		// after the super call.
		MobclickAgent.onResume(this);     
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
