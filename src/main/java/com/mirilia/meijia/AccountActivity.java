/*
 * Shows the signed-in user's account details. init requests account info for the current user ID,
 * and the callback stores the returned "info" object. setInfo then writes the name, phone number,
 * account type and a masked ID number into four labels. Resume and pause are reported to Umeng
 * analytics.
 */
package com.mirilia.meijia;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

public class AccountActivity extends BaseActivity {


    @ViewInject(R.id.tvName)
    private TextView tvName;

    @ViewInject(R.id.tvTeleNum)
    private TextView tvTeleNum;

    @ViewInject(R.id.tvID)
    private TextView tvID;

    @ViewInject(R.id.tvType)
    private TextView tvType;

    /**
     * Stays null until the account request answers; setInfo reads it, so setInfo is only called
     * from that callback.
     */
    protected JSONObject info;

    protected void setLayout() {
        setContentView(R.layout.activity_account);
    }

    protected void init() {
        Http.getHttp().getAccountInfo(USER.getUser().getUserID(), new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                info = json.getJSONObject("info");
                setInfo();
            }
        });
    }

    /**
     * A missing name, phone or type becomes empty text after its label prefix.
     */
    protected void setInfo() {
        String name = info.getString("name");
        String idCard = info.getString("idCard");
        String iphoneNum = info.getString("iphoneNum");
        String type = info.getString("type");
        if (name == null) name = "";
        if (iphoneNum == null) iphoneNum = "";
        if (type == null) type = "";

        // An ID number of 15 characters or fewer, or no number at all, shows the label alone.
        if (idCard == null || idCard.length() <= 15) {
            tvID.setText("身份证号：");
        } else {
            // An 18-character number keeps its first 6 and last 4 characters, so its 8 middle
            // characters appear as six asterisks.
            String head = idCard.substring(0, 6);
            String tail = idCard.substring(idCard.length() - 4);
            tvID.setText("身份证号：" + head + "******" + tail);
        }

        tvName.setText("用户姓名：" + name);
        tvTeleNum.setText("手机号码：" + iphoneNum);
        tvType.setText("账号类型：" + type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session for this screen opens
        // and closes with it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
