/*
 * Robolectric tests that drive the account screens through AppDriver's helpers: launching the app,
 * typing into fields, tapping views, and waiting for toasts, dialogs and opened screens. Alongside
 * what the screens show, they check the server replacement's tables and the shared preferences.
 * Each test starts from the launcher or from a direct intent and walks one user task. Validation
 * tests fill the fields one at a time, so each toast names the first check that still fails.
 */
package com.mirilia.meijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.mirilia.meijia.utils.AppManager;
import com.mirilia.meijia.utils.USER;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-7 and 21-26: start, login, registration, password reset, center, password change, feedback, account, screen stack. */
public class AccountJobsTest extends AppDriver {
    /**
     * A number with no row in the users table when a test starts, as setPasswordAndFillDataRules
     * checks. Registration and reset tests use it as the new account.
     */
    static final String NEW_PHONE = "13912345678";

    /**
     * Finds the stored user row by phone number. It returns null when nothing matches, which the
     * tests use to prove that no account was created.
     */
    private JSONObject user(String phone) {
        return server.table("users").stream().map(JSONObject.class::cast)
                .filter(u -> phone.equals(u.getString("phone"))).findFirst().orElse(null);
    }

    private RegisterActivity register() {
        // Goes from the launcher, through Start's llStart, to Login, then through Login's
        // tvRegister to Register. Each next waits for the opened intent and then starts that
        // screen.
        return next(tap(next(tap(launch(), R.id.llStart), LoginActivity.class), R.id.tvRegister), RegisterActivity.class);
    }

    /**
     * Asks for a code, then waits until the button shows the first countdown step, so the request
     * has been handled before the code the server replacement recorded for that phone is read.
     */
    private String sendCode(Activity screen, String phone) {
        type(screen, R.id.etTeleNum, phone);
        tap(screen, R.id.tvGetCode);
        awaitText(screen, R.id.tvGetCode, "59秒后重发");
        return server.lastCode(phone);
    }

    @Test
    public void startLogsInWithSavedPhoneAndPassword() {
        // With a phone and password already saved, Start goes straight to Main without showing
        // Login.
        prefs().edit().putString("teleNum", PHONE).putString("password", PASSWORD).commit();
        opened(launch(), MainActivity.class);
    }

    @Test
    public void loginSavesAccountAndOpensMainOrItsLinks() {
        LoginActivity login = next(tap(launch(), R.id.llStart), LoginActivity.class);
        opened(tap(login, R.id.tvRegister), RegisterActivity.class);
        opened(tap(login, R.id.tvForget), FindbackActivity.class);
        type(login, R.id.etTeleNum, PHONE);
        type(login, R.id.etPsd, PASSWORD);
        next(tap(login, R.id.bLogin), MainActivity.class);
        // The password must not appear in anything the app printed to System.out.
        assertFalse(appLog().contains(PASSWORD));
        assertEquals(PHONE, prefs().getString("teleNum", ""));
        assertEquals(PASSWORD, prefs().getString("password", ""));
        // tvClose finishes the Login screen itself.
        assertTrue(tap(login, R.id.tvClose).isFinishing());
    }

    @Test
    public void loginRules() {
        LoginActivity login = next(tap(launch(), R.id.llStart), LoginActivity.class);
        // A number starting with 2 fails the phone check before the password is looked at.
        type(login, R.id.etTeleNum, "23800000001");
        tapToast(login, R.id.bLogin, "请输入正确的手机号码");
        type(login, R.id.etTeleNum, PHONE);
        tapToast(login, R.id.bLogin, "请输入密码");
        type(login, R.id.etPsd, "wrong1");
        tapToast(login, R.id.bLogin, "登陆失败，账号或密码错误！");
        // A failed login must leave no password saved.
        assertEquals("", prefs().getString("password", ""));
    }

    @Test
    public void newUserRegistersFillsDataAndSeesAccountData() {
        RegisterActivity register = register();
        String code = sendCode(register, NEW_PHONE);
        assertFalse(register.findViewById(R.id.tvGetCode).isClickable());
        // The countdown already shows 59. Fifty-nine more one-second steps bring it to 0, and one
        // more second restores the label and makes the button clickable again.
        for (int second = 1; second < 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("0秒后重发", text(register, R.id.tvGetCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", text(register, R.id.tvGetCode));
        assertTrue(register.findViewById(R.id.tvGetCode).isClickable());

        type(register, R.id.etCode, code);
        // MJ0001 belongs to the user with id 1, as the stored invitedBy field shows below.
        type(register, R.id.etInviteCode, "MJ0001");
        SetPsdActivity setPsd = next(tap(register, R.id.btnCreate), SetPsdActivity.class);
        // Register passes the phone number and invite code on to SetPsd as extras.
        assertEquals(NEW_PHONE, setPsd.getIntent().getStringExtra("teleNum"));
        assertEquals("MJ0001", setPsd.getIntent().getStringExtra("inviteCode"));
        type(setPsd, R.id.etPsd, "abc123");
        type(setPsd, R.id.etConfirm, "abc123");
        tap(setPsd, R.id.btnCreate);
        // Confirms the dialog shown after the account is created. Only after this do the stored
        // account and the saved password exist.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", user(NEW_PHONE).getString("invitedBy"));
        assertEquals("abc123", prefs().getString("password", ""));

        // Confirming moves on to FillData and closes SetPsd.
        FillDataActivity fill = next(setPsd, FillDataActivity.class);
        assertTrue(setPsd.isFinishing());
        type(fill, R.id.etName, "赵雪");
        // The account screen later shows this number masked, keeping the first six digits and the
        // last four.
        type(fill, R.id.etID, "110101199001011237");
        LoginActivity login = next(tap(fill, R.id.tvConfirm), LoginActivity.class);
        assertEquals("资料提交成功", ShadowToast.getTextOfLatestToast());

        // Nothing is typed before this tap, so the Login screen opened by FillData must already
        // hold the new account's phone and password.
        tap(login, R.id.bLogin);
        CenterActivity center = next(tap(next(login, MainActivity.class), R.id.rlCenter), CenterActivity.class);
        AccountActivity account = next(tap(center, R.id.tvAccount), AccountActivity.class);
        awaitText(account, R.id.tvName, "用户姓名：赵雪");
        assertEquals("身份证号：110101******1237", text(account, R.id.tvID));
        assertEquals("手机号码：" + NEW_PHONE, text(account, R.id.tvTeleNum));
        assertEquals("账号类型：普通用户", text(account, R.id.tvType));
    }

    @Test
    public void registerRulesAndServerResults() {
        RegisterActivity register = register();
        // A seven-digit number fails the 11-digit check when a code is requested.
        type(register, R.id.etTeleNum, "1391234");
        tapToast(register, R.id.tvGetCode, "请输入正确的11位手机号码");
        type(register, R.id.etTeleNum, "");
        tapToast(register, R.id.btnCreate, "请输入您的手机号码");
        type(register, R.id.etTeleNum, PHONE);
        tapToast(register, R.id.btnCreate, "请输入验证码");
        type(register, R.id.etCode, "000000");
        tapToast(register, R.id.btnCreate, "请输入邀请码");
        type(register, R.id.etInviteCode, "MJ0001");
        // With every field filled, PHONE, which already has an account, gets the account-exists
        // reply.
        tapToast(register, R.id.btnCreate, "账号已存在！请使用其他手机号码进行注册！");
        String code = sendCode(register, NEW_PHONE);
        type(register, R.id.etInviteCode, "NOBODY");
        tapToast(register, R.id.btnCreate, "邀请码错误！");
        type(register, R.id.etInviteCode, "MJ0002");
        // Chooses a code that cannot be the real one, even if the server happened to send 000000.
        type(register, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        tapToast(register, R.id.btnCreate, "验证码错误！");
        // None of the refused attempts opened another screen.
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void setPasswordAndFillDataRules() {
        // Starts SetPsd directly, with the extras that Register would pass.
        Intent intent = new Intent(app(), SetPsdActivity.class)
                .putExtra("teleNum", NEW_PHONE).putExtra("inviteCode", "MJ0001");
        SetPsdActivity setPsd = (SetPsdActivity) start(intent);
        tapToast(setPsd, R.id.btnCreate, "请设置您的登录密码");
        type(setPsd, R.id.etPsd, "abc12");
        tapToast(setPsd, R.id.btnCreate, "密码设置不得少于6位");
        type(setPsd, R.id.etPsd, "abc123");
        tapToast(setPsd, R.id.btnCreate, "两次密码输入不一致");
        // Backing out and confirming returns to Login, and no account is created.
        setPsd.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        opened(setPsd, LoginActivity.class);
        assertEquals(null, user(NEW_PHONE));

        // FillData needs a user id, and none is set because no login happens in this test.
        USER.getUser().setUserID("5");
        FillDataActivity fill = (FillDataActivity) start(new Intent(app(), FillDataActivity.class));
        tapToast(fill, R.id.tvConfirm, "请输入您的姓名");
        type(fill, R.id.etName, "刘洋");
        type(fill, R.id.etID, "1101021993");
        tapToast(fill, R.id.tvConfirm, "请输入正确的身份证号码");
        // Eighteen digits, but the screen reports the ID details as wrong.
        type(fill, R.id.etID, "110102199301010057");
        tapToast(fill, R.id.tvConfirm, "身份证信息错误");
        fill.onBackPressed();
        // Back shows a dialog and leaves the screen open until the dialog is answered.
        awaitDialog();
        assertFalse(fill.isFinishing());
    }

    @Test
    public void findbackResetsPassword() {
        FindbackActivity findback = next(tap(next(tap(launch(), R.id.llStart), LoginActivity.class), R.id.tvForget),
                FindbackActivity.class);
        // A password is saved first, so the test can see the reset clear it.
        prefs().edit().putString("password", PASSWORD).commit();
        // Starting from an empty form, the checks run in this order: phone, code, new password,
        // length, confirmation, registration, then the code's value.
        tapToast(findback, R.id.tvConfirm, "请输入正确的11位手机号码");
        type(findback, R.id.etTeleNum, NEW_PHONE);
        tapToast(findback, R.id.tvConfirm, "请获取并输入验证码");
        type(findback, R.id.etCode, "123456");
        tapToast(findback, R.id.tvConfirm, "请输入您的新密码");
        type(findback, R.id.etPsd, "new12");
        tapToast(findback, R.id.tvConfirm, "密码设置不得少于6位");
        type(findback, R.id.etPsd, "new123");
        tapToast(findback, R.id.tvConfirm, "两次密码输入不一致");
        type(findback, R.id.etConfirm, "new123");
        tapToast(findback, R.id.tvConfirm, "该手机号码未注册");
        String code = sendCode(findback, PHONE);
        type(findback, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        tapToast(findback, R.id.tvConfirm, "验证码错误");
        type(findback, R.id.etCode, code);
        tapToast(findback, R.id.tvConfirm, "密码修改成功，您可以使用新密码登陆了");
        assertEquals("new123", user(PHONE).getString("pwd"));
        // The saved password is emptied, not removed; getString would return the null default if
        // the key were gone.
        assertEquals("", prefs().getString("password", null));
        assertTrue(findback.isFinishing());
    }

    @Test
    public void centerTogglesAboutRowsAndLogOut() {
        CenterActivity center = next(tap(login(), R.id.rlCenter), CenterActivity.class);
        CheckBox notify = center.findViewById(R.id.cbNotify);
        notify.performClick();
        // The notify checkbox only shows a not-yet-available dialog. Answering with the negative
        // button leaves the box unchecked and stores false.
        assertEquals("功能待开发中", shadowOf((AlertDialog) awaitDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(notify.isChecked());
        // A default of true makes this fail unless false was actually stored.
        assertFalse(prefs().getBoolean("notify", true));
        tap(center, R.id.tvAbout);
        assertEquals("功能待开发中", shadowOf((AlertDialog) awaitDialog()).getMessage().toString());
        opened(tap(center, R.id.tvInvite), InviteActivity.class);
        opened(tap(center, R.id.tvModify), ModifyActivity.class);
        opened(tap(center, R.id.tvAdvise), AdviseActivity.class);
        opened(tap(center, R.id.tvAccount), AccountActivity.class);
        // llcall opens the about page in a browser through an ACTION_VIEW intent.
        Intent info = shadowOf(tap(center, R.id.llcall)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertEquals("http://www.clinic-info.example/about.html", info.getDataString());
        // The log-out row must be laid out with a height, not just be present.
        assertTrue(center.findViewById(R.id.tvLogOut).getHeight() > 0);
        opened(tap(center, R.id.tvLogOut), LoginActivity.class);
        // Logging out removes the password key but keeps the phone number for the next login.
        assertFalse(prefs().contains("password"));
        assertEquals(PHONE, prefs().getString("teleNum", ""));
    }

    @Test
    public void changePasswordReturnsToTheOpenLogin() {
        MainActivity main = login();
        CenterActivity center = next(tap(main, R.id.rlCenter), CenterActivity.class);
        ModifyActivity modify = next(tap(center, R.id.tvModify), ModifyActivity.class);
        tapToast(modify, R.id.bConfirm, "请输入旧密码");
        type(modify, R.id.etPassword, "badold");
        tapToast(modify, R.id.bConfirm, "新密码不能为空");
        type(modify, R.id.etNewPsd, "new12");
        tapToast(modify, R.id.bConfirm, "密码设置不得小于6位");
        type(modify, R.id.etNewPsd, "new123");
        tapToast(modify, R.id.bConfirm, "两次输入密码不一致");
        type(modify, R.id.etConfirm, "new123");
        // A wrong old password is reported only once the new-password checks have passed.
        tapToast(modify, R.id.bConfirm, "密码错误");
        type(modify, R.id.etPassword, PASSWORD);
        tapToast(modify, R.id.bConfirm, "密码修改成功,请使用新密码重新登录");
        assertEquals("new123", user(PHONE).getString("pwd"));
        assertEquals("", prefs().getString("password", null));
        // the open Login comes back: the screens above it close
        assertTrue(modify.isFinishing() && center.isFinishing() && main.isFinishing());
        // The top of AppManager's stack is the first Login screen, the one opened inside login().
        assertTrue(AppManager.getStack().peek() instanceof LoginActivity);
    }

    @Test
    public void feedbackIsStored() {
        AdviseActivity advise = next(tap(next(tap(login(), R.id.rlCenter), CenterActivity.class), R.id.tvAdvise),
                AdviseActivity.class);
        tapToast(advise, R.id.confirm, "建议不能为空");
        type(advise, R.id.etAdvise, "希望增加更多城市");
        tapToast(advise, R.id.confirm, "您的建议提交成功");
        // The advice text is stored under the key context in the opinions table.
        assertEquals("希望增加更多城市", server.table("opinions").getJSONObject(0).getString("context"));
        assertTrue(advise.isFinishing());
    }

    @Test
    public void screenNeedingLoginOpensLoginWithoutOne() {
        // startServer cleared the user id, so the orders screen sends the user to Login.
        opened(start(new Intent(app(), OrderActivity.class)), LoginActivity.class);
    }
}
