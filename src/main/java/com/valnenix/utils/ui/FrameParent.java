/*
 * Sets isRootWindow in its constructor, so the flag is true for every subclass without further
 * work.
 */
package com.valnenix.utils.ui;

import android.content.Context;

/**
 * A root window that holds windows of its own; getCurrentDialog is the one it shows.
 */
public abstract class FrameParent extends WindowsBase {

	public FrameParent(Context context) {
		super(context);
		isRootWindow = true;
	}

	public abstract WindowsBase getCurrentDialog();
}
