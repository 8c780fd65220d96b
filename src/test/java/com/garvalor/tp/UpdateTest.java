/*
 * Accepts the update offer shown at launch and waits for the download dialog to reach 100% and
 * close. It then checks the installer intent: an APK view of a file the same size as
 * stubs/backend/download/rrq-1.1.apk. The start of the installer is the signal that the download
 * finished.
 */
package com.garvalor.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garvalor.renrenqiang.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void newerVersionIsDownloadedWithProgressAndHandedToTheInstaller() {
		MainFrameActivity main = AppRun.launch();
		AppRun.idleUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download dialog is detected as a newer dialog than the offer.
		AppRun.idleUntil("the download", () -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		// Peeking leaves the intent queued for the assertions below.
		AppRun.idleUntil("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressbar)).getProgress());
		assertEquals("100%", ((TextView) download.findViewById(R.id.progressCount_text)).getText().toString());
		// The progress dialog closes once the download completes.
		assertFalse(download.isShowing());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compares the downloaded file's size with the APK's size on disk.
		assertEquals(new File("stubs/backend/download/rrq-1.1.apk").length(), new File(install.getData().getPath()).length());
	}
}
