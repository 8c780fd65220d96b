/*
 * Walks the Login, Registered, Find and Agreement screens reached from the Me tab, against the
 * test backend. The static helpers are package-visible so that other tests can reuse them.
 * openLogin reaches Login; sendCode asks for an SMS code and reads it back from Backend.sentCode;
 * meShows waits for the Me tab's user panel; popMsg and shown search every dialog shown so far.
 * Remember-me is checked across a second AppRun.launch, and a changed password is checked by
 * logging in with it.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalor.renrenqiang.Agreement;
import com.garvalor.renrenqiang.Find;
import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.Registered;
import com.valnenix.config.Define;
import com.valnenix.data.Data;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Login (remember me), register, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void rememberedLoginLogsInByItselfOnNextLaunch() {
		MainFrameActivity main = AppRun.launch();
		Login login = openLogin(main);
		type(login, R.id.etLogin_name, "13800000001");
		type(login, R.id.etLogin_pwd, "123456");
		// Remember is ticked before submitting, so the next launch can log in with no input.
		login.findViewById(R.id.layoutLogin_remember).performClick();
		login.findViewById(R.id.tvLogin_sumbit).performClick();
		AppRun.returnTo(login, main);
		meShows(main, "小王");

		// The second launch finds the stored name and password and logs in by itself.
		main = AppRun.launch();
		assertTrue(Data.getInstance().isLogin);
		main.findViewById(R.id.layoutMain_user).performClick();
		meShows(main, "小王");
	}

	@Test
	public void emptyFieldsSendNothingAndWrongPasswordShowsTheBackendsMessage() {
		Login login = openLogin(AppRun.launch());
		type(login, R.id.etLogin_pwd, "123456");
		// First the name is empty, then the password. After settle, neither backend message has
		// appeared, so neither submit reached the backend.
		login.findViewById(R.id.tvLogin_sumbit).performClick();
		type(login, R.id.etLogin_name, "13800000001");
		type(login, R.id.etLogin_pwd, "");
		login.findViewById(R.id.tvLogin_sumbit).performClick();
		settle();
		assertFalse(shown("用户不存在"));
		assertFalse(shown("密码错误"));

		type(login, R.id.etLogin_pwd, "000000");
		login.findViewById(R.id.tvLogin_sumbit).performClick();
		popMsg("密码错误");
		// A wrong password leaves Login open and the user logged out.
		assertFalse(login.isFinishing());
		assertFalse(Data.getInstance().isLogin);
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		MainFrameActivity main = AppRun.launch();
		Login login = openLogin(main);
		login.findViewById(R.id.tvLogin_register).performClick();
		Registered reg = AppRun.open(login, Registered.class);
		reg.findViewById(R.id.tvRegistered_agrement).performClick();
		Agreement agreement = AppRun.open(reg, Agreement.class);
		// The agreement page is loaded from Define.BASEADDR plus the member agreement path.
		assertEquals(Define.BASEADDR + "RRQService/member/agreement",
				shadowOf((WebView) agreement.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
		agreement.findViewById(R.id.ivAgreement_back).performClick();
		assertTrue(agreement.isFinishing());

		String code = sendCode(reg, R.id.etRegister_tel, "13700000003", R.id.tvRegister_codeSend1, R.id.tvRegister_codeSend2);
		type(reg, R.id.etRegister_code, code);
		type(reg, R.id.etRegister_name, "小张");
		type(reg, R.id.etRegister_pwd1, "abc123");
		type(reg, R.id.etRegister_pwd2, "abc123");
		type(reg, R.id.etRegister_pwdPay, "112233");
		reg.findViewById(R.id.ivRegistered_agrement).performClick();
		reg.findViewById(R.id.tvRegister_submit).performClick();
		// A successful registration finishes Registered, and the user then logs in on the Login
		// screen still open beneath it.
		finished(reg);

		AppRun.logIn(login, main, "13700000003", "abc123");
		meShows(main, "小张");
		// The pay password typed at registration comes back in Data after login.
		assertEquals("112233", Data.getInstance().pwdPay);
	}

	@Test
	public void registerRefusesAWrongCodeDifferentPasswordsAndAUsedPhone() {
		Login login = openLogin(AppRun.launch());
		login.findViewById(R.id.tvLogin_register).performClick();
		Registered reg = AppRun.open(login, Registered.class);
		String code = sendCode(reg, R.id.etRegister_tel, "13800000001", R.id.tvRegister_codeSend1, R.id.tvRegister_codeSend2);
		// Appending "9" spoils the code. Each later submit fixes one field, which reveals the next
		// refusal: code, then password match, then the phone already registered.
		type(reg, R.id.etRegister_code, code + "9");
		type(reg, R.id.etRegister_name, "小张");
		type(reg, R.id.etRegister_pwd1, "abc123");
		type(reg, R.id.etRegister_pwd2, "abc124");
		type(reg, R.id.etRegister_pwdPay, "112233");
		reg.findViewById(R.id.ivRegistered_agrement).performClick();
		reg.findViewById(R.id.tvRegister_submit).performClick();
		AppRun.toast("输入的手机号与验证码不匹配..");

		type(reg, R.id.etRegister_code, code);
		reg.findViewById(R.id.tvRegister_submit).performClick();
		AppRun.toast("两次密码不一致..");

		type(reg, R.id.etRegister_pwd2, "abc123");
		reg.findViewById(R.id.tvRegister_submit).performClick();
		AppRun.toast("该手机号已注册");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordRefusesAWrongCodeAndDifferentPasswordsThenTheNewOneLogsIn() {
		MainFrameActivity main = AppRun.launch();
		Login login = openLogin(main);
		login.findViewById(R.id.tvLogin_find).performClick();
		Find find = AppRun.open(login, Find.class);
		String code = sendCode(find, R.id.etFind_tel, "13800000001", R.id.tvFind_codeSend1, R.id.tvFind_codeSend2);
		// The same order as registration: wrong code, then different passwords, then a submit that
		// finishes Find.
		type(find, R.id.etFind_code, code + "9");
		type(find, R.id.etFind_pwd1, "new123");
		type(find, R.id.etFind_pwd2, "new124");
		find.findViewById(R.id.tvFind_submit).performClick();
		AppRun.toast("输入的手机号与验证码不匹配..");
		assertFalse(find.isFinishing());
		type(find, R.id.etFind_code, code);
		find.findViewById(R.id.tvFind_submit).performClick();
		AppRun.toast("两次密码不一致..");
		type(find, R.id.etFind_pwd2, "new123");
		find.findViewById(R.id.tvFind_submit).performClick();
		finished(find);

		AppRun.logIn(login, main, "13800000001", "new123");
		meShows(main, "小王");
	}

	/** The Me tab's login prompt, and the Login screen it opens. */
	static Login openLogin(MainFrameActivity main) {
		main.findViewById(R.id.layoutMain_user).performClick();
		main.findViewById(R.id.tvUser_login).performClick();
		return AppRun.open(main, Login.class);
	}

	/** Types the phone, asks for the code, waits for the countdown and returns the code texted. */
	static String sendCode(Activity screen, int phoneId, String phone, int sendId, final int countdownId) {
		type(screen, phoneId, phone);
		// Visibility of the countdown view marks the request as sent; the success message is
		// waited for next, and only then is the code read from the backend.
		screen.findViewById(sendId).performClick();
		final View countdown = screen.findViewById(countdownId);
		AppRun.idleUntil("the code sent", new Callable<Boolean>() {
			public Boolean call() {
				return countdown.getVisibility() == View.VISIBLE;
			}
		});
		popMsg("验证码发送成功！");
		return Backend.sentCode(phone);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits until the Me tab shows the user's panel with this name. */
	static void meShows(MainFrameActivity main, final String name) {
		final TextView tvName = (TextView) main.findViewById(R.id.tvUser_name);
		AppRun.idleUntil("the Me tab to show " + name, new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(tvName.getText().toString());
			}
		});
		// Both panels are checked, so the login prompt must be hidden while the user panel shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUser_user).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layoutUser_login).getVisibility());
	}

	static void finished(final Activity screen) {
		AppRun.idleUntil(screen.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Waits for a message dialog with this text. */
	static void popMsg(final String msg) {
		AppRun.idleUntil("the message " + msg, new Callable<Boolean>() {
			public Boolean call() {
				return shown(msg);
			}
		});
	}

	/** Whether a message dialog with this text has been shown. */
	static boolean shown(String msg) {
		// Every dialog shown so far is searched, not only the latest, so a message already covered
		// by a later dialog still counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null message into "null", so dialogs without a message never
			// match and never throw.
			if (dialog instanceof AlertDialog && msg.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	/** Lets the app run for half a second of real time. */
	static void settle() {
		// Real time is measured, and the app advances in 10 ms steps until half a second has
		// passed.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			AppRun.pass(Duration.ofMillis(10));
		}
	}
}
