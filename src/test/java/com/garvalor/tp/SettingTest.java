/*
 * Exercises the Settings screen reached from the Me tab after login. It covers the about page and
 * its links, feedback, changing the login password, logging out and back in, and resetting the
 * payment password by SMS code. Each step opens the next screen from the one before through
 * AppRun.open and asserts on that activity. The password test checks local validation first, then
 * the offline failure, then success. Login afterwards proves that only the new password works.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvalor.renrenqiang.AboutUs;
import com.garvalor.renrenqiang.Advice;
import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.Setpwd;
import com.garvalor.renrenqiang.SetpwdLogin;
import com.garvalor.renrenqiang.SetpwdPay;
import com.garvalor.renrenqiang.Setting;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {

	@Test
	public void aboutPageAndFeedback() {
		MainFrameActivity main = AppRun.launch();
		Setting setting = openSetting(main);
		setting.findViewById(R.id.layoutSet_aboutUs).performClick();
		AboutUs about = AppRun.open(setting, AboutUs.class);
		assertEquals(Define.BASEADDR + "RRQService/member/about",
				shadowOf((WebView) about.findViewById(R.id.wv_aboutUs)).getLastLoadedUrl());
		WebView page = (WebView) about.findViewById(R.id.wv_aboutUs);
		String link = Define.BASEADDR + "RRQService/member/agreement";
		// Calling the WebViewClient directly stands for tapping a link in the page. The assertion
		// shows the link is loaded in the same WebView.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
		about.findViewById(R.id.ivAboutUs_back).performClick();
		// The back arrow finishes the about screen.
		assertTrue(about.isFinishing());

		setting.findViewById(R.id.layoutSet_advice).performClick();
		Advice advice = AppRun.open(setting, Advice.class);
		LoginTest.type(advice, R.id.Advice_text, "希望多一些面馆");
		advice.findViewById(R.id.ivAdvice_submit).performClick();
		LoginTest.popMsg("建议与反馈已提交成功！");
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog's positive button closes the feedback screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginTest.finished(advice);
	}

	@Test
	public void changedLoginPasswordThenLogOutAndOnlyTheNewOneLogsIn() {
		MainFrameActivity main = AppRun.launch();
		Setting setting = openSetting(main);
		setting.findViewById(R.id.layoutSet_pwd).performClick();
		Setpwd setpwd = AppRun.open(setting, Setpwd.class);
		setpwd.findViewById(R.id.layoutSetpwd_login).performClick();
		SetpwdLogin change = AppRun.open(setpwd, SetpwdLogin.class);
		LoginTest.type(change, R.id.etSetPwdL_old, "123456");
		LoginTest.type(change, R.id.etSetPwdL_new, "pass78");
		LoginTest.type(change, R.id.etSetPwdL_second, "pass79");
		change.findViewById(R.id.tvSetPwdL_save).performClick();
		// Mismatched new passwords are refused with a toast before any request is made.
		AppRun.toast("输入的2次新密码不一致");
		LoginTest.type(change, R.id.etSetPwdL_second, "pass78");
		AppRun.offline(true);
		change.findViewById(R.id.tvSetPwdL_save).performClick();
		AppRun.toast("网络连接失败，请稍后重试..");
		// When offline, the save fails with the network toast and the screen stays open so the
		// user can retry.
		assertFalse(change.isFinishing());
		AppRun.offline(false);
		change.findViewById(R.id.tvSetPwdL_save).performClick();
		// Back online, the same inputs save and the screen finishes.
		LoginTest.finished(change);
		setpwd.findViewById(R.id.ivSetpwd_back).performClick();

		setting.findViewById(R.id.tvSet_logout).performClick();
		AppRun.returnTo(setting, main);
		// Logging out clears the login flag and switches the Me tab back to its login prompt.
		assertEquals(false, Data.getInstance().isLogin);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUser_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layoutUser_user).getVisibility());

		Login login = AppRun.open(main, Login.class);
		LoginTest.type(login, R.id.etLogin_name, "13800000001");
		LoginTest.type(login, R.id.etLogin_pwd, "123456");
		login.findViewById(R.id.tvLogin_sumbit).performClick();
		// The old password is now refused by the backend.
		LoginTest.popMsg("密码错误");
		// Only the new password logs in, after which the Me tab shows the user again.
		AppRun.logIn(login, main, "13800000001", "pass78");
		LoginTest.meShows(main, "小王");
	}

	@Test
	public void paymentPasswordIsResetBySmsCode() throws Exception {
		MainFrameActivity main = AppRun.launch();
		Setting setting = openSetting(main);
		setting.findViewById(R.id.layoutSet_pwd).performClick();
		Setpwd setpwd = AppRun.open(setting, Setpwd.class);
		setpwd.findViewById(R.id.layoutSetpwd_pay).performClick();
		final SetpwdPay pay = AppRun.open(setpwd, SetpwdPay.class);
		assertEquals("13800000001", ((TextView) pay.findViewById(R.id.tvSetPwdP_tel)).getText().toString());
		pay.findViewById(R.id.tvSetPwdP_codeSend1).performClick();
		// Sending the code swaps the send control for its second view, which is the signal that
		// the request went out.
		AppRun.idleUntil("the code sent", new Callable<Boolean>() {
			public Boolean call() {
				return pay.findViewById(R.id.tvSetPwdP_codeSend2).getVisibility() == View.VISIBLE;
			}
		});
		// Reads the code the backend recorded for this number.
		String code = Backend.sentCode("13800000001");
		// Appending a digit makes the code wrong, so the app must reject it.
		LoginTest.type(pay, R.id.tvSetPwdP_code, code + "9");
		LoginTest.type(pay, R.id.etSetPwdP_new, "222222");
		LoginTest.type(pay, R.id.etSetPwdP_second, "222222");
		pay.findViewById(R.id.tvSetPwdP_save).performClick();
		AppRun.toast("验证码不正确..");

		LoginTest.type(pay, R.id.tvSetPwdP_code, code);
		pay.findViewById(R.id.tvSetPwdP_save).performClick();
		LoginTest.popMsg("支付密码修改成功");
		LoginTest.finished(pay);
		assertEquals("222222", Data.getInstance().pwdPay);
		// The new payment password is held locally and on the backend. The login still works with
		// 123456 because only the payment password changed.
		assertEquals("222222", BaseDataService.userLogin("13800000001", "123456").getJSONObject("results").getString("paymentPwd"));
	}

	/** Logs in and opens the settings from the Me tab. */
	private static Setting openSetting(MainFrameActivity main) {
		AppRun.logIn(main);
		main.findViewById(R.id.layoutUser_set).performClick();
		return AppRun.open(main, Setting.class);
	}
}
