/*
 * Shows one hospital's details: init reads the hospitalID extra, asks Http for that hospital's
 * info, and the callback passes the "hospital" object to setText, which fills the image and text
 * views. The website and call buttons read back the text that setText wrote, so they only act once
 * the response has filled those views.
 */
package com.mirilia.meijia;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;
import com.mirilia.meijia.utils.Http;
import com.mirilia.meijia.utils.OnResult;

public class HospitalDetailActivity extends BaseActivity {

	@ViewInject(R.id.ivHospital)
	private ImageView ivHospital;
	@ViewInject(R.id.tvHospitalName)
	private TextView tvHospitalName;
	@ViewInject(R.id.tvWebSite1)
	private TextView tvWebSite;
	@ViewInject(R.id.tvTeleNum1)
	private TextView tvTeleNum;
	@ViewInject(R.id.tvPos1)
	private TextView tvPos;
	@ViewInject(R.id.tvTime1)
	private TextView tvTime;
	@ViewInject(R.id.tvSummarize)
	private TextView tvSummarize;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_hospital_detail);
	}

	@Override
	protected void init() {
		String hospitalID = getIntent().getStringExtra("hospitalID");
		// Lets the long summary scroll inside its own TextView.
		tvSummarize.setMovementMethod(ScrollingMovementMethod.getInstance());
		Http.getHttp().getHospitalInfo(hospitalID,new OnResult(){

			@Override
			public void onSuccess(JSONObject json) {
				JSONObject hospital = json.getJSONObject("hospital");
				setText(hospital);
			}
			
		});
	}
	private void setText(JSONObject hospital) {
		String name = hospital.getString("name");
		String imgURL = hospital.getString("imgURL");
		String site = hospital.getString("site");
		String telephone = hospital.getString("telephone");
		String place = hospital.getString("place");
		String time = hospital.getString("time");
		String context = hospital.getString("context");
		
		// xUtils BitmapUtils loads the picture from imgURL into ivHospital, so it may appear after
		// the text fields.
		new BitmapUtils(this).display(ivHospital, imgURL);
		tvHospitalName.setText(name);
		// Wrapping the site and phone in <u> underlines them to mark them as tappable;
		// getText().toString() in scan and call still returns the plain text without the tag.
		tvWebSite.setText(Html.fromHtml("<u>"+site+"</u>"));
		tvTeleNum.setText(Html.fromHtml("<u>"+telephone+"</u>"));
		tvPos.setText(place);
		tvTime.setText(time);
		tvSummarize.setText(context);
	}

	@OnClick(R.id.bScan)
	private void scan(View v){
		// The displayed site text is used as the URI; an empty view means nothing has been loaded,
		// so no browser is opened.
		String webSite = tvWebSite.getText().toString();
		if(webSite == null || webSite.equals("")){
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(webSite));
		startActivity(intent);
	}
	
	@OnClick(R.id.bCall)
	private void call(View v){
		String teleNum = tvTeleNum.getText().toString();
		if(teleNum == null || teleNum.equals("")){
			return;
		}
		teleNum = teleNum.replaceAll("[//d]", "");  
		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+teleNum));
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume report is paired with the onPause report below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
