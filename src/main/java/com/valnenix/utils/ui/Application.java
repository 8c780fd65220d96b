/*
 * A static holder through which any class can reach the main screen. The field is null until
 * something sets it.
 */
package com.valnenix.utils.ui;

/**
 * Holds the main screen once it is created.
 */
public class Application {

	public static AppMainInterface appMain;
}
