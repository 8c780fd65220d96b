/*
 * Lets windows drive the main screen without knowing its class: switching tabs, stacking and
 * closing windows, and showing or hiding the tab bar.
 */
package com.valnenix.utils.ui;

import android.content.Context;

/**
 * The main screen as its windows see it (MainFrameActivity).
 */
public interface AppMainInterface {

	/** Shows the tab window named key. */
	void setDialog(String key);

	void setSubDialog(String subDlg, boolean isFrash);

	/** Opens win over the current window. */
	void showWindow(WindowsBase win);

	/** Closes win and goes back to the window under it. */
	void closeWindow(WindowsBase win);

	void showMainMenu(boolean visable);

	WindowsBase getCurrentWindow();

	Context getAppContext();
}
