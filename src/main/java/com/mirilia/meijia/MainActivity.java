/*
 * Home screen: a banner that starts with two bundled drawables and switches to server images once
 * getBanner replies, plus buttons that open the other screens. setBanner rebuilds the pager and
 * its row of indicator bars on each call, and a page-change listener recolours the bars. Back must
 * be pressed twice within three seconds to close the app. getDeviceInfo builds a JSON string of
 * MAC address and device id, which init only prints.
 */
package com.mirilia.meijia;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.AppManager;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.CommonMethod;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.ImagePagerAdapter;
import com.mirilia.meijia.utils.OnResult;

/**
 * 启动界面 主界面
 */
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.vp) private ViewPager viewPager;    //Banner ViewPager
    @ViewInject(R.id.llTips) private ViewGroup vgTips;   //Banner 指示器

    /**
     * Starting at zero means the first back press always falls outside the 3000 ms window.
     */
    private long lastTime = 0l;   //上次点击退出时间

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void init() {

        //获取Banner图片，设置Banner（返回前先使用本地图片）
        setBanner(new String[]{String.valueOf(R.drawable.banner_1), String.valueOf(R.drawable.banner_2)}, true);

        Http.getHttp().getBanner(new OnResult() {
            @Override
            public void onSuccess(String result) {

                // The reply is a JSON array of image URLs, and its length sets how many pages and
                // indicator bars setBanner creates.
                JSONArray ja = JSON.parseArray(result);
                String[] images = new String[ja.size()];
                for (int i = 0; i < images.length; i++) {
                    images[i] = ja.getString(i);
                }
                setBanner(images, false);
            }
        });
        System.out.println("输出友盟："+getDeviceInfo(this));
    }

    /**
     * 获取设备信息
     * @return
     */
    public static String getDeviceInfo(Context context) {
        try{
            // Tries three sources in turn and keeps the first non-empty one: the telephony device
            // id, then the Wi-Fi MAC address, then the secure ANDROID_ID. Any exception, such as a
            // SecurityException when a permission is missing, is printed and the method returns
            // null.
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置Banner图片
     * @param images 图片URL
     */
    private void setBanner(String[] images,boolean isLocal) {
        // The array is final so the page listener created below can recolour these same views.
        final View[] tips = new View[images.length];

        // Clearing first lets the second call replace the local banner without adding duplicate
        // bars.
        vgTips.removeAllViews();
        //指示器设置
        for (int i = 0; i < tips.length; i++) {
            View v = new View(this);
            v.setLayoutParams(new ViewGroup.LayoutParams(CommonMethod.dip2px(this, 14),CommonMethod.dip2px(this, 4)));
            tips[i] = v;
            // Bar 0 starts in the selected colour because the pager opens on page 0.
            if (i == 0) {
                v.setBackgroundColor(0xffefa5ba);
            } else {
                v.setBackgroundColor(0xffcbcbcb);
            }
            // addView applies these 15dp-wide params, which replace the 14dp params set on the
            // view above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(CommonMethod.dip2px(this, 15), CommonMethod.dip2px(this, 4)));
            layoutParams.leftMargin = CommonMethod.dip2px(this, 4);
            vgTips.addView(v, layoutParams);
        }

        //Banner设置
        BitmapUtils bu = new BitmapUtils(this);
        ImageView[] imgViews = new ImageView[images.length];
        for (int i = 0; i < imgViews.length; i++) {
            imgViews[i] = new ImageView(this);
            if (isLocal) {
                imgViews[i].setImageResource(Integer.parseInt(images[i]));
            } else {
                bu.display(imgViews[i], images[i]);
            }
        }

        viewPager.setAdapter(new ImagePagerAdapter(imgViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the bar at the selected position gets the selected colour, and every other
                // bar is reset.
                for (int i = 0; i < tips.length; i++) {
                    if (i == position) {
                        tips[i].setBackgroundColor(0xffefa5ba);
                    } else {
                        tips[i].setBackgroundColor(0xffcbcbcb);
                    }
                }
            }
        });
    }

    @OnClick(R.id.llHospital)
    private void hospital(View v) {
        gotoActivity(HospitalActivity.class);
    }

    @OnClick(R.id.llItem)
    private void item(View v) {
        gotoActivity(ItemActivity.class);
    }

    @OnClick(R.id.rlOrder)
    private void order(View v) {
        gotoActivity(OrderActivity.class);
    }

    @OnClick(R.id.rlIncome)
    private void income(View v) {
        gotoActivity(IncomeActivity.class);
    }

    @OnClick(R.id.rlCenter)
    private void center(View v) {
        gotoActivity(CenterActivity.class);
    }

    @OnClick(R.id.bAppoint)
    private void appoint(View v) {
        Intent intent = new Intent(this,AppointActivity.class);
        intent.putExtra("TypeAppoint","0");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A press within 3000 ms of the previous one exits by finishing all activities. Otherwise
        // the app shows a hint and records this press as the start of a new window; presses at 0
        // and 2500 ms exit, but at 0 and 3500 ms the second press only restarts the window.
        if (currentTime - lastTime < 3000) {
            AppManager.getAppManager().finishOthersActivity(this);
            MobclickAgent.onKillProcess(this);
            finish();
        } else {
            toast("再按一次离开");
            lastTime = currentTime;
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
