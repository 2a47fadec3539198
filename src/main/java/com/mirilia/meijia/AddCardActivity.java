/*
 * Collects bank card details and binds the card to the current user. Tapping the bank label opens
 * a dialog that is built once, and its list is refilled from a fresh bank request on each tap.
 * Picking an entry copies that bank's name into the label. Saving checks that all four fields are
 * filled and sends them with the user ID. It then maps the returned bindResult code to a message
 * and closes with result code 2 on success.
 */
package com.mirilia.meijia;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;

public class AddCardActivity extends BaseActivity {

    @ViewInject(R.id.etName)
    private EditText etName;

    @ViewInject(R.id.etAccount)
    private EditText etAccount;

    @ViewInject(R.id.tvBank)
    private TextView tvBank;

    /**
     * Bound to the tvPos id but typed as EditText; its text is sent to bindBankCard as the pos
     * argument.
     */
    @ViewInject(R.id.tvPos)
    private EditText etPos;

    private Dialog dialog;
    private ListView lvBank;
    private ArrayAdapter<String> adapter;
    /**
     * Holds the latest parsed bank list. The dialog rows are filled from it in the same order, so
     * a row's position is also its index here.
     */
    protected JSONArray bankList;

    protected void setLayout() {
        setContentView(R.layout.activity_addcard);
    }

    @OnClick(R.id.addCard)
    private void save(View v) {
        final String name = etName.getText().toString();
        String account = etAccount.getText().toString();
        String bank = tvBank.getText().toString();
        String pos = etPos.getText().toString();

        // The bank check fails while the label still shows the 点击选择 text, which means no bank has
        // been chosen from the dialog yet.
        if (name == null || account == null || bank == null || pos == null
                || name.equals("") || account.equals("") || bank.equals("点击选择") || pos.equals("")) {
            toast("请完善您的银行卡信息");
            return;
        }

        Http.getHttp().bindBankCard(USER.getUser().getUserID(), name, bank, pos, account, new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                String result = json.getString("bindResult");
                // Codes 1, 0, -1, -2 and -3 each have a message; any other code is ignored and no
                // message is shown.
                switch (Integer.parseInt(result)) {
                    default:
                        break;

                    case 1:
                        toast("银行卡信息绑定成功");
                        Intent intent = new Intent();
                        // Returns result code 2 with an empty intent to the activity that started
                        // this one for a result, then closes this screen.
                        setResult(2, intent);
                        finish();
                        break;
                    case 0:
                        toast("银行卡信息绑定失败");
                        break;
                    case -1:
                        toast("开户名错误");
                        break;
                    case -2:
                        toast("银行卡号错误");
                        break;
                    case -3:
                        toast("开户地错误");
                        break;
                }

            }
        });
    }

    @OnClick(R.id.tvBank)
    private void chooseBank(View v) {
        // The dialog, list view, adapter and click listener are built on the first tap only and
        // reused on later taps.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_appoint);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            tvTitle.setText("选择银行");

            lvBank = (ListView) dialog.findViewById(R.id.lvAppoint);
            adapter = new ArrayAdapter<String>(this, R.layout.list_appoint, R.id.tv_appoint);

            lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String bankName = bankList.getJSONObject(position).getString("bankName");
                    tvBank.setText(bankName);
                    dialog.dismiss();
                }
            });
        }

        // The bank list is fetched again on every tap, and the dialog appears only after that
        // request answers.
        Http.getHttp().getBank(new OnResult() {
            @Override
            public void onSuccess(String result) {
                bankList = JSON.parseArray(result);

                // A null parse result becomes an empty array, so the dialog then opens with no
                // rows.
                if (bankList == null) bankList = new JSONArray();
                // Clearing first stops rows from repeating when the list is reloaded on a later
                // tap.
                adapter.clear();

                for (int i = 0; i < bankList.size(); i++) {
                    adapter.add(bankList.getJSONObject(i).getString("bankName"));
                }
                lvBank.setAdapter(adapter);
                dialog.show();
            }
        });

    }

    @OnClick(R.id.tvNotice)
    private void notice(View v) {
        gotoActivity(NoticeActivity.class);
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
