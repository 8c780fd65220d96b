/*
 * A vertical LinearLayout base whose lifecycle hooks do nothing, so subclasses override only the
 * ones they need.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * A window of the main screen (a tab's frame): MainFrameActivity shows it in its ViewFlipper and
 * passes on resume, pause and activity results.
 */
public class WindowsBase extends LinearLayout {

	/** Whether the main menu (the tab bar) shows with this window. */
	public boolean isShowMainMenu = true;
	/** A root window is a FrameParent, which holds the current window itself. */
	public boolean isRootWindow = false;

	public WindowsBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Does nothing unless overridden, so a result passed to a window that does not override it is
	 * dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
