/*
 * Shows the notes on binding a bank card and reports each resume and pause of the screen to
 * MobclickAgent analytics.
 */
package com.mirilia.meijia;

import com.umeng.analytics.MobclickAgent;
import com.mirilia.meijia.utils.BaseActivity;

/**
 * 绑定银行卡注意事项
 */
public class NoticeActivity extends BaseActivity {

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_notes);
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
