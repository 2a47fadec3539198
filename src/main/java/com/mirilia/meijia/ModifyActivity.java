/*
 * Password change screen: it validates the old password, the new one and the confirmation locally,
 * then sends the old and new passwords with the user id from USER to the server. On result "1" it
 * clears the saved password and opens LoginActivity so the user signs in again. On "0" it reports
 * a wrong old password, and any other result shows nothing.
 */
package com.mirilia.meijia;

import android.content.SharedPreferences;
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

/**
 * 修改密码
 */
public class ModifyActivity extends BaseActivity {

    @ViewInject(R.id.etPassword) private EditText etPassword;   //旧密码
    @ViewInject(R.id.etNewPsd) private EditText etNewPsd;   //新密码
    @ViewInject(R.id.etConfirm) private EditText etConfirm; //确认新密码

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_modify);
    }

    @OnClick(R.id.tvClose)
    private void close(View v) {
        // Finishes only this screen, unlike LoginActivity's close, which clears the other
        // activities first.
        MobclickAgent.onKillProcess(this);
        finish();
    }

    @OnClick(R.id.bConfirm)
    private void confirm(View v) {
        String password = etPassword.getText().toString();
        String newPsd = etNewPsd.getText().toString();
        String confirm = etConfirm.getText().toString();

        // The checks run in order and only the first failure is shown. The minimum of six
        // characters applies to the new password only.
        if (password == null || password.equals("")) {
            toast("请输入旧密码");
        } else if (newPsd == null || newPsd.equals("")) {
            toast("新密码不能为空");
        } else if (newPsd.length() < 6) {
            toast("密码设置不得小于6位");
        } else if (!newPsd.equals(confirm)) {
            toast("两次输入密码不一致");
        } else {
            Http.getHttp().changePWD(USER.getUser().getUserID(), password, newPsd, new OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        toast("密码修改成功,请使用新密码重新登录");
                        SharedPreferences.Editor e = pref.edit();
                        // Only the password is cleared, so LoginActivity still prefills the phone
                        // number.
                        e.putString("password", "");
                        e.apply();

                        gotoActivity(LoginActivity.class);
                    } else if (result.equals("0")) {
                        toast("密码错误");
                    }
                }
            });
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
