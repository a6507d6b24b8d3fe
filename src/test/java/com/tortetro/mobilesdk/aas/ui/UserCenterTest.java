/*
 * Walks the user centre behind the float view's account button through each of its rows: balance
 * and recharge, logout, password change, phone and email binding, the real-name check and exchange
 * codes. Each test makes a Player, opens the screen with player.userCentre(), clicks rows by
 * resource name through Player's helpers, and waits with until or untilToast for replies. Outcomes
 * are read from the Player's session, from AccountRoutes and SecurityRoutes, and from the intents
 * and dialogs Robolectric records. Verification codes are read back from whichever routes class
 * recorded them for the target phone or address.
 */
package com.tortetro.mobilesdk.aas.ui;

import static com.snail.billing.BillingTests.until;
import static com.tortetro.mobilesdk.aas.ui.Player.click;
import static com.tortetro.mobilesdk.aas.ui.Player.shown;
import static com.tortetro.mobilesdk.aas.ui.Player.text;
import static com.tortetro.mobilesdk.aas.ui.Player.type;
import static com.tortetro.mobilesdk.aas.ui.Player.untilToast;
import static com.tortetro.mobilesdk.aas.ui.Player.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.snail.pay.fragment.game.GamePayment;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.Md5Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.AccountRoutes;
import standin.SecurityRoutes;

/** The user centre behind the float view's account button, and each of its rows to its end. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@After
	public void dropCrashReporter() {
		// Cleared after each test, so a handler installed during one run does not catch exceptions
		// in the next.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void itShowsTheBalanceOpensTheRechargeAndLogsOutOrLogsInAgain() throws Exception {
		Player player = new Player();
		// AccountRoutes is given a balance of 120 for this account, and the screen shows that
		// first figure.
		AccountRoutes.setBalance(player.session.getAid(), 120, 12);
		SnailMainActivity userCentre = player.userCentre();
		assertEquals(player.session.getLoginAccount(), text(userCentre, "account_textview"));
		assertEquals("120", text(userCentre, "snail_account_money"));
		// The row's label depends on whether a logout listener is set: here it reads 注销, and after
		// the listener is cleared below it reads 切换账号.
		assertEquals("注销", text(userCentre, "snail_user_center_logout"));
		click(userCentre, "snail_user_center_pay");
		// the recharge screen opens once the channels have come
		SnailMainActivity hub = userCentre;
		until(() -> shadowOf(hub).peekNextStartedActivity() != null);
		// The recharge screen is GamePayment, started from the user centre.
		assertEquals(GamePayment.class.getName(), shadowOf(userCentre).getNextStartedActivity().getComponent().getClassName());

		// a game without a logout listener: the player logs out and the login opens again
		SnailCommplatform.getInstance().snailSetLogoutListener(null);
		userCentre = player.userCentre();
		assertEquals("切换账号", text(userCentre, "snail_user_center_logout"));
		click(userCentre, "snail_user_center_logout");
		// Confirming the dialog logs out: the session id becomes empty, the user centre finishes,
		// and the game activity starts the launch fragment.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(userCentre.isFinishing() && player.session.getSessionId().isEmpty());
		assertEquals(SnailLaunchFragment.class.getName(),
				shadowOf(player.game.activity).getNextStartedActivity().getStringExtra("FRA_CLASS"));
	}

	@Test
	public void changePasswordByAPhoneCodeThenByTheOldOneWithItsChecks() throws Exception {
		Player player = new Player();
		SnailMainActivity screen = player.userCentre();
		String account = player.session.getLoginAccount();
		click(screen, "snail_user_center_change_pwd");
		click(screen, "snail_resetpwd_getcode");
		// The get-code button hides while the countdown runs. After one second of looper time the
		// label reads 129, so the countdown starts at 130.
		assertFalse(shown(screen, "snail_resetpwd_getcode"));
		until(() -> AccountRoutes.lastCode(account) != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("129秒后再获取", text(screen, "snail_resetpwd_getcode_timer"));
		type(screen, "snail_resetpwd_checkcode", AccountRoutes.lastCode(account));
		type(screen, "snail_resetpwd_pwd", "abc12345");
		type(screen, "snail_resetpwd_pwdagain", "abc12345");
		click(screen, "snail_resetpwd_ok");
		untilToast("密码重置成功");
		// back on the user centre, which shows its rows without a new balance query
		until(() -> shown(screen, "usercenter_scrollview"));
		// The session keeps the password as the upper-case MD5 of the new one.
		assertEquals(Md5Utils.encrypt("abc12345").toUpperCase(), player.session.getPassword());

		click(screen, "snail_user_center_change_pwd");
		// Each row holds the new password, its repeat, and the string resource name of the
		// expected toast. A 7-character password fails the format check, unequal repeats are
		// refused, and a new password equal to the old one is refused.
		String[][] checks = { { "abc1234", "abc1234", "snail_pass_format" },
				{ "xyz98765", "xyz98764", "snail_input_repassword_different" },
				{ "abc12345", "abc12345", "snail_input_repassword_same" } };
		type(screen, "snail_user_center_pwd_input_old", "abc12345");
		for (String[] check : checks) {
			type(screen, "snail_user_center_pwd_input_new", check[0]);
			type(screen, "snail_user_center_pwd_input_new_again", check[1]);
			click(screen, "snail_submit");
			// getIdentifier looks the string up by name in the screen's package, so the expected
			// toast follows the resources.
			untilToast(screen.getString(screen.getResources().getIdentifier(check[2], "string", screen.getPackageName())));
		}
		type(screen, "snail_user_center_pwd_input_new", "xyz98765");
		type(screen, "snail_user_center_pwd_input_new_again", "xyz98765");
		click(screen, "snail_submit");
		// the server took the old password that the reset set
		until(() -> shown(screen, "usercenter_scrollview"));
		assertEquals(Md5Utils.encrypt("xyz98765").toUpperCase(), player.session.getPassword());

		// the system rebuilds the screen with its saved state (a restored process): the pages with it
		click(screen, "snail_user_center_change_pwd");
		// No assertion follows: the test passes as long as rebuilding with the change-password
		// page open, and idling the looper, throw nothing.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindAnAliasThenBindAPhoneAndChangeIt() throws Exception {
		Player player = new Player();
		SnailMainActivity screen = player.userCentre();
		click(screen, "snail_user_center_bind_mobile");
		// The form is prefilled with the session's account.
		assertEquals(player.session.getAccount(), text(screen, "account_input"));
		type(screen, "snail_user_center_tobind_account", "13912345678");
		type(screen, "password_input", "abc12345");
		click(screen, "snail_user_center_tobind_account_getcode");
		untilToast("验证码已发送");
		assertFalse(shown(screen, "snail_user_center_tobind_account_getcode"));
		// SecurityRoutes records the last code sent to each target, so the test types it back.
		type(screen, "snail_user_center_tobind_account_code", SecurityRoutes.lastCode("13912345678"));
		click(screen, "snail_user_center_unbind_tobind_submit");
		until(() -> shown(screen, "usercenter_scrollview"));
		assertEquals("13912345678", player.session.getAlias());

		// with an alias and no bound phone: the bind form
		AccountRoutes.unbindMobile(player.session.getAid());
		click(screen, "snail_user_center_bind_mobile");
		until(() -> shown(screen, "snail_user_center_tobind_lloyout"));
		EditText phone = (EditText) view(screen, "snail_user_center_tobind_account");
		// The phone field accepts numbers only.
		assertEquals(InputType.TYPE_CLASS_NUMBER, phone.getInputType());
		phone.setText("13912345679");
		click(screen, "snail_user_center_tobind_account_getcode");
		// This code is read from AccountRoutes, not SecurityRoutes.
		until(() -> AccountRoutes.lastCode("13912345679") != null);
		type(screen, "snail_user_center_tobind_account_code", AccountRoutes.lastCode("13912345679"));
		click(screen, "snail_user_center_unbind_tobind_submit");
		until(() -> shown(screen, "snail_user_center_binded_show_tips"));
		assertEquals("绑定的手机号 : 13912345679", text(screen, "snail_user_center_binded_show_tips"));
		// A successful bind sets RESULT_OK as the screen's result.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// change: a code to the bound phone, then one to the new phone
		click(screen, "snail_user_center_changebind_submit");
		// The phone field stays disabled while the old phone is verified. It is enabled again once
		// that code is accepted, ready for the new number.
		assertFalse(phone.isEnabled());
		sendAndSubmit(screen, "13912345679");
		until(() -> phone.isEnabled());
		phone.setText("13912345670");
		sendAndSubmit(screen, "13912345670");
		untilToast("手机绑定成功");
		until(() -> shown(screen, "usercenter_scrollview"));
		// one bound phone: the account server shows the new one too
		click(screen, "snail_user_center_bind_mobile");
		// until rather than a plain assert, because the text comes from a fresh server query after
		// the row is reopened.
		until(() -> "绑定的手机号 : 13912345670".equals(text(screen, "snail_user_center_binded_show_tips")));
	}

	@Test
	public void bindAnEmailThenChangeIt() throws Exception {
		Player player = new Player();
		SnailMainActivity screen = player.userCentre();
		click(screen, "snail_user_center_bind_email");
		until(() -> shown(screen, "snail_user_center_tobind_lloyout"));
		type(screen, "snail_user_center_tobind_account", "player@mail.example");
		sendAndSubmit(screen, "player@mail.example");
		untilToast("邮箱绑定成功");
		until(() -> shown(screen, "usercenter_scrollview"));

		click(screen, "snail_user_center_bind_email");
		until(() -> shown(screen, "snail_user_center_binded_show_tips"));
		assertEquals("绑定的邮箱 : player@mail.example", text(screen, "snail_user_center_binded_show_tips"));
		click(screen, "snail_user_center_changebind_submit");
		sendAndSubmit(screen, "player@mail.example");
		// Once the old address's code is accepted, the input is cleared for the new address.
		until(() -> text(screen, "snail_user_center_tobind_account").isEmpty());
		type(screen, "snail_user_center_tobind_account", "player2@mail.example");
		sendAndSubmit(screen, "player2@mail.example");
		untilToast("修改成功");
		until(() -> shown(screen, "usercenter_scrollview"));
	}

	/** get-code, then the code that reached the phone or mailbox, submitted */
	private static void sendAndSubmit(Activity screen, String target) throws Exception {
		click(screen, "snail_user_center_tobind_account_getcode");
		// The code is read only after the sent toast, so the request has been handled before
		// SecurityRoutes is asked.
		untilToast("验证码已发送");
		type(screen, "snail_user_center_tobind_account_code", SecurityRoutes.lastCode(target));
		click(screen, "snail_user_center_unbind_tobind_submit");
	}

	@Test
	public void theRealNameCheckFromTheFormToPassed() throws Exception {
		Player player = new Player();
		SnailMainActivity screen = player.userCentre();
		click(screen, "snail_user_center_addicted");
		until(() -> shown(screen, "addicted_layout"));
		click(screen, "snail_addicted_auth");
		// An empty name is refused first. A 10-digit identity number is refused next, and an
		// 18-character one ending in X passes the form check.
		untilToast("请输入真实姓名");
		type(screen, "snail_addicted_input_realname", "张三");
		type(screen, "snail_addicted_input_identity", "1101051949");
		click(screen, "snail_addicted_auth");
		untilToast("身份证号码不正确");
		type(screen, "snail_addicted_input_identity", "11010519491231002X");
		click(screen, "snail_addicted_auth");
		until(() -> shown(screen, "addicted_ok_layout"));
		assertEquals(screen.getString(com.example.securitygame.R.string.snail_notice_addicted_checking), text(screen, "txt_empty"));

		// The check is passed on the server side; reopening the row then shows the passed status
		// text.
		SecurityRoutes.passRealNameCheck(player.session.getAccount());
		click(screen, "back_btn");
		click(screen, "snail_user_center_addicted");
		until(() -> shown(screen, "addicted_ok_layout"));
		assertEquals(screen.getString(com.example.securitygame.R.string.snail_notice_addicted_ok), text(screen, "txt_empty"));
	}

	@Test
	public void redeemAnExchangeCodeWithTheConfigsParameter() throws Exception {
		SnailMainActivity screen = new Player().userCentre();
		click(screen, "snail_user_center_exchange");
		click(screen, "snail_userc_exchange_submit");
		untilToast("兑换码不能为空！");
		// nanoTime gives a fresh card number on each run, so the first redeem is not refused as
		// already used.
		type(screen, "snail_userc_exchange_editTxt", "CARD-" + System.nanoTime());
		type(screen, "snail_userc_exchangepwd_editTxt", "pw");
		click(screen, "snail_userc_exchange_submit");
		untilToast("兑换成功");
		// Submitting the same card again is refused as used.
		click(screen, "snail_userc_exchange_submit");
		untilToast("该卡已被使用");
		// With GameConfig's exchangeParam cleared, the same submit is refused with the parameter
		// error.
		GameConfig.getInstance().exchangeParam = null;
		click(screen, "snail_userc_exchange_submit");
		untilToast("兑换参数存在异常");
	}
}
