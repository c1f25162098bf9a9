/*
 * Stores the application context in a static field during onCreate so static code can reach it;
 * getContext returns null before that runs.
 */
package com.alvato.usbdrive;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class. Keeps its context for code that has none of its own.
 */
public class UsbApp extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
