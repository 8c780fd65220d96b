/*
 * Covers the splash screen LaunchActivity: its advert picture, its countdown, the hand-over to
 * MainFrameActivity, and automatic login from the name and password stored in SharedPreferences
 * under userName and userPass. Each test seeds preferences or backend state, runs the splash
 * through AppRun, and then reads the login fields of the Data singleton.
 */
package com.garvalor.tp;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garvalor.renrenqiang.R;
import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

	@Test
	public void splashShowsTheAdCountsDownAndOpensMainNotLoggedIn() {
		LaunchActivity splash = AppRun.splash();
		// the backend's splash.png (180 x 320), not the stub picture
		ImageView ad = (ImageView) splash.findViewById(R.id.ivImg);
		assertEquals(180, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		TextView count = (TextView) splash.findViewById(R.id.tvNum);
		// Half a second in, the counter reads 3; one second later it reads 2.
		AppRun.pass(Duration.ofMillis(500));
		assertEquals("3", count.getText().toString());
		AppRun.pass(Duration.ofSeconds(1));
		assertEquals("2", count.getText().toString());
		AppRun.main(splash);
		assertFalse(Data.getInstance().isLogin);
		// The province list loaded during launch holds 2 entries.
		assertEquals(2, Data.getInstance().listProvince.size());
	}

	@Test
	public void rememberedUserIsLoggedIn() {
		remember("13800000001", "123456");
		AppRun.launch();
		assertTrue(Data.getInstance().isLogin);
		assertEquals("13800000001", Data.getInstance().mobile);
	}

	@Test
	public void wrongRememberedPasswordOpensMainNotLoggedIn() {
		remember("13800000001", "654321");
		AppRun.launch();
		assertFalse(Data.getInstance().isLogin);
	}

	@Test
	public void noAdvertStillCountsDownToMain() throws Exception {
		// Two launches: one offline, and one where the advert names gone.png. AppRun.fresh resets
		// state before each, and main must open either way.
		AppRun.fresh();
		AppRun.offline(true);
		AppRun.main(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		AppRun.fresh();
		AppRun.backendData().put("advert", "gone.png");
		AppRun.main(Robolectric.buildActivity(LaunchActivity.class).setup().get());
	}

	@Test
	public void rememberedUserWithTheNetworkDownOpensMainNotLoggedIn() {
		remember("13800000001", "123456");
		LaunchActivity splash = AppRun.splash();
		// The network goes down after the splash has started, so the remembered login fails with a
		// toast within five seconds and main opens logged out.
		AppRun.offline(true);
		AppRun.pass(Duration.ofSeconds(5));
		AppRun.toast("网络连接失败，请稍后重试..");
		AppRun.main(splash);
		assertFalse(Data.getInstance().isLogin);
	}

	private static void remember(String name, String pwd) {
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", name);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", pwd);
	}
}
