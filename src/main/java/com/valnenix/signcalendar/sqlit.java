/*
 * An immutable pair of date and flag strings, the row shape DBManager writes and reads back.
 */
package com.valnenix.signcalendar;

/**
 * A sign-in kept on the device: its date ("yyyy-MM-dd") and flag.
 */
public class sqlit {

	private final String date;
	private final String flag;

	public sqlit(String date, String flag) {
		this.date = date;
		this.flag = flag;
	}

	public String getDate() {
		return date;
	}

	public String getFlag() {
		return flag;
	}
}
