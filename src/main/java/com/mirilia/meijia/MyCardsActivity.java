/*
 * Lists the user's bound bank cards and lets them delete a card by swiping a row, or add one
 * through AddCardActivity. showCards fetches the cards for the current user, getData turns each
 * JSON object into a row map, and a SimpleAdapter binds the bank icon and a masked card label.
 * Deleting looks up the row's cardID in data and, on success, reloads the whole list. A return
 * from AddCardActivity with result code 2 also reloads it. Resume and pause are reported to
 * MobclickAgent.
 */
package com.mirilia.meijia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.CommonMethod;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;
import com.mirilia.meijia.utils.USER;
import com.mirilia.meijia.widget.swipemenulistview.SwipeMenu;
import com.mirilia.meijia.widget.swipemenulistview.SwipeMenuCreator;
import com.mirilia.meijia.widget.swipemenulistview.SwipeMenuItem;
import com.mirilia.meijia.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCardsActivity extends BaseActivity {

    @ViewInject(R.id.lvCards)
    private SwipeMenuListView lvCards;

    protected SimpleAdapter adapter;
    /**
     * Raw card array from the last successful load; getData reads it, and it is replaced on every
     * reload.
     */
    protected JSONArray cardList;
    /**
     * Row maps in the same order as cardList and the adapter, so a list position indexes all
     * three; deleteData reads cardID from here.
     */
    private ArrayList<Map<String, Object>> data;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_mycards);
    }

    @Override
    protected void init() {
        createMenu();
        showCards();

    }

    /**
     * 创建左滑菜单
     */
    private void createMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets this single delete item, so the click listener ignores the item
                // index and acts on the row position alone.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setWidth(CommonMethod.dip2px(getApplicationContext(), 100));
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF7, 0xF6,
                        0xF6)));
                deleteItem.setIcon(R.drawable.shanchu);
                menu.addMenuItem(deleteItem);
            }
        };
        lvCards.setMenuCreator(creator);

        lvCards.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                deleteData(position);
                return false;
            }
        });
    }

    private void showCards() {
        Http.getHttp().getBindBankCard(USER.getUser().getUserID(), new OnResult() {
            public void onSuccess(String result) {
                /* result[]
                 * cardID     --银行卡ID
                 * cardEndNumber     --收款卡号
                 * bankName          --开户行名称
                 * bankIcon          --开户行のLOGO
                 */
                cardList = JSON.parseArray(result);
                // When parsing yields null the list becomes empty, so getData loops zero times and
                // the list shows no rows instead of failing.
                if (cardList == null) {
                    cardList = new JSONArray();
                }
                data = getData();
                // A new adapter is built on every load, which is how additions and deletions reach
                // the screen; "bankIcon" feeds the image view and "card" the text view.
                adapter = new SimpleAdapter(MyCardsActivity.this, data, R.layout.list_cards,
                        new String[]{"bankIcon", "card"}, new int[]{R.id.imgBank, R.id.tvCard});
                CommonMethod.setViewBinder(adapter);
                lvCards.setAdapter(adapter);
            }
        });
    }

    /**
     * 将请求json转换为用于绑定的集合
     */
    private ArrayList<Map<String, Object>> getData() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < cardList.size(); i++) {
            JSONObject jo = cardList.getJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            String num = jo.getString("cardEndNumber");
            // The label keeps the first six and last four characters, so the number must have at
            // least six characters or substring throws; "6222021234567890" becomes
            // "622202******7890" followed by four spaces and the bank name.
            String head = num.substring(0, 6);
            String tail = num.substring(num.length() - 4);
            map.put("cardID", jo.getString("cardID"));
            map.put("bankIcon", jo.getString("bankIcon"));
            map.put("bankName", jo.getString("bankName"));
            map.put("card", head + "******" + tail + "    " + jo.getString("bankName"));
            map.put("cardEndNumber", jo.getString("cardEndNumber"));
            list.add(map);
        }
        return list;
    }

    /**
     * 删除银行卡
     */
    private void deleteData(int index) {
        // The swipe position indexes data, so the cardID sent is the one shown in that row; only a
        // "result" of "1" counts as success, and the list is then fetched again rather than edited
        // in place.
        Http.getHttp().removeBankCard(USER.getUser().getUserID(), (String) data.get(index).get("cardID"), new OnResult() {
            @Override
            public void onSuccess(final JSONObject json) {
                if(json.getString("result").equals("1")){
                    showCards();
                }else{
                    toast("删除银行卡信息失败");
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the request made by add; any other result code leaves the list as
        // it is.
        if (resultCode == 2 && requestCode == 1) {
            showCards();
        }
    }

    @OnClick(R.id.tvAdd)
    private void add(View v) {
        Intent intent = new Intent(this, AddCardActivity.class);
        startActivityForResult(intent, 1);
    }

    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that MobclickAgent sees this screen's visible span.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
