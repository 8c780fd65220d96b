/*
 * Covers the phone top-up reached from the Convenient tab. It checks the loaded prices, unpaid and
 * paid outcomes, refusals for a short number, low balance and wrong password, the pay pad's digit
 * handling, and a balance that failed to load. openTopUp logs in, opens the screen and waits for
 * the prices and the hidden balance. pay then fills the number, picks a tile, submits, types the
 * password on the pad and confirms. Backend.setTopUpPays makes the top-up succeed, and without it
 * the top-up fails. Balances are checked on the backend.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.TopUpTel;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Phone top-up from the Convenient tab, logged in as 13800000001 (balance 200, pay 123456). */
@RunWith(RobolectricTestRunner.class)
public class TopUpTelTest extends AppTest {

	/**
	 * Kept so that the paid test can return to the Me tab afterwards.
	 */
	private MainFrameActivity main;

	@Test
	public void unpaidTopUpFailsAndLeavesTheBalance() throws Exception {
		TopUpTel top = openTopUp();
		// The ratio is 1.2: the tiles show what 10 … 500 yuan cost.
		assertEquals("12.0", AppRun.text(top, R.id.tvTopup_tel11));
		// 500 yuan at the 1.2 ratio costs 600.0.
		assertEquals("600.0", AppRun.text(top, R.id.tvTopup_tel32));
		Dialog pad = pay(top, R.id.layoutTopup_tel11, "123456");
		assertFalse(pad.isShowing());
		AppRun.toast("充值失败！");
		// A failed top-up closes the pad and leaves the balance at 200.
		assertEquals(200, balance(), 0);
	}

	@Test
	public void paidTopUpChargesTheBalance() throws Exception {
		TopUpTel top = openTopUp();
		Backend.setTopUpPays(true);
		pay(top, R.id.layoutTopup_tel11, "123456");
		LoginTest.popMsg("充值成功，已扣除12.0V特");
		assertEquals(View.GONE, top.findViewById(R.id.layoutTopup_all).getVisibility());
		// 12.0 is deducted, so 200 - 12 = 188. The selection layout is hidden afterwards.
		assertEquals(188, balance(), 0);
		top.findViewById(R.id.ivTopup_back).performClick();
		main.findViewById(R.id.layoutMain_user).performClick();
		// The Me tab reloads and shows the reduced balance.
		AppRun.idleUntil("the Me tab's balance", () -> "188".equals(AppRun.text(main, R.id.tvUser_balance)));
	}

	@Test
	public void shortNumberLowBalanceAndWrongPasswordAreRefused() {
		TopUpTel top = openTopUp();
		((EditText) top.findViewById(R.id.etTopup_tel)).setText("1380000000");
		top.findViewById(R.id.layoutTopup_tel11).performClick();
		AppRun.pass(Duration.ofMillis(100));
		// A ten-digit number is refused as soon as a tile is tapped, before any submit.
		assertEquals("请输入正确的手机号码..", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, top.findViewById(R.id.layoutTopup_all).getVisibility());

		// 500 yuan cost 600, more than the balance: no password is asked for.
		((EditText) top.findViewById(R.id.etTopup_tel)).setText("13800000002");
		top.findViewById(R.id.layoutTopup_tel32).performClick();
		top.findViewById(R.id.tvTopup_submit).performClick();
		AppRun.pass(Duration.ofMillis(100));
		assertEquals("账户余额不足..", ShadowToast.getTextOfLatestToast());
		// The latest dialog has no password field, so the pad was never shown.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.etBuy_pwd));

		top.findViewById(R.id.layoutTopup_up).performClick();
		Dialog pad = pay(top, R.id.layoutTopup_tel11, "654321");
		assertTrue(pad.isShowing());
		// A wrong password keeps the pad open with an error line.
		assertEquals("* 支付密码不正确！", AppRun.text(pad.findViewById(R.id.buy_dialog), R.id.tvBuy_secpwd));

		// Seven digits at once fill the six places; delete then takes the sixth.
		pad.findViewById(R.id.tvBuy_cancle).performClick();
		top.findViewById(R.id.tvTopup_submit).performClick();
		pad = ShadowDialog.getLatestDialog();
		EditText digits = (EditText) pad.findViewById(R.id.etBuy_pwd);
		digits.append("1234567");
		// Only six places fill from seven digits, so the sixth mark is visible.
		assertEquals(View.VISIBLE, pad.findViewById(R.id.tvBuy_pwd6).getVisibility());
		digits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(View.INVISIBLE, pad.findViewById(R.id.tvBuy_pwd6).getVisibility());
		assertEquals(View.VISIBLE, pad.findViewById(R.id.tvBuy_pwd5).getVisibility());
	}

	@Test
	public void balanceThatDidNotLoadIsTold() {
		// The network is down before the screen loads, so its balance never arrives.
		TopUpTel top = openTopUp(true);
		((EditText) top.findViewById(R.id.etTopup_tel)).setText("13800000001");
		top.findViewById(R.id.layoutTopup_tel11).performClick();
		top.findViewById(R.id.tvTopup_submit).performClick();
		// Submitting without a loaded balance reports a network failure.
		AppRun.toast("网络连接失败，请稍后重试..");
	}

	/** Logs in, then opens 手机充值 on the Convenient tab and waits for its prices and balance. */
	private TopUpTel openTopUp() {
		final TopUpTel top = openTopUp(false);
		AppRun.idleUntil("the prices", () -> !AppRun.text(top, R.id.tvTopup_tel11).isEmpty());
		// The balance is kept for the check at submit, with nothing on screen.
		AppRun.idleUntil("the balance", () -> ReflectionHelpers.getField(top, "balance") != null);
		return top;
	}

	/** Logs in, then opens 手机充值 on the Convenient tab, with the network down if offline. */
	private TopUpTel openTopUp(boolean offline) {
		// The main screen comes from ConvenientTest's set-up and is kept in the field.
		main = ConvenientTest.convenientTab();
		AppRun.logIn(main);
		main.findViewById(R.id.layoutMain_convenient).performClick();
		// Set after the tab is shown but before the top-up opens, so only the top-up screen's
		// loads are affected.
		AppRun.offline(offline);
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.layoutConvenientF_main);
		((ViewGroup) grid.getChildAt(0)).getChildAt(2).performClick();
		return AppRun.open(main, TopUpTel.class);
	}

	/** Types 13800000001, picks the tile, submits, types pwd on the pad and taps 确定. */
	private static Dialog pay(TopUpTel top, int tile, String pwd) {
		((EditText) top.findViewById(R.id.etTopup_tel)).setText("13800000001");
		top.findViewById(tile).performClick();
		top.findViewById(R.id.tvTopup_submit).performClick();
		Dialog pad = ShadowDialog.getLatestDialog();
		EditText digits = (EditText) pad.findViewById(R.id.etBuy_pwd);
		// Digits are appended one at a time, as separate key presses would enter them.
		for (char c : pwd.toCharArray()) {
			digits.append(String.valueOf(c));
		}
		pad.findViewById(R.id.tvBuy_ok).performClick();
		return pad;
	}

	/** The user's balance as the backend holds it. */
	private static double balance() throws Exception {
		// Reads the balance for the currently logged-in user's id.
		return BaseDataService.userBalance(Data.getInstance().userId).getJSONObject("results").getDouble("balance");
	}
}
