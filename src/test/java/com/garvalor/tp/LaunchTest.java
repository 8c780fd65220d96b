package com.garvalor.tp;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valnenix.data.Data;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashGoesToMainNotLoggedIn() {
		MainFrameActivity main = AppRun.launch();
		assertFalse(Data.getInstance().isLogin);
		assertEquals(2, Data.getInstance().listProvince.size());
	}
}
