/*
 * Wraps one shared xUtils HttpUtils client and exposes one method per server action; each call
 * appends the action name to a fixed base URL, whose query string selects the action. Most actions
 * go through post, which packs alternating key and value strings into a JSON object and sends it
 * as a UTF-8 JSON body; a few lookups without parameters use get. Replies arrive asynchronously in
 * the RequestCallBack passed in. The client is created by the constructor that getHttp runs, and
 * the static helpers rely on it.
 */
package com.mirilia.meijia.utils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class Http {
	private Http() {
		if (http == null)
			http = new HttpUtils();
	}

	private static Http INSTANCE;

	public static Http getHttp() {
		if (INSTANCE == null)
			INSTANCE = new Http();
		return INSTANCE;
	}

	private static HttpUtils http;

	/**
	 * Each request URL is this prefix followed by the action name; for example, getBanner requests
	 * the prefix plus "getBannerList".
	 */
	private final static String baseUrl = "http://app-server.example/index.php?c=app_second&a=";

	/**
	 * Sends the action with no body, so the action name in the URL is the whole request.
	 */
	private static <T> void get(String where, RequestCallBack<T> cb) {
		System.out.println("发送>>>方法:get ,路径:" + where);
		http.send(HttpRequest.HttpMethod.GET, baseUrl + where, cb);

	}

	/**
	 * params must come in key, value pairs: the loop steps by two and reads i + 1, so an odd count
	 * throws ArrayIndexOutOfBoundsException before anything is sent. A repeated key keeps the
	 * later value. Example: login("t", "p") posts {"userAccount":"t","pwd":"p"} to the prefix plus
	 * "Landed".
	 */
	private static <T> void post(String where, RequestCallBack<T> cb,
			String... params) {
		RequestParams param = new RequestParams("UTF-8");
		param.setContentType("application/json;charset=UTF-8");
		JSONObject json = new JSONObject();
		for (int i = 0; i < params.length; i += 2) {
			json.put(params[i], params[i + 1]);
		}
		System.out.println("发送>>>方法:post ,路径:" + where + " ,参数:"
				+ json.keySet());
		try {
			
			param.setBodyEntity(new StringEntity(json.toJSONString(),"UTF-8"));
			
			http.send(HttpRequest.HttpMethod.POST, baseUrl + where, param, cb);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	// 登陆
	public void login(String teleNum, String password, RequestCallBack<String> cb) {
		post("Landed", cb, "userAccount", teleNum, "pwd", password);
	}

	// 获取验证码
	public void getCode(String teleNum, RequestCallBack<String> cb) {
		post("VCode", cb, "phoneNumber", teleNum);
	}
	//验证手机
	public void vRegister(String teleNum,String code,String inviteCode,RequestCallBack<String> cb) {
		// The code argument is sent under "vcode" and inviteCode under "code".
		post("VerPhone", cb, "userPhone", teleNum,"code",inviteCode,"vcode",code);
	}
	// 注册
	public void register(String teleNum, String password, String inviteCode,
			RequestCallBack<String> cb) {
		post("Register", cb, "userPhone", teleNum, "pwd", password, "code",
				inviteCode);
	}

	// 填写信息
	public void fillData(String userID, String name, String idNumber,
			String teleNum, RequestCallBack<String> cb) {
		post("PersonalInfo", cb, "userID", userID, "name", name, "idNumber",
				idNumber, "phoneNumber", teleNum);
	}

	// 我的页面
	public void getAccountInfo(String userID, RequestCallBack<String> cb) {
		post("getAccountInfo", cb, "userID", userID);
	}

	// 保存密码
	public void modify(String teleNum, String code, String password,
			RequestCallBack<String> cb) {
		// Posts phone, code and new password to the "sendVCode" action.
		post("sendVCode", cb, "phone", teleNum, "code", code, "pwd", password);
	}

	// 首页轮播图
	public void getBanner(RequestCallBack<String> cb) {
		get("getBannerList", cb);
	}

	// 获取医院列表
	public void getHospitalList(String areaID, String page,
			RequestCallBack<String> cb) {
		// page is passed as a string and goes into the JSON body unconverted, like every other
		// value here.
		post("getHospitalList", cb, "areaID", areaID, "page", page);
	}

	// 通过项目类型获取医院(后台分类)
	public void getHospitalArray(String area, String tagID,
			RequestCallBack<String> cb) {
		post("getHospitalArray", cb, "area", area, "tagID", tagID);
	}

	// 医院详情
	public void getHospitalInfo(String hospitalID, RequestCallBack<String> cb) {
		post("getHospitalInfo", cb, "hospitalID", hospitalID);
	}

	// 获取项目列表(整容)
	public void getProjectList(RequestCallBack<String> cb) {
		get("getProjectList", cb);
	}

	// 获取项目细分(眼睛)
	public void getSortList(String projectID, RequestCallBack<String> cb) {
		post("getSortList", cb, "projectID", projectID);
	}

	// 获取项目标签(是否动刀)
	public void getProTagList(String sortID, RequestCallBack<String> cb) {
		post("getProTagList", cb, "sortID", sortID);
	}

	// 获取价格列表
	public void getPriceList(String tagID, String page, String areaID,
			RequestCallBack<String> cb) {
		post("getPriceList", cb, "tagID", tagID, "page", page, "areaID", areaID);
	}

	// 我的-收益列表
	public void getIncome(String userID, RequestCallBack<String> cb) {
		post("getIncome", cb, "userID", userID);
	}

	// 我的-提现列表
	public void getCash(String userID, String page, RequestCallBack<String> cb) {
		post("getCash", cb, "userID", userID, "page", page);
	}

	// 绑定银行卡
	public void bindBankCard(String userID, String name, String bank,
			String pos, String cardNumber, RequestCallBack<String> cb) {
		// Local names map to server keys: name to creareName, bank to creareBank, pos to
		// creareArea.
		post("BindBankCard", cb, "userID", userID, "creareName", name,
				"creareBank", bank, "creareArea", pos, "cardNumber", cardNumber);
	}

	// 查询已绑定银行卡
	public void getBindBankCard(String userID, RequestCallBack<String> cb) {
		post("getBindBankCard", cb, "userID", userID);
	}

	// 解除绑定
	public void removeBankCard(String userID, String cardID, RequestCallBack<String> cb) {
		post("removeBankCard", cb, "userID", userID, "cardID", cardID);
	}

	// 查询银行列表
	public void getBank(RequestCallBack<String> cb) {
		get("getBank", cb);
	}

	// 预定
	public void resProject(String userID, String name, String sex, String age,
			String pos, String hospital, String item, String time,
			String teleNum, String reMark, RequestCallBack<String> cb) {
		// Ten key, value pairs; pos is sent as area, item as project and time as getDate.
		post("resProject", cb, "userID", userID, "name", name, "sex", sex,
				"age", age, "area", pos, "hospital", hospital, "project", item,
				"getDate", time, "phoneNum", teleNum, "reMark", reMark);
	}

	// 保存密码
	public void changePWD(String userID, String password, String newPwd,
			RequestCallBack<String> cb) {
		// password goes out as pwd and newPwd as newPWD, alongside userID.
		post("changePWD", cb, "userID", userID, "pwd", password, "newPWD", newPwd);
	}

	// 获取邀请码
	public void getInviteCode(String userID, RequestCallBack<String> cb) {
		post("getInviteCode", cb, "userID", userID);
	}

	// 邀请码列表
	public void getInviteCodeInfo(String userID, String page,
			RequestCallBack<String> cb) {
		post("getInviteCodeInfo", cb, "userID", userID, "page", page);
	}

	// 我的-意见反馈
	public void opinion(String userID, String text, RequestCallBack<String> cb) {
		post("opinion", cb, "userID", userID, "context", text);
	}

	// 我的-预约单
	public void getYuYveList(String userID, String type, String page,
			RequestCallBack<String> cb) {
		post("getYuYveList", cb, "userID", userID, "type", type, "page", page);
	}

	// 省市区查询
	public void getAreaList(RequestCallBack<String> cb) {
		get("getAreaList", cb);
	}

	// 我的-提现
	public void cashOut(String userID, String cardID, String price,
			String remark, RequestCallBack<String> cb) {
		post("CashOut", cb, "userID", userID, "cardID", cardID, "price", price,
				"remark", remark);
	}

	// 查询提现进度
	public void cashProgress(String userID, String logID,
			RequestCallBack<String> cb) {
		post("cashProgress", cb, "userID", userID, "logID", logID);
	}

	// 查预约单详情
	public void getAppoint(String userID, String yyid, RequestCallBack<String> cb) {
		// Reads one appointment by yyid through the "getYuYveDan" action, while the list uses
		// "getYuYveList".
		post("getYuYveDan", cb, "userID", userID, "yyid", yyid);
	}

	//修改预约(获取时间,手机,备注)
	public void newAppoint(String userID, String yyid,String getTime,String iphoneNumber,String reMark,
			RequestCallBack<String> cb) {
		// Edits the same appointment through "editYuYveDan"; the phone number goes under the key
		// iphoneNumber.
		post("editYuYveDan", cb, "userID", userID, "yyid", yyid,"getTime",getTime,"iphoneNumber",iphoneNumber,"reMark",reMark);
	}
}
