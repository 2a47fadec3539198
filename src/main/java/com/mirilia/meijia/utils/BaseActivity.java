/*
 * Base class for the app's screens: each one registers itself with AppManager when created,
 * unregisters when destroyed, and builds its UI through subclass hooks. Back presses and
 * gotoActivity go through AppManager's stack instead of the default Activity behaviour.
 */
package com.mirilia.meijia.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;

public class BaseActivity extends Activity {
	public static SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(getLocalClassName() + "创建了");
		
		// Shared by all screens and opened once, by the first screen created.
		if(pref==null)
		pref = getSharedPreferences("meijia", Activity.MODE_PRIVATE);
		AppManager.getAppManager().addActivity(this);
		
		// setLayout must set the content view before ViewUtils.inject looks up the annotated
		// views, and init runs last so it can use them.
		setLayout();
		ViewUtils.inject(this);
		init();
	}

	protected void setLayout() {}
	protected void init() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(getLocalClassName() + "销毁了");

		AppManager.getStack().remove(this);
	}
	
	/** toast 提示 */
	protected final void toast(String text){Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();}

	/** toast 提示
	 * 
	 * @param duration 显示时间 0 短 1长 */
	protected final void toast(String text,int duration){Toast.makeText(BaseActivity.this, text, duration).show();}

	@Override
	public void onBackPressed() {
		AppManager.getAppManager().finishActivity();
	}
	public void onBack(View v){
		onBackPressed();
	}
	
	
	/**
	 * 跳转到指定activity
	 * @param cls 	activity的class
	 */
	public void gotoActivity(Class<?> cls)
	{
		// Example: with stack A, B, C, gotoActivity(A) finishes C and then B, leaving A on top; if
		// no A exists, a new one is started.
		BaseActivity bAty =AppManager.getAppManager().findActivity(cls); 
		if(bAty!=null)
		{
			while(AppManager.getStack().peek()!=bAty)
			{
				System.out.println(">>>>>>");
				AppManager.getAppManager().finishActivity();
			}		
		}else{
			Intent intent = new Intent(BaseActivity.this, cls);
			this.startActivity(intent);
		}
	}

}
