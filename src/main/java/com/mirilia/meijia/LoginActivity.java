/*
 * Login screen: it prefills the phone number and password saved in preferences, checks them
 * locally and sends them to the server. On success it stores the returned user id in USER, saves
 * both fields back to preferences and opens MainActivity. Closing or pressing back finishes every
 * other activity through AppManager, then this one.
 */
package com.mirilia.meijia;

import android.content.SharedPreferences;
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

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.etTeleNum) private EditText etTeleNum; //手机号
    @ViewInject(R.id.etPsd) private EditText etPsd; //密码

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void init() {
        // The empty defaults leave both fields blank on first run. The values are written by
        // onLoginSuccess, and ModifyActivity clears only the password.
        String teleNum = pref.getString("teleNum","");
        String password = pref.getString("password","");
        etTeleNum.setText(teleNum);
        etPsd.setText(password);
    }

    @OnClick(R.id.bLogin)
    private void login(View v) {
        final String teleNum = etTeleNum.getText().toString();
        final String password = etPsd.getText().toString();

        // A valid number is exactly 11 characters and starts with "1". The other characters are
        // not checked here.
        if (teleNum == null || teleNum.length() != 11 || !teleNum.startsWith("1")) {
            toast("请输入正确的手机号码");
        } else if (password == null || password.equals("")) {
            toast("请输入密码");
        } else {
            Http.getHttp().login(teleNum, password, new OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The server reports bad credentials with userID "-1" inside a normal success
                    // reply, so that case is handled here.
                    if (json.getString("userID").equals("-1")) {
                        toast("登陆失败，账号或密码错误！");
                    } else {
                        USER.getUser().setUserID(json.getString("userID"));
                        onLoginSuccess(teleNum,password);
                    }
                }
            });
        }
    }

    /**
     * Runs only after the server has accepted the pair, so the saved values are always the last
     * ones that logged in.
     */
    private void onLoginSuccess(String teleNum,String password) {
        //保存账号密码
        SharedPreferences.Editor e = pref.edit();
        e.putString("teleNum", teleNum);
        e.putString("password", password);
        e.apply();

        gotoActivity(MainActivity.class);
    }

    @OnClick(R.id.tvClose)
    private void close(View v) {
        // Clears the activity stack, tells the analytics agent the process is ending, then
        // finishes this screen. onBackPressed repeats the same steps.
        AppManager.getAppManager().finishOthersActivity(this);
        MobclickAgent.onKillProcess(this);
        finish();
    }

    @OnClick(R.id.tvRegister)
    private void register(View v) {
        gotoActivity(RegisterActivity.class);
    }

    @OnClick(R.id.tvForget)
    private void forget(View v) {
        gotoActivity(FindbackActivity.class);
    }

    @Override
    public void onBackPressed() {
        AppManager.getAppManager().finishOthersActivity(this);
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
