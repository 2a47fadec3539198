/*
 * Robolectric tests for the browsing and booking screens: the main screen's banner, hospital lists
 * and details, project categories and prices, the appointment form, and the orders list. Several
 * tests hold the server object's lock so that its replies wait. This lets them check what a screen
 * shows before data arrives, or which of two overlapping requests the screen keeps. Each picker
 * dialog is found through the same ids, a list lvAppoint and a date picker dpDate, and is driven
 * through pick and pickDate.
 */
package com.mirilia.meijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;

/** Jobs 8-14: main screen, hospitals, projects, prices, booking, orders. */
public class CatalogueJobsTest extends AppDriver {

    /** Picks a row of the picker dialog that shows now. */
    private static void pick(int position) {
        // Waits for a visible dialog that is not the progress dialog, then waits for its list to
        // reach the wanted row before tapping it, since the choices may come from the server.
        Dialog dialog = awaitDialog();
        ListView list = dialog.findViewById(R.id.lvAppoint);
        // Positions start at 0, so the count must be greater than the position.
        await("choices", () -> list.getCount() > position);
        tapRow(list, position);
    }

    private static String pickDate(Dialog dialog, int daysFromToday) {
        // Today moved by the given number of days on the calendar. Negative values give past
        // dates; -1 gives yesterday. Calendar and DatePicker both count months from 0, so the
        // month passes straight through.
        Calendar day = Calendar.getInstance(Locale.CHINA);
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePicker) dialog.findViewById(R.id.dpDate)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // tvNext confirms the chosen date.
        dialog.findViewById(R.id.tvNext).performClick();
        // %tF formats the date as year-month-day with dashes, the form that tvTime is expected to
        // show.
        return String.format(Locale.ROOT, "%tF", day);
    }

    private JSONObject appointment(String yyid) {
        JSONArray all = server.table("appointments");
        // null means the newest appointment, the last one in the table. Otherwise it returns the
        // appointment with that yyid, and get fails if there is none.
        return yyid == null ? all.getJSONObject(all.size() - 1)
                : all.stream().map(JSONObject.class::cast).filter(a -> yyid.equals(a.getString("yyid"))).findFirst().get();
    }

    @Test
    public void mainShowsLocalThenServerBannersAndOpensItsScreens() {
        LoginActivity login = next(tap(launch(), R.id.llStart), LoginActivity.class);
        type(login, R.id.etTeleNum, PHONE);
        type(login, R.id.etPsd, PASSWORD);
        Intent toMain = opened(tap(login, R.id.bLogin), MainActivity.class);
        MainActivity main;
        ViewPager banner;
        // While the lock is held, the server's banners cannot arrive, so the two local banner
        // images show first.
        synchronized (server) { // the server answers once this block ends
            main = (MainActivity) start(toMain);
            banner = main.findViewById(R.id.vp);
            assertEquals(2, banner.getAdapter().getCount());
            assertEquals(R.drawable.banner_1, shadowOf(((ImageView) banner.getChildAt(0)).getDrawable()).getCreatedFromResId());
        }
        // The server's three banners then replace the local ones and load as bitmaps.
        await("the server's banners", () -> banner.getAdapter().getCount() == 3);
        await("banner images", () -> ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        ViewGroup tips = main.findViewById(R.id.llTips);
        // There is one tip dot per banner page.
        assertEquals(3, tips.getChildCount());
        // Selecting the third page gives its dot the selected colour and the others the unselected
        // colour.
        banner.setCurrentItem(2);
        assertEquals(0xffefa5ba, ((ColorDrawable) tips.getChildAt(2).getBackground()).getColor());
        assertEquals(0xffcbcbcb, ((ColorDrawable) tips.getChildAt(0).getBackground()).getColor());

        opened(tap(main, R.id.llHospital), HospitalActivity.class);
        opened(tap(main, R.id.llItem), ItemActivity.class);
        opened(tap(main, R.id.rlOrder), OrderActivity.class);
        opened(tap(main, R.id.rlIncome), IncomeActivity.class);
        opened(tap(main, R.id.rlCenter), CenterActivity.class);
        // A booking started from Main carries TypeAppoint "0"; one opened from an order carries
        // "1".
        assertEquals("0", opened(tap(main, R.id.bAppoint), AppointActivity.class).getStringExtra("TypeAppoint"));
        // The first back press only warns with a toast; the second one closes Main.
        main.onBackPressed();
        awaitToast("再按一次离开");
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void hospitalListPagesFiltersByCityAndOpensDetail() {
        // nextList holds the server until the list is shown, so the footer starts out unclickable.
        HospitalActivity hospitals = nextList(tap(login(), R.id.llHospital), HospitalActivity.class);
        assertEquals("全部", text(hospitals, R.id.tvCity));
        // The city list is a separate request, and its reply is awaited as well.
        awaitReplies(); // the cities too
        assertEquals(10, rows(hospitals, R.id.lvHospital));
        assertEquals("点击加载更多", text(hospitals, R.id.tvFooter));

        synchronized (server) { // the next page comes in after the switch to 上海, and is dropped
            // The footer asks for page two, and the city switch then clears the rows. Page two
            // answers afterwards and must not be added to the new list.
            tap(hospitals, R.id.tvFooter);
            tap(hospitals, R.id.llPos);
            ListView cities = awaitDialog().findViewById(R.id.lvAppoint);
            // The city picker hides its date picker.
            assertEquals(View.GONE, awaitDialog().findViewById(R.id.dpDate).getVisibility());
            assertEquals("[全部, 北京, 上海, 广州, 杭州]", IntStream.range(0, cities.getCount())
                    .mapToObj(cities::getItemAtPosition).collect(Collectors.toList()).toString());
            pick(2);
            // The rows are cleared as soon as the city is picked, before any reply arrives.
            assertEquals(0, rows(hospitals, R.id.lvHospital));
        }
        awaitReplies();
        assertEquals(2, rows(hospitals, R.id.lvHospital));
        // The chosen city is saved, and a fresh screen opens already set to it.
        assertEquals("上海", prefs().getString("city", ""));
        HospitalActivity again = (HospitalActivity) start(new Intent(app(), HospitalActivity.class));
        assertEquals("上海", text(again, R.id.tvCity));
        awaitRows(again, R.id.lvHospital, 2);
        ListView list = hospitals.findViewById(R.id.lvHospital);
        assertEquals("上海悦颜整形医院", cell(list, 0, "hospital"));
        tapRow(list, 1);
        // Row 1 of the Shanghai list passes hospital id 13 on to the detail screen.
        assertEquals("13", opened(hospitals, HospitalDetailActivity.class).getStringExtra("hospitalID"));

        tap(again, R.id.llPos);
        // Picking 全部 again lists 10 rows. The footer then adds the remaining 4 and reports that
        // there is nothing more.
        pick(0);
        awaitRows(again, R.id.lvHospital, 10);
        tap(again, R.id.tvFooter);
        awaitRows(again, R.id.lvHospital, 14);
        assertEquals("没有更多信息", text(again, R.id.tvFooter));
    }

    @Test
    public void hospitalDetailShowsItsFieldsAndOpensSiteAndCall() {
        HospitalActivity hospitals = next(tap(login(), R.id.llHospital), HospitalActivity.class);
        awaitRows(hospitals, R.id.lvHospital, 10);
        tapRow(hospitals.findViewById(R.id.lvHospital), 0);
        HospitalDetailActivity detail = next(hospitals, HospitalDetailActivity.class);
        // awaitText waits for the detail reply to fill the screen.
        awaitText(detail, R.id.tvHospitalName, "北京丽人医疗美容医院");
        assertEquals("http://www.hospital-1.example", text(detail, R.id.tvWebSite1));
        assertEquals("北京市朝阳区建国路88号", text(detail, R.id.tvPos1));
        assertEquals("周一至周日 09:00-18:00", text(detail, R.id.tvTime1));
        assertTrue(text(detail, R.id.tvSummarize).startsWith("北京丽人医疗美容医院是一家"));
        ImageView image = detail.findViewById(R.id.ivHospital);
        await("the hospital's image", () -> image.getDrawable() instanceof BitmapDrawable);
        // The summary must be laid out with a height, not just be filled.
        assertTrue(detail.findViewById(R.id.tvSummarize).getHeight() > 0);
        // bScan opens the hospital's website with ACTION_VIEW, and bCall dials its number with
        // ACTION_CALL.
        Intent site = shadowOf(tap(detail, R.id.bScan)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.hospital-1.example", site.getDataString());
        Intent call = shadowOf(tap(detail, R.id.bCall)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65520001", call.getDataString());
    }

    @Test
    public void categoriesListTheirSortsAndOpenItemDetail() {
        Intent toItems = opened(tap(login(), R.id.llItem), ItemActivity.class);
        ItemActivity items;
        synchronized (server) { // a category tapped before the categories arrive does nothing
            items = (ItemActivity) start(toItems);
            // A tap on a category before the categories arrive changes nothing, so the first
            // category's three sorts are still what appears.
            tap(items, R.id.bNose);
        }
        awaitRows(items, R.id.lvItem, 3);
        ListView list = items.findViewById(R.id.lvItem);
        assertEquals("双眼皮", cell(list, 0, "sortName"));
        tap(items, R.id.bNose);
        assertEquals("鼻部分类", text(items, R.id.tvSort));
        // The list switches to the nose sorts only once their reply arrives.
        await("鼻部's sorts", () -> "隆鼻".equals(cell(list, 0, "sortName")));
        tapRow(items.findViewById(R.id.lvItem), 0);
        Intent detail = opened(items, ItemDetailActivity.class);
        // The sort's id and name go to the detail screen as extras.
        assertEquals("401", detail.getStringExtra("sortID"));
        assertEquals("隆鼻", detail.getStringExtra("sortName"));
    }

    @Test
    public void itemDetailPricesByTagAndCityThenPrefilledAppointment() {
        ItemActivity items = next(tap(login(), R.id.llItem), ItemActivity.class);
        awaitRows(items, R.id.lvItem, 3);
        tapRow(items.findViewById(R.id.lvItem), 0);
        ItemDetailActivity detail = nextList(items, ItemDetailActivity.class);
        assertEquals("双眼皮", text(detail, R.id.tvTitle));
        RadioGroup tags = detail.findViewById(R.id.rg);
        // There is one radio button per tag, and the first is checked. The checked tag names the
        // project and loads its prices.
        await("tags", () -> tags.getChildCount() == 3);
        assertTrue(((RadioButton) tags.getChildAt(0)).isChecked());
        assertEquals("全切双眼皮", text(detail, R.id.tvItemName));
        awaitRows(detail, R.id.lvItemHospital, 10);
        ListView prices = detail.findViewById(R.id.lvItemHospital);
        // A price is shown as a currency sign, a space and the amount.
        assertEquals("￥ 5200", cell(prices, 0, "price"));
        tap(detail, R.id.tvFooter);
        awaitRows(detail, R.id.lvItemHospital, 14);
        assertEquals("没有更多信息", text(detail, R.id.tvFooter));

        ((RadioButton) tags.getChildAt(2)).setChecked(true); // its prices come in after the next switch, and are dropped
        ((RadioButton) tags.getChildAt(1)).setChecked(true);
        // Tag 2 and then tag 1 are chosen in quick succession. Once every reply is in, only tag
        // 1's five rows remain.
        assertEquals("埋线双眼皮", text(detail, R.id.tvItemName));
        awaitReplies();
        assertEquals(5, rows(detail, R.id.lvItemHospital));
        tap(detail, R.id.llCity);
        synchronized (server) { // the old city's rows go at once
            // Picking row 1, Beijing, empties the list before the new rows arrive.
            pick(1);
            assertEquals(0, rows(detail, R.id.lvItemHospital));
        }
        assertEquals("北京", text(detail, R.id.tvCity));
        awaitRows(detail, R.id.lvItemHospital, 5);
        tap(detail, R.id.llCity);
        // Row 2, Shanghai, has no prices for this tag.
        pick(2);
        awaitRows(detail, R.id.lvItemHospital, 0);

        ((RadioButton) tags.getChildAt(2)).setChecked(true);
        // Tag 3 has one price in Shanghai. Its row opens the appointment form filled with the
        // city, tag name, hospital and both ids.
        awaitRows(detail, R.id.lvItemHospital, 1);
        tapRow(prices, 0);
        AppointActivity appoint = next(detail, AppointActivity.class);
        assertEquals("上海", text(appoint, R.id.tvPos));
        assertEquals("韩式三点", text(appoint, R.id.tvItem));
        assertEquals("上海华悦医疗美容医院", text(appoint, R.id.tvHospital));
        assertEquals("13", appoint.getIntent().getStringExtra("hospitalID"));
        assertEquals("3013", appoint.getIntent().getStringExtra("tagID"));
    }

    @Test
    public void bookingWithEveryPickerStoresTheAppointment() {
        AppointActivity appoint = next(tap(login(), R.id.bAppoint), AppointActivity.class);
        type(appoint, R.id.etName, "王美佳");
        type(appoint, R.id.tvage, "30");
        type(appoint, R.id.etTeleNum, "13800000009");
        tap(appoint, R.id.tvSex);
        // Row 1 of the sex picker is stored below as 女.
        pick(1);
        tap(appoint, R.id.tvPos);
        pick(0);
        tap(appoint, R.id.tvItem);
        // Choosing a project takes three dialogs in a row: category, sort, then tag. Rows 2, 0 and
        // 0 give 全切双眼皮.
        pick(2);
        pick(0);
        pick(0);
        assertEquals("全切双眼皮", text(appoint, R.id.tvItem));
        tap(appoint, R.id.tvHospital);
        // The second Beijing hospital, which is stored below as hospital "2".
        pick(1);
        assertEquals("北京玉颜整形医院", text(appoint, R.id.tvHospital));
        tap(appoint, R.id.tvTime);
        String date = pickDate(awaitDialog(), 7);
        assertEquals(date, text(appoint, R.id.tvTime));
        tap(appoint, R.id.tvcontent);
        Dialog remark = awaitDialog();
        ((EditText) remark.findViewById(R.id.tvcontents)).setText("上午到院");
        // dialog_content_image confirms the remark and copies it into tvcontent.
        remark.findViewById(R.id.dialog_content_image).performClick();
        assertEquals("上午到院", text(appoint, R.id.tvcontent));

        tapToast(appoint, R.id.button_submit, "预约提交成功");
        assertTrue(appoint.isFinishing());
        JSONObject stored = appointment(null);
        // The stored row is compared as exact JSON, so field names, field order and string values
        // all have to match. It holds type 0, userID 1 for the logged-in user, and the tag id 3011
        // as the project.
        assertEquals("{\"yyid\":\"1000\",\"type\":\"0\",\"userID\":\"1\",\"name\":\"王美佳\",\"sex\":\"女\",\"age\":\"30\","
                + "\"area\":\"北京\",\"hospital\":\"2\",\"project\":\"3011\",\"getDate\":\"" + date
                + "\",\"phoneNum\":\"13800000009\",\"reMark\":\"上午到院\"}", stored.toJSONString());
    }

    @Test
    public void bookingChecks() {
        AppointActivity appoint = next(tap(login(), R.id.bAppoint), AppointActivity.class);
        // The hospital picker needs a city and then a project, in that order, before it opens.
        tapToast(appoint, R.id.tvHospital, "您必须先选择所在地区");
        tap(appoint, R.id.tvPos);
        // Row 3 is a city with no hospital for the project picked next.
        pick(3);
        tapToast(appoint, R.id.tvHospital, "您必须先选择项目");
        tap(appoint, R.id.tvItem);
        pick(2);
        pick(0);
        pick(0);
        tapToast(appoint, R.id.tvHospital, "该地区暂无相关医院");
        tap(appoint, R.id.tvTime);
        Dialog dateDialog = awaitDialog();
        // A past date is refused, and the field keeps its placeholder.
        pickDate(dateDialog, -1);
        awaitToast("所选择时间不能早于今天");
        assertEquals("点击选择", text(appoint, R.id.tvTime));
        dateDialog.dismiss();

        // The submit checks run in this order: time, phone, name, sex, age, hospital.
        tapToast(appoint, R.id.button_submit, "请选择您的预约时间");
        tap(appoint, R.id.tvTime);
        pickDate(awaitDialog(), 0);
        tapToast(appoint, R.id.button_submit, "请输入正确的手机号码");
        type(appoint, R.id.etTeleNum, "13800000009");
        tapToast(appoint, R.id.button_submit, "请输入您的真实姓名");
        type(appoint, R.id.etName, "王美佳");
        tapToast(appoint, R.id.button_submit, "请选择您的性别");
        tap(appoint, R.id.tvSex);
        pick(0);
        tapToast(appoint, R.id.button_submit, "请输入您的真实年龄");
        type(appoint, R.id.tvage, "30");
        tapToast(appoint, R.id.button_submit, "请选择您预约的医院");
        // After all the refused submits, the table must still hold 25 appointments.
        assertEquals(25, server.table("appointments").size());
    }

    @Test
    public void ordersPageBothTabsAndChangeOneNotYetConfirmed() {
        OrderActivity orders = nextList(tap(login(), R.id.rlOrder), OrderActivity.class);
        awaitRows(orders, R.id.lvOrder, 10);
        ListView list = orders.findViewById(R.id.lvOrder);
        // Each row shows the name and sex joined with a space.
        assertEquals("王美佳 女", cell(list, 0, "nameSex"));
        tap(orders, R.id.tvFooter);
        awaitRows(orders, R.id.lvOrder, 11);
        tapRow(list, 0);
        // A row in the first tab opens nothing.
        assertNull(shadowOf(orders).getNextStartedActivity());

        ((RadioButton) orders.findViewById(R.id.rb2)).setChecked(true);
        // The second tab, rb2, has two rows, both on a single page.
        awaitRows(orders, R.id.lvOrder, 2);
        assertEquals("没有更多信息", text(orders, R.id.tvFooter));
        tapRow(list, 0);
        AppointActivity appoint = next(orders, AppointActivity.class);
        // TypeAppoint "1" marks the form as editing an existing order, which it loads from the
        // server.
        assertEquals("1", appoint.getIntent().getStringExtra("TypeAppoint"));
        awaitText(appoint, R.id.tvHospital, "北京丽人医疗美容医院");
        assertEquals("王美佳", text(appoint, R.id.etName));
        assertEquals("埋线双眼皮", text(appoint, R.id.tvItem));
        assertEquals("2026-12-20", text(appoint, R.id.tvTime));
        // In an existing order, the name, sex and project are locked: tapping them shows a toast,
        // and the name field has no key listener.
        tapToast(appoint, R.id.tvSex, "预约单下的该项可不修改");
        tapToast(appoint, R.id.tvItem, "预约单下的该项可不修改");
        tapToast(appoint, R.id.etName, "预约单下的该项可不修改");
        assertNull(((EditText) appoint.findViewById(R.id.etName)).getKeyListener());

        tap(appoint, R.id.tvTime);
        String date = pickDate(awaitDialog(), 3);
        type(appoint, R.id.etTeleNum, "13800000010");
        type(appoint, R.id.tvcontent, "改期");
        tapToast(appoint, R.id.button_submit, "预约提交成功");
        // After the submit, the form opens the orders screen again.
        next(appoint, OrderActivity.class);
        // Order 12 is updated in place with the new date, phone and remark, and its type is stored
        // as 0.
        JSONObject changed = appointment("12");
        assertEquals(date, changed.getString("getDate"));
        assertEquals("13800000010", changed.getString("phoneNum"));
        assertEquals("改期", changed.getString("reMark"));
        assertEquals("0", changed.getString("type"));
    }
}
