/*
 * Sends the text the user typed as an opinion for the current user ID. A result of "1" shows a
 * success message and closes the screen. Any other result shows a failure message and keeps the
 * text. Resume and pause are forwarded to Umeng analytics.
 */
package com.mirilia.meijia;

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

public class AdviseActivity extends BaseActivity {

    @ViewInject(R.id.etAdvise)
    private EditText etAdvise;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_advise);
    }

    @OnClick(R.id.confirm)
    private void confirm(View v) {
        String advise = etAdvise.getText().toString();
        // Empty input is rejected with a message before any request is made.
        if (advise == null || advise.equals("")) {
            toast("建议不能为空");
            return;
        }

        Http.getHttp().opinion(USER.getUser().getUserID(), advise, new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                String result = json.getString("result");
                // The result is compared as the string "1" and is not parsed as a number.
                if (result.equals("1")) {
                    toast("您的建议提交成功");
                    finish();
                } else {
                    toast("您的建议提交失败");
                }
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
