/*
 * Runs the appointment booking form: init reads intent extras, click opens one shared dialog as a
 * list or a date picker, onItemClick writes the tapped choice back to the form, and submit
 * validates and posts it. The state field links these steps by recording which list the dialog is
 * showing. Each list's labels sit in a String array that is index-aligned with a JSONArray, so one
 * tapped position gives both the label and its id. When TypeAppoint is "1", an existing
 * appointment is loaded and only time, phone and remark can still change.
 */
package com.mirilia.meijia;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.Calendar;
import java.util.Locale;

public class AppointActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Values for state, which tells onItemClick what the shared dialog is showing. ITEM1 to ITEM3
	 * are the three levels of the project drill-down, and TIME means list taps do nothing.
	 */
	private static final int ITEM2 = 5;
	private static final int ITEM1 = 4;
	private static final int SEX = 1;
	private static final int POS = 2;
	private static final int HOSPITAL = 3;
	private static final int ITEM3 = 6;
	private static final int TIME = 7;
	private static final int CONTENT = 8;

	@ViewInject(R.id.tvSex)
	private TextView tvSex;
	@ViewInject(R.id.tvPos)
	private TextView tvPos;
	@ViewInject(R.id.tvHospital)
	private TextView tvHospital;
	@ViewInject(R.id.tvItem)
	private TextView tvItem;
	@ViewInject(R.id.tvTime)
	private TextView tvTime;
	@ViewInject(R.id.etName)
	private EditText etName;
	@ViewInject(R.id.tvage)
	private EditText tvage;

	@ViewInject(R.id.etTeleNum)
	private EditText etTeleNum;
	/**
	 * submit accepts tvSex text only if it equals one of these entries exactly, through contain.
	 */
	private String[] sex = { "男", "女" };
	/**
	 * These label arrays start empty and are filled from server or cached JSON. Each index matches
	 * the same index in its JSONArray field (areaList, hospitalList, item1List to item3List).
	 */
	private String[] pos = new String[] {};
	private String[] hospital = new String[] {};
	private String[] item1 = new String[] {};
	private String[] item2 = new String[] {};
	private String[] item3 = new String[] {};
	private Dialog dialog;
	private ListView lvAppoint;
	private ArrayAdapter<String> adapter;

	/**
	 * 0用来表示当前没有项目
	 */
	private int state;
	private TextView tvTitle;
	private TextView tvNext;
	private DatePicker dpDate;
	/**
	 * Set from the "area" extra or from a tapped area. The hospital picker requires it to be
	 * non-null.
	 */
	private String city;
	private JSONArray areaList;
	private JSONArray hospitalList;
	private JSONArray item1List;
	private JSONArray item2List;
	private JSONArray item3List;
	/**
	 * The tag id, from the "tagID" extra or from an ITEM3 tap. It is used to query hospitals and
	 * is sent by resProject.
	 */
	private String projectID;
	/**
	 * Set to null whenever the area or project changes, because the hospital list depends on both.
	 */
	private String hospitalID;
	private String TypeAppoint;
	@ViewInject(R.id.tvcontent)
	private TextView tvcontent;
	private Dialog contentDialog;
	private EditText tvcontents;
	private ImageView dialog_content_image;
	private ImageView tvTitle_image;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_appoint);
	}

	@Override
	protected void init() {
		// TypeAppoint为1时从预约单进入，先填充预约单数据，且大部分项不可修改
		TypeAppoint = getIntent().getStringExtra("TypeAppoint");

		// Every caller must pass the TypeAppoint extra. It is dereferenced here and in each click
		// handler.
		if (TypeAppoint.equals("1")) {
			String yyid = getIntent().getStringExtra("yyid");
			loadAppoint(yyid);
		}

		// Created once and reused by every list picker. prepareDialog empties it before each use.
		adapter = new ArrayAdapter<String>(this, R.layout.list_appoint,
				R.id.tv_appoint);
		city = getIntent().getStringExtra("area");
		// A caller that passes an area also passes project and hospital ids and names, so the form
		// opens with them preselected.
		if(city!=null&&!city.equals("")) {
			projectID = getIntent().getStringExtra("tagID"); // 项目id
			hospitalID = getIntent().getStringExtra("hospitalID");// 医院id
			String projectName = getIntent().getStringExtra("tagName"); // 项目
			String hospitalName = getIntent().getStringExtra("hospitalName"); // 医院
			tvItem.setText(projectName);
			tvHospital.setText(hospitalName);
			tvPos.setText(city);
		}
		
	}

	// 从预约单进入预约页面的数据填充
	private void loadAppoint(String yyid) {
		// The request completes asynchronously, so the fields fill after init returns. Every field
		// of the "data" object is copied into the matching view.
		Http.getHttp().getAppoint(USER.getUser().getUserID(), yyid, new OnResult() {
					@Override
					public void onSuccess(JSONObject jsons) {
						JSONObject json=jsons.getJSONObject("data");
						System.out.println(json);
						etName.setText(json.getString("name"));
						tvSex.setText(json.getString("sex"));
						tvage.setText(json.getString("age"));
						tvPos.setText(json.getString("area"));
						tvItem.setText(json.getString("project"));
						tvHospital.setText(json.getString("hospital"));
						tvTime.setText(json.getString("getTime"));
						etTeleNum.setText(json.getString("iphoneNumber"));
						tvcontent.setText(json.getString("reMark"));
					}
		});
	}

	/**
	 * Builds the dialog once, then on every call hides the date picker and confirm button and
	 * empties the adapter so a list picker starts blank. tvTitle, dpDate and lvAppoint are
	 * assigned only here, so click must call this before using them.
	 */
	public void prepareDialog() {
		if (dialog == null) {
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_appoint);
			tvNext = (TextView) dialog.findViewById(R.id.tvNext);
			tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
			dpDate = (DatePicker) dialog.findViewById(R.id.dpDate);
			dpDate.setCalendarViewShown(false);
		}
		dpDate.setVisibility(View.GONE);
		tvNext.setVisibility(View.GONE);
		if (lvAppoint == null) {
			lvAppoint = (ListView) dialog.findViewById(R.id.lvAppoint);
			lvAppoint.setOnItemClickListener(this);
		}
		adapter.clear();
	}

	@OnClick(R.id.tvcontent)
	private void clickContent(View view) {

		// The dialog is built once, but both listeners are set again on every open, replacing the
		// earlier ones.
		if (contentDialog == null) {
			contentDialog = new Dialog(this);
			contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			contentDialog.setContentView(R.layout.dialog_appoint_content);
			tvcontents = (EditText) contentDialog.findViewById(R.id.tvcontents);
			dialog_content_image = (ImageView) contentDialog
					.findViewById(R.id.dialog_content_image);
			tvTitle_image = (ImageView) contentDialog.findViewById(R.id.tvTitle_image);
		}
		contentDialog.show();

		dialog_content_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the confirm image copies the edited text into tvcontent. The close image
				// dismisses without copying.
				tvcontent.setText(tvcontents.getText().toString());
				contentDialog.dismiss();
			}
		});

		tvTitle_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentDialog.dismiss();
			}
		});

	}

	// 预约单下的预约项目不可修改
	@OnClick(R.id.etName)
	private void onclickName(View view) {
		if (TypeAppoint.equals("1")) {
			toast("预约单下的该项可不修改");
			// TYPE_NULL together with a null key listener stops the keyboard, so the name stays
			// fixed while the appointment is prefilled.
			etName.setInputType(InputType.TYPE_NULL);
			etName.setKeyListener(null);// 取消键盘监听，这样不让弹出键盘
		}
	}

	// 预约单下的预约项目不可修改
	@OnClick(R.id.tvage)
	private void onclickAge(View view) {
		if (TypeAppoint.equals("1")) {
			toast("预约单下的该项可不修改");
			tvage.setKeyListener(null);// 取消键盘监听，这样不让弹出键盘
		}
	}

	// 点击选择： 性别、项目、地区、医院、时间
	@OnClick({ R.id.tvSex, R.id.tvHospital, R.id.tvTime, R.id.tvItem,
			R.id.tvPos })
	private void click(View v) {
		// Must run first so the dialog views exist and the adapter is empty.
		prepareDialog();
		switch (v.getId()) {
		case R.id.tvSex:
			// 预约单下的预约项目不可修改
			if (TypeAppoint.equals("1")) {
				toast("预约单下的该项可不修改");
				return;
			}
			tvTitle.setText("选择性别");
			state = SEX;
			adapter.addAll(sex);
			break;
		case R.id.tvPos:
			// 预约单下的预约项目不可修改
			if (TypeAppoint.equals("1")) {
				toast("预约单下的该项可不修改");
				return;
			}
			tvTitle.setText("选择地区");
			state = POS;
			// After the first load, the area labels stay in pos and are reused with no lookup.
			if (pos != null && pos.length >= 1) {
				adapter.addAll(pos);
				lvAppoint.setAdapter(adapter);
				dialog.show();
				return;
			}
			// The area list is cached as a JSON string under "areaList". It is requested from the
			// server only when that entry is empty, and the result is stored for later opens.
			String areaString = pref.getString("areaList", "");
			if (areaString == null || areaString.equals("")) {

				// 地区
				Http.getHttp().getAreaList(new OnResult() {
					@Override
					public void onSuccess(JSONObject json) {

						areaList = json.getJSONArray("areaList");
						SharedPreferences.Editor e = pref.edit();
						e.putString("areaList", areaList.toJSONString());
						e.apply();
						// Builds pos index-aligned with areaList, which the POS case in
						// onItemClick relies on.
						pos = new String[areaList.size()];
						for (int i = 0; i < areaList.size(); i++) {
							pos[i] = areaList.getJSONObject(i).getString("text");
						}
						adapter.addAll(pos);
						lvAppoint.setAdapter(adapter);
						dialog.show();
					}
				});
			} else {
				areaList = JSON.parseArray(areaString);
				pos = new String[areaList.size()];
				for (int i = 0; i < areaList.size(); i++) {
					pos[i] = areaList.getJSONObject(i).getString("text");
				}
				adapter.addAll(pos);
				lvAppoint.setAdapter(adapter);
				dialog.show();
			}
			// Returns instead of breaking, because the dialog is shown above or in the callback
			// only once the list is ready.
			return;
		case R.id.tvHospital:
			// 预约单下的预约项目不可修改
			if (TypeAppoint.equals("1")) {
				toast("预约单下的该项可不修改");
				return;
			}
			tvTitle.setText("选择医院");
			state = HOSPITAL;
			// Hospitals are queried by both area and project, so both must be chosen. "点击选择" is
			// the unfilled placeholder text.
			if (city != null && !tvPos.getText().equals("点击选择")) {
				if(projectID!=null && !projectID.equals("") && tvItem.getText().toString()!=null &&
						!tvItem.getText().toString().equals("点击选择")){
					Http.getHttp().getHospitalArray(city, projectID,new OnResult() {
							@Override
							public void onSuccess(JSONObject json) {

								hospitalList = json.getJSONArray("array");
								
								// A response without "array" is treated as an empty list, which
								// leads to the no-hospital toast instead of an empty dialog.
								if (hospitalList == null) {
									hospitalList = new JSONArray();
								}
								hospital = new String[hospitalList.size()];
								for (int i=0;i<hospital.length;i++) {
									hospital[i] = hospitalList.getJSONObject(i).getString("hospitalName");
								}
								adapter.addAll(hospital);
								lvAppoint.setAdapter(adapter);
								if(adapter.getCount()<1){
									toast("该地区暂无相关医院");
								}else {
									dialog.show();
								}
							}
						});
				}else{
					toast("您必须先选择项目");
				}
			} else {

				toast("您必须先选择所在地区");
			}
			return;
		case R.id.tvItem:
			// 预约单下的预约项目不可修改
			if (TypeAppoint.equals("1")) {
				toast("预约单下的该项可不修改");
				return;
			}
			tvTitle.setText("选择项目");
			state = ITEM1;
			Http.getHttp().getProjectList(new OnResult(false) {
				@Override
				public void onSuccess(JSONObject json) {

					// Top-level categories. A tap moves the dialog to ITEM2 instead of closing it.
					item1List = json.getJSONArray("projectList");
					if (item1List != null) {
						item1 = new String[item1List.size()];
						for (int i = 0; i < item1.length; i++) {
							item1[i] = item1List.getJSONObject(i).getString(
									"projectName");
						}
						adapter.addAll(item1);
						lvAppoint.setAdapter(adapter);
						dialog.show();
					} else {
						item1List = new JSONArray();
						toast("该分类下暂无相关项目");
					}
				}
			});

			return;
		case R.id.tvTime:
			state = TIME;
			tvTitle.setText("选择时间");
			dpDate.setVisibility(View.VISIBLE);
			tvNext.setVisibility(View.VISIBLE);
			tvNext.setText("确定");

			Calendar tomorrow = Calendar.getInstance(Locale.CHINA);
			// The picker opens on today's day of month plus one, in the current month and year.
			int day = tomorrow.get(Calendar.DAY_OF_MONTH) + 1;
			dpDate.init(tomorrow.get(Calendar.YEAR),
					tomorrow.get(Calendar.MONTH), day, null);

			View.OnClickListener listener = new View.OnClickListener() {
				private Calendar date1;

				@Override
				public void onClick(View v) {
					// tvNext's listener is set only on this path, where its text is "确定".
					if (tvNext.getText().toString().equals("确定")) {
						Calendar now = Calendar.getInstance(Locale.CHINA);
						int year = dpDate.getYear();
						int month = dpDate.getMonth();
						int day = dpDate.getDayOfMonth();
						// date1 keeps the time of day from its creation, just after now was taken,
						// and set changes only the date. So picking today is not before now and is
						// accepted, while any earlier day is rejected.
						date1 = Calendar.getInstance();
						date1.set(year, month, day);
						if (date1.before(now)) {
							toast("所选择时间不能早于今天");
						} else {
							// DatePicker months are zero-based, hence the +1. Single digits get a
							// leading zero, so month index 2 and day 5 give "-03-05" after the
							// year.
							StringBuilder sb = new StringBuilder();
							tvTime.setText(sb.append(year).append("-")
									.append((month + 1) < 10 ? "0" : "")
									.append(month + 1).append("-")
									.append((day < 10 ? "0" : "")).append(day));
							dialog.dismiss();
						}
					}
				}
			};
			tvNext.setOnClickListener(listener);
			break;
		}
		// Only the SEX and TIME cases reach here. Every other case returns after showing the
		// dialog itself or after a toast.
		lvAppoint.setAdapter(adapter);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (state) {
		// Picking an area clears the hospital, since the earlier choice may not exist in the new
		// area.
		case POS:
			tvHospital.setText("点击选择");
			hospitalID = null;
			tvPos.setText(pos[position]);
			city = areaList.getJSONObject(position).getString("text");
			dialog.dismiss();
			break;
		case HOSPITAL:
			tvHospital.setText(hospital[position]);

			hospitalID = hospitalList.getJSONObject(position).getString(
					"hospitalID");
			dialog.dismiss();
			break;
		case SEX:
			tvSex.setText(sex[position]);
			dialog.dismiss();
			break;
		// The dialog stays open: state moves to ITEM2, the list is emptied, and the callback
		// refills it with sorts. This local projectID is a category id and shadows the field.
		case ITEM1:
			state = ITEM2;
			adapter.clear();
			String projectID = item1List.getJSONObject(position).getString(
					"projectID");
			Http.getHttp().getSortList(projectID, new OnResult(false) {
				@Override
				public void onSuccess(JSONObject json) {
					item2List = json.getJSONArray("projectSort");
					if (item2List != null) {
						item2 = new String[item2List.size()];
						for (int i = 0; i < item2.length; i++) {
							item2[i] = item2List.getJSONObject(i).getString(
									"sortName");
						}
						adapter.addAll(item2);
						lvAppoint.setAdapter(adapter);
						dialog.show();
					} else {
						item2List = new JSONArray();
						toast("该分类下暂无相关项目");
					}
				}
			});
			
			break;
		// Same pattern one level down: state moves to ITEM3 and the list is refilled with tags for
		// the chosen sort.
		case ITEM2:
			state = ITEM3;
			adapter.clear();
			String sortID = item2List.getJSONObject(position).getString(
					"sortID");
			Http.getHttp().getProTagList(sortID, new OnResult(false) {
				@Override
				public void onSuccess(JSONObject json) {
				
					item3List = json.getJSONArray("proTags");
					if (item3List != null) {
						item3 = new String[item3List.size()];
						for (int i = 0; i < item3.length; i++) {
							item3[i] = item3List.getJSONObject(i).getString(
									"tagName");
						}
						adapter.addAll(item3);
						lvAppoint.setAdapter(adapter);
						dialog.show();
					} else {
						item3List = new JSONArray();
						toast("该分类下暂无相关项目");
					}
				}
			});
			
			break;
		// The last level stores the tag id in the field (not the local of the ITEM1 case) and
		// clears the hospital, since hospitals depend on the project.
		case ITEM3:
			hospitalID = null;
			tvHospital.setText("点击选择");
			tvItem.setText(item3[position]);
			this.projectID = item3List.getJSONObject(position).getString("tagID");
			dialog.dismiss();
			break;
		// The list is empty while picking a time, and the date is confirmed through tvNext
		// instead.
		case TIME:
			break;
		}
	}

	@OnClick(R.id.button_submit)
	private void submit(View v) {
		String name = etName.getText().toString();
		String age = tvage.getText().toString();
		String sex = tvSex.getText().toString();
		String pos = tvPos.getText().toString();
		String hospital = tvHospital.getText().toString();
		String item = tvItem.getText().toString();
		String time = tvTime.getText().toString();
		String teleNum = etTeleNum.getText().toString();
		final String tvcontents =tvcontent.getText().toString();
		
		// Time and phone are checked in both modes. The phone check is only for a length of 11
		// characters.
		if (time == null || time.equals("点击选择")) {
			toast("请选择您的预约时间");
			return;
		}
		
		if (teleNum == null || teleNum.length() != 11) {
			toast("请输入正确的手机号码");
			return;
		}

		String userID = USER.getUser().getUserID();

		// In edit mode only the appointment id, time, phone and remark are sent, matching the
		// fields that stay editable.
		if (TypeAppoint.equals("1")) {
			// 传参型号：时间、手机、留言、id
			Http.getHttp().newAppoint(userID, getIntent().getStringExtra("yyid"),
					time, teleNum, tvcontents,	new OnResult() {
						@Override
						public void onSuccess(JSONObject json) {
							// A result of "1" means success, and the user is moved to
							// OrderActivity. Any other value keeps the form open.
							if (json.getString("result").equals("1")) {
								toast("预约提交成功");
								Intent intent = new Intent();
								intent.setClass(AppointActivity.this,
										OrderActivity.class);
								startActivity(intent);
								finish();
							} else {
								toast("预约提交失败");
							}
						}
					});
		} else {
			// A new booking checks name, sex, age, hospital and item in that order, and the toast
			// names the first field that is missing.
			if (name == null || name.equals("")) {
				toast("请输入您的真实姓名");
				return;
			}
			// 验证性别是否填写 方面修改性别选项
			if (sex == null || !contain(this.sex, sex)) {
				toast("请选择您的性别");
				return;
			}
			if (age == null || age.equals("")){
				toast("请输入您的真实年龄");
				return;
			}
			if (hospital == null || hospital.equals("点击选择")){
				toast("请选择您预约的医院");
				return;
			}
			if (item == null || item.equals("点击选择")){
				toast("请选择您的预约项目");
				return;
			}
			
			// Hospital and project are sent as the stored ids, while sex, age and area are sent as
			// the displayed text.
			Http.getHttp().resProject(userID, name, sex, age, pos, hospitalID,
					projectID, time, teleNum, tvcontents,new OnResult() {
								@Override
								public void onSuccess(JSONObject json) {
									if (json.getString("result").equals("1")) {
										toast("预约提交成功");
										finish();
									} else {
										toast("预约提交失败");
									}
								}
							}
					);
		}
	}

	/**
	 * Linear scan with exact equals. A null target returns false, but array entries must not be
	 * null.
	 */
	private static final boolean contain(String[] array, String target) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(target)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session start and pause are reported to the Umeng analytics agent, paired in onResume
		// and onPause.
		MobclickAgent.onResume(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
