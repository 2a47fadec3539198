/*
 * Drives the money screens through their views as a user would, starting from a login, and checks
 * both what each screen shows and the rows left in the server's cashOuts and cards tables. The
 * tests expect user 1 to begin with 1900.00 to withdraw, 1100.00 already withdrawn, 11 cash-out
 * logs and one card, and their figures build on that start. Screens opened for a result are run
 * through choose, which hands the chooser's result back so the calling screen reacts as it would
 * on a device.
 */
package com.mirilia.meijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Consumer;

import org.junit.Test;

/** Jobs 15-20 and 22: income, withdrawing, withdraw detail and progress, bank cards, invite. */
public class MoneyJobsTest extends AppDriver {

    /**
     * Waits for the 1900.00 sum so that callers act on a loaded screen; every test here except
     * addCardResultsAndNotes and the invite test starts from this screen.
     */
    private IncomeActivity income() {
        IncomeActivity income = next(tap(login(), R.id.rlIncome), IncomeActivity.class);
        awaitText(income, R.id.tvToWithdraw, "1900.00");
        return income;
    }

    /** Opens the screen that `from` starts for a result, and hands its result back. */
    private static void choose(Activity from, Class<? extends Activity> screen, Consumer<Activity> use) {
        // The request is the intent `from` started, so it is the one its pending result is matched
        // against.
        Intent request = opened(from, screen);
        Activity chooser = start(request);
        use.accept(chooser);
        // A chooser that has not finished has set no final result, so one is not handed back.
        assertTrue(chooser.isFinishing());
        // Robolectric matches the request intent to the earlier start for a result and calls
        // from's onActivityResult with the chooser's code and intent.
        shadowOf(from).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Picks the list's row 0, the user's one card at the start.
     */
    private static void chooseFirstCard(WithdrawActivity withdraw) {
        tap(withdraw, R.id.llChoose);
        choose(withdraw, FastChooseActivity.class, chooser -> {
            awaitRows(chooser, R.id.lvChoose, 1);
            tapRow(chooser.findViewById(R.id.lvChoose), 0);
        });
    }

    /**
     * getString turns a numeric 1 into "1" as well, so the userID counts in either form.
     */
    private long cards() {
        return server.table("cards").stream().filter(c -> "1".equals(((JSONObject) c).getString("userID"))).count();
    }

    @Test
    public void incomeShowsBothSumsAndOpensItsScreens() {
        IncomeActivity income = income();
        assertEquals("1100.00", text(income, R.id.tvWithdrawed));
        // The sums travel to the next screens as the text shown, in the string extras noCash and
        // alreadyCash.
        assertEquals("1900.00", opened(tap(income, R.id.bToWithdraw), WithdrawActivity.class).getStringExtra("noCash"));
        assertEquals("1100.00", opened(tap(income, R.id.bWithdrawed), WithdrawDetailActivity.class).getStringExtra("alreadyCash"));
        opened(tap(income, R.id.bMyCard), MyCardsActivity.class);
        opened(tap(income, R.id.bHome), MainActivity.class);
    }

    @Test
    public void withdrawToAChosenCardOpensItsProgress() {
        IncomeActivity income = income();
        WithdrawActivity withdraw = next(tap(income, R.id.bToWithdraw), WithdrawActivity.class);
        assertEquals("当前账户本次可转1900.00元", text(withdraw, R.id.tvRemain));
        View next = withdraw.findViewById(R.id.btnNext);
        // Next stays disabled until a card and a valid amount are given.
        assertFalse(next.isEnabled());
        chooseFirstCard(withdraw);
        assertEquals("王美佳", text(withdraw, R.id.tvName));
        assertEquals("6222021234567890123", text(withdraw, R.id.tvAccount));
        assertEquals("中国工商银行", text(withdraw, R.id.tvBank));
        assertEquals("北京", text(withdraw, R.id.tvPos));
        // Zero, one cent over the 1900.00 balance, empty and a lone dot must each keep Next
        // disabled; the amount is the assert message so a failure names its input.
        for (String amount : new String[] {"0", "1900.01", "", "."}) {
            type(withdraw, R.id.etAmount, amount);
            assertFalse(amount, next.isEnabled());
        }
        // Exactly the balance enables Next, so the upper bound is inclusive.
        type(withdraw, R.id.etAmount, "1900");
        assertTrue(next.isEnabled());
        type(withdraw, R.id.etRemarks, "本月");
        tapToast(withdraw, R.id.btnNext, "提现金额已提交，请耐心等候审核");
        // The new cash-out's logID, 1000, is what the progress screen is opened with.
        assertEquals("1000", opened(withdraw, WithdrawProgressActivity.class).getStringExtra("logID"));
        // The table held 11 logs at indexes 0 to 10, so the new one sits at index 11.
        JSONObject log = (JSONObject) server.table("cashOuts").get(11);
        // The price is stored as typed, "1900", not in the two-decimal form shown.
        assertEquals("1900", log.getString("price"));
        assertEquals("1", log.getString("cardID"));
        assertEquals("本月", log.getString("remark"));

        // the sum shown is now stale: the server refuses a second cash-out of it
        tapToast(withdraw, R.id.btnNext, "提现金额不足，请重新输入金额");
        // After the refusal no screen is opened.
        assertNull(shadowOf(withdraw).getNextStartedActivity());
    }

    @Test
    public void withdrawWithoutACardAsksForOne() {
        WithdrawActivity withdraw = next(tap(income(), R.id.bToWithdraw), WithdrawActivity.class);
        type(withdraw, R.id.etAmount, "100");
        tapToast(withdraw, R.id.btnNext, "点击选择您要提现的银行卡");
        // No card was chosen, so no log was added and the table keeps its 11 rows.
        assertEquals(11, server.table("cashOuts").size());
    }

    @Test
    public void withdrawDetailPagesAndARowOpensItsProgress() {
        WithdrawDetailActivity detail = nextList(tap(income(), R.id.bWithdrawed), WithdrawDetailActivity.class);
        assertEquals("1100.00", text(detail, R.id.tvTotal));
        // The first page holds 10 of the 11 logs; tapping the footer loads the last one, after
        // which the footer says there is no more.
        awaitRows(detail, R.id.lvDetail, 10);
        ListView list = detail.findViewById(R.id.lvDetail);
        // Row 0 is the newest log, 11, so the rows run newest first and row 10 is log 1.
        assertEquals("2026-10-23 10:00", cell(list, 0, "date"));
        assertEquals("11", cell(list, 0, "logID"));
        tap(detail, R.id.tvFooter);
        awaitRows(detail, R.id.lvDetail, 11);
        assertEquals("没有更多信息", text(detail, R.id.tvFooter));
        tapRow(list, 10);
        assertEquals("1", opened(detail, WithdrawProgressActivity.class).getStringExtra("logID"));
    }

    @Test
    public void progressMarksEachStepAndLinksToIncome() {
        WithdrawDetailActivity detail = next(tap(income(), R.id.bWithdrawed), WithdrawDetailActivity.class);
        awaitRows(detail, R.id.lvDetail, 10);
        tapRow(detail.findViewById(R.id.lvDetail), 0);
        WithdrawProgressActivity progress = next(detail, WithdrawProgressActivity.class);
        awaitRows(progress, R.id.lvProgress, 3);
        ListView steps = progress.findViewById(R.id.lvProgress);
        // The mark cell holds a drawable id, compared as an int: row 0 expects yuan_3, row 1
        // yuan_2 and row 2 yuan_1.
        int[] marks = {R.drawable.yuan_3, R.drawable.yuan_2, R.drawable.yuan_1};
        for (int i = 0; i < marks.length; i++) {
            assertEquals(marks[i], cell(steps, i, "mark"));
        }
        assertEquals("审核中", cell(steps, 1, "content"));
        opened(tap(progress, R.id.tvTo), IncomeActivity.class);
    }

    @Test
    public void myCardsShowsMaskedCardsAndSwipeDeletes() {
        MyCardsActivity cards = next(tap(income(), R.id.bMyCard), MyCardsActivity.class);
        awaitRows(cards, R.id.lvCards, 1);
        ListView list = cards.findViewById(R.id.lvCards);
        // The mask keeps the first 6 and last 4 digits with 6 stars between: 6222021234567890123
        // gives 622202******0123, then four spaces and the bank.
        assertEquals("622202******0123    中国工商银行", cell(list, 0, "card"));
        // The full card number must not reach the app log.
        assertFalse(appLog().contains("6222021234567890123"));
        // The bank icon arrives later, so the test waits until the row's ImageView holds a
        // BitmapDrawable.
        await("the bank icon", () -> list.getChildAt(0) != null
                && ((ImageView) list.getChildAt(0).findViewById(R.id.imgBank)).getDrawable() instanceof BitmapDrawable);

        View row = list.getChildAt(0);
        // y is the row's vertical middle and the swipe starts 10 pixels in from the list's right
        // edge.
        int y = row.getTop() + row.getHeight() / 2, right = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 60, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 200, y);
        touch(list, MotionEvent.ACTION_UP, right - 200, y);
        // The finger moved 200 pixels left, yet the row ends scrolled by 100.
        assertEquals(100, row.getScrollX());
        // A tap 50 pixels from the right edge lands inside the 100 pixels the swipe opened, and it
        // removes the card from the list and the table.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 50, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 50, y);
        awaitRows(cards, R.id.lvCards, 0);
        assertEquals(0, cards());
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are both now, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Idling the main looper runs the work each event posted before the next event is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addCardBindsAndShowsOnMyCards() {
        MyCardsActivity cards = next(tap(income(), R.id.bMyCard), MyCardsActivity.class);
        awaitRows(cards, R.id.lvCards, 1);
        tap(cards, R.id.tvAdd);
        choose(cards, AddCardActivity.class, add -> {
            // An empty form is refused before any field is checked.
            tapToast(add, R.id.addCard, "请完善您的银行卡信息");
            tap(add, R.id.tvBank);
            ListView banks = awaitDialog().findViewById(R.id.lvAppoint);
            // The bank dialog is filled later, so the test waits for all 5 banks; row 1 is then
            // picked.
            await("banks", () -> banks.getCount() == 5);
            tapRow(banks, 1);
            assertEquals("中国建设银行", text(add, R.id.tvBank));
            type(add, R.id.etName, "王美佳");
            type(add, R.id.etAccount, "6217001234567890");
            type(add, R.id.tvPos, "上海");
            tapToast(add, R.id.addCard, "银行卡信息绑定成功");
        });
        // choose has handed the add screen's result back, and the list now holds the old card and
        // the new one at row 1.
        awaitRows(cards, R.id.lvCards, 2);
        assertEquals("621700******7890    中国建设银行", cell(cards.findViewById(R.id.lvCards), 1, "card"));
        assertEquals(2, cards());
    }

    @Test
    public void addCardResultsAndNotes() {
        // Started on its own, with no caller for a result, so only its checks and messages are
        // tested.
        AddCardActivity add = (AddCardActivity) start(new Intent(app(), AddCardActivity.class));
        tap(add, R.id.tvBank);
        tapRow(awaitDialog().findViewById(R.id.lvAppoint), 0);
        // Each case gives name, account, place and the expected toast: a blank name, an 8-digit
        // account, a blank place, and the number of the card already bound, which the server
        // refuses.
        String[][] cases = {
            {" ", "6217001234567890", "北京", "开户名错误"},
            {"王美佳", "62170012", "北京", "银行卡号错误"},
            {"王美佳", "6217001234567890", " ", "开户地错误"},
            {"王美佳", "6222021234567890123", "北京", "银行卡信息绑定失败"},
        };
        for (String[] c : cases) {
            type(add, R.id.etName, c[0]);
            type(add, R.id.etAccount, c[1]);
            type(add, R.id.tvPos, c[2]);
            tapToast(add, R.id.addCard, c[3]);
        }
        // No failed bind closes the screen.
        assertFalse(add.isFinishing());
        opened(tap(add, R.id.tvNotice), NoticeActivity.class);
    }

    @Test
    public void inviteShowsCodeCountsRewardsAndCopies() {
        InviteActivity invite = nextList(tap(next(tap(login(), R.id.rlCenter), CenterActivity.class), R.id.tvInvite),
                InviteActivity.class);
        awaitText(invite, R.id.tvInviteNum, "MJ0001");
        assertTrue(text(invite, R.id.tvTime).startsWith("已有2个用户使用了您的邀请码"));
        assertTrue(text(invite, R.id.tvTime).contains("您邀请的用户已成功邀请2个用户"));
        // The reward total is shown with one decimal, "3000.0", not the two decimals of the income
        // sums.
        assertEquals("累计获得推荐奖励：3000.0元", text(invite, R.id.tvTotal));
        awaitRows(invite, R.id.lvInvite, 10);
        ListView rewards = invite.findViewById(R.id.lvInvite);
        assertEquals("300", cell(rewards, 0, "price"));
        // The invited user's phone number is masked in the middle, as 138****0002.
        assertEquals("2026-10-14 您邀请的用户138****0002完成一单", cell(rewards, 0, "info"));
        tap(invite, R.id.tvFooter);
        awaitRows(invite, R.id.lvInvite, 11);
        assertEquals("没有更多信息", text(invite, R.id.tvFooter));
        tapToast(invite, R.id.bCopy, "邀请码已复制到剪贴板");
        // Copying puts the invite code itself on the clipboard.
        assertEquals("MJ0001", ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
