/*
 * Base callback for Http requests: shows a progress dialog over the foreground screen while a
 * request runs. It then parses the text reply as a JSON object, or failing that as a JSON array,
 * and passes it to the matching onSuccess overload for subclasses to override. Failures and
 * unparseable replies end in a toast.
 */
package com.mirilia.meijia.utils;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class OnResult extends RequestCallBack<String> {

	
	/**
	 * Shared by all callbacks, so overlapping requests reuse the dialog already showing instead of
	 * stacking new ones.
	 */
	private static ProgressDialog pd;
	private boolean noDialog=false;
	public OnResult(){
		noDialog=false;
	}
	/**
	 * With true the dialog is still created but not shown, so the dismiss calls in onSuccess and
	 * onFailure still have a dialog.
	 */
	public OnResult(boolean noDialog){
		this.noDialog=noDialog;
	}

	@Override
	public void onStart() {
		if (pd == null || !pd.isShowing()) {
			pd = new ProgressDialog(AppManager.getAppManager().currentActivity());
			pd.setMessage("努力加载中");
			pd.setCanceledOnTouchOutside(false);
			
			if(!noDialog)
			pd.show();
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		System.out.println("接收<<<" + responseInfo.result.length() + "字符");
		while (pd.isShowing()) {
			pd.dismiss();
		}
		onSuccess(responseInfo.result);
	}

	public void onSuccess(String result) {
		 try {
			JSONObject json = JSON.parseObject(result);
			onSuccess(json);
		} catch (Exception e) {
			try {
				JSONArray jsonArr = JSON.parseArray(result);
				onSuccess(jsonArr);
			} catch (Exception e2) {
				Toast.makeText(AppManager.getAppManager().currentActivity(), "暂无数据",
						Toast.LENGTH_SHORT).show();
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void onSuccess(JSONArray jsonArr) {

	}

	public void onSuccess(JSONObject json) {

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		pd.dismiss();
		Toast.makeText(AppManager.getAppManager().currentActivity(), "网络错误",
				Toast.LENGTH_LONG).show();
	}

}
