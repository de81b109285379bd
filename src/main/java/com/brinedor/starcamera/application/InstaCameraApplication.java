/*
 * Application subclass that sets up analytics and crash reporting when the process starts, then
 * stores the device's per-app memory class in static fields so other code can read it without a
 * Context. onCreate also publishes the instance and application context through statics, which
 * getInstance, getAppContext and isSmallScreen read, so those need onCreate to have run first. The
 * analytics tracker is built on first request and cached.
 */
package com.brinedor.starcamera.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import unnamed.BaseContextHelper;
import unnamed.StartupConfig;
import unnamed.RuntimeInfo;
import unnamed.KitInitializer;

public class InstaCameraApplication extends Application {

	private static InstaCameraApplication instance;
	public static Context appContext;

	public static boolean lowMemory = false;// 小内存：
	public static boolean highMemory = false;// 大内存
	public static boolean flagOne = false;
	public static boolean flagTwo = false;
	public static int memoryClass = 0;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("onlowMemory");
	}


	private Tracker tracker;

	/**
	 * Synchronized so that concurrent first calls build a single tracker; later calls return the
	 * cached one.
	 */
	public synchronized Tracker getTracker() {

		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			tracker = analytics.newTracker("UA-00000000-0");
		}
		return tracker;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		try {
			try {
				// This inner catch keeps an analytics failure from skipping crash-reporting setup
				// and the rest of startup.
				FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

				Log.v("DEV", "FLURRY initialized");
				// A session resumed within 90 seconds (90 * 1000 ms) continues the previous one.
				FlurryAgent.setContinueSessionMillis(90 * 1000);
				FlurryAgent.setReportLocation(false);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			KitInitializer.init(this, new Crashlytics());
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			instance = this;
			appContext = this.getApplicationContext();

			ActivityManager am = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			memoryClass = am.getMemoryClass();
			// Memory class is in megabytes: 32 or less counts as low and 64 or more as high, so a
			// value of 48 sets neither flag.
			lowMemory = am.getMemoryClass() <= 32;
			highMemory = am.getMemoryClass() >= 64;

			StartupConfig.setFlag(false);

			try {
				// Any failure here is swallowed so that startup carries on.
				StartupConfig.init(getApplicationContext());
			} catch (Throwable t) {

			}

			if (RuntimeInfo.isArtInUse()) {
				Log.e("InstaCameraApplication", "Art in use");
			}
		} catch (Exception e) {

			// Only Exceptions reach here, and they are logged to crash reporting instead of
			// crashing startup.
			Crashlytics.logException(e);
		}

		try {
			// Repeated outside the main try so the sort setting still applies if that block threw
			// early.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		StartupConfig.setFlag(false);

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The framework calls this with the base context before onCreate.
		BaseContextHelper.install(this);
	}

	public static InstaCameraApplication getInstance() {
		return instance;
	}

	public Context getAppContext() {
		return appContext;
	}

	public static boolean isSmallScreen() {
		Configuration configuration = appContext.getResources()
				.getConfiguration();
		return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
