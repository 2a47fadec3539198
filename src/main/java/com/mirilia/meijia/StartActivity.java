/*
 * Serves as the launch screen. It sets up the analytics agent and, if preferences hold a saved
 * phone number and password, logs in silently. When the returned userID is not "-1", it records
 * the ID and goes to MainActivity. Otherwise the user taps the start area to open LoginActivity.
 */
package com.mirilia.meijia;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

public class StartActivity extends BaseActivity {

	@Override
	protected void setLayout() {
		this.setContentView(R.layout.activity_start);
	}
	
	@Override
	protected void init() {
		 //友盟调试
        MobclickAgent.setDebugMode(true);
        //友盟在线参数
        MobclickAgent.updateOnlineConfig(this);
        //打开激活时间，进行关闭
        MobclickAgent.openActivityDurationTrack(false);
        
		// These keys are written by SetPsdActivity after registration. Their default is an empty
		// string, which the check below treats as "no saved login".
		String teleNum = pref.getString("teleNum", "");
		String password = pref.getString("password", "");
		
		if(teleNum != null && !teleNum.equals("") && password != null && !password.equals("")){	//直接登录
			Http.getHttp().login(teleNum, password, new OnResult(true) {
				@Override
				public void onSuccess(JSONObject json) {
					// "-1" marks a failed login. In that case the user stays on this screen and no
					// message is shown.
					if(!json.getString("userID").equals("-1")){
						USER.getUser().setUserID(json.getString("userID"));
						MobclickAgent.onProfileSignIn(json.getString("userID"));
						StartActivity.this.gotoActivity(MainActivity.class);
					}
				}
			});
		}
	}
	
	@OnClick(R.id.llStart)
	public void onClick(View v){
		gotoActivity(LoginActivity.class);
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
