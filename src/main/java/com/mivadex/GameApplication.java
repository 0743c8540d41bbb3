/*
 * Application entry point that only runs the inherited QuickSDK application startup.
 */
package com.mivadex;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
