/*
 * Drives the Me tab as the logged-in seeded user, covering the profile figures, a new avatar from
 * the gallery or the camera, renaming, and the balance and customer-service entries. Both avatar
 * tests follow the same path: a click on the avatar, a dialog choice, then the result for the
 * picker or camera delivered through the activity shadow. After that, cropAndUpload answers the
 * crop request that follows and checks the shown and uploaded image. Results must be delivered in
 * the order the activity asks for them: pick or capture first, then crop. Backend state is read
 * back through BaseDataService for user "1".
 */
package com.garvalor.tp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalor.renrenqiang.PersonalData;
import com.garvalor.renrenqiang.R;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Profile and avatar, nickname, balance and customer service on the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	@Test
	public void meTabShowsTheProfileAndANewAvatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		final MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		LoginTest.meShows(main, "小王");
		assertEquals("120", AppRun.text(main, R.id.tvUser_score));
		assertEquals("200", AppRun.text(main, R.id.tvUser_balance));
		// The unread badge appears only after an asynchronous load, so the test polls for it.
		AppRun.idleUntil("the unread badge", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.tvUser_read).getVisibility() == View.VISIBLE;
			}
		});

		main.findViewById(R.id.ivUser_image).performClick();
		// The positive button chooses the gallery, as the ACTION_PICK assertion below confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog hands the click on through the main looper.
		AppRun.pass(Duration.ofMillis(100));
		// This request exists only once the looper has run the dialog's click.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(main.getCacheDir(), "picked.png");
		// The file is written before the result is delivered, so the app can read the picture
		// through the returned uri.
		Bitmap picture = picture(picked);
		// The result carries the file uri in its data, as a gallery pick would.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		cropAndUpload(main, Uri.fromFile(picked), picture);
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host has no media store, which Android 11+ asks to turn a camera's file:// output
		// into a content:// one for apps of an older target; the app's own era left it a file.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		main.findViewById(R.id.ivUser_image).performClick();
		// The negative button chooses the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.pass(Duration.ofMillis(100));
		IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The app chooses the capture location through EXTRA_OUTPUT. The test writes the picture
		// there, acting as the camera.
		Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = picture(new File(photo.getPath()));
		// The capture result has no data intent, so the app must find the photo through its own
		// output uri. The crop below is expected on that uri.
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);

		cropAndUpload(main, photo, picture);
	}

	@Test
	public void aNewNicknameIsSavedOnTheBackendAndShownOnTheMeTab() throws Exception {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		LoginTest.meShows(main, "小王");
		main.findViewById(R.id.layoutUser_name).performClick();
		PersonalData data = AppRun.open(main, PersonalData.class);
		// The nickname field starts filled with the current name.
		assertEquals("小王", AppRun.text(data, R.id.etPD_nick));
		data.findViewById(R.id.layoutPD_more).performClick();
		// The more button opens a popup window, found through the application shadow.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		LoginTest.type(data, R.id.etPD_nick, "王小二");
		data.findViewById(R.id.tvPD_save).performClick();
		LoginTest.popMsg("昵称修改成功");
		AppRun.returnTo(data, main);
		assertEquals("王小二", AppRun.text(main, R.id.tvUser_name));
		// The rename must reach the backend as well as the Me tab.
		assertEquals("王小二", BaseDataService.userInformation("1").getJSONObject("results").getString("userName"));
	}

	@Test
	public void balanceOpensThePointsAppOrItsDownloadAndServiceCalls() {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		main.findViewById(R.id.layoutUser_balance).performClick();
		// While no points app is installed, the balance entry opens the download address instead.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Define.APKURL, download.getDataString());

		// Registers an activity with a MAIN/LAUNCHER filter so that a launch lookup for the
		// package resolves. The second click then starts that component.
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		ComponentName points = new ComponentName("com.valnenix.vte", "com.valnenix.vte.Main");
		pm.addActivityIfNotPresent(points);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(points, launcher);
		main.findViewById(R.id.layoutUser_balance).performClick();
		assertEquals(points, shadowOf(main).getNextStartedActivity().getComponent());

		main.findViewById(R.id.layoutUser_service).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Customer service places a call to this fixed number.
		assertEquals("tel:0123-4567890", call.getDataString());
	}

	/**
	 * Answers the crop the frame asks for on this picture with the cropped picture; then the Me
	 * tab shows it scaled and the backend holds what the app saved.
	 */
	private static void cropAndUpload(MainFrameActivity main, Uri uri, Bitmap picture) throws Exception {
		// The crop request follows the pick or capture result and must target the same uri.
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(uri, crop.intent.getData());
		// The cropped picture is returned inline under the "data" extra.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ivUser_image)).getDrawable()).getBitmap();
		// The 300-pixel-wide input is shown at 150 pixels wide.
		assertEquals(150, shown.getWidth());
		// The upload runs asynchronously. The seeded icon is avatar1.png, so any other name means
		// the upload has landed.
		AppRun.idleUntil("the upload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !icon().equals("avatar1.png");
			}
		});
		File uploaded = new File(main.getCacheDir(), "uploaded.jpg");
		// Fetches what the backend now serves under the new icon name, relative to BASEADDR1.
		Files.copy(new URL(Define.BASEADDR1 + icon()).openStream(), uploaded.toPath());
		byte[] saved = Files.readAllBytes(new File(Define.getPathBase() + "temp_photo.jpg").toPath());
		assertTrue(saved.length > 0);
		// The backend must hold exactly the bytes the app wrote to temp_photo.jpg, and that file
		// must not be empty.
		assertArrayEquals(saved, Files.readAllBytes(uploaded.toPath()));
	}

	private static String icon() throws Exception {
		// The profile is re-read on every call, so the polling loop sees the change.
		return BaseDataService.userInformation("1").getJSONObject("results").getString("icon");
	}

	/** A 300 x 300 picture, also saved to file. */
	private static Bitmap picture(File file) throws Exception {
		// A solid green 300 x 300 picture, which is easy to tell from the seeded avatar.
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		// Creates the parent directory so that the camera's chosen output path can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return picture;
	}
}
