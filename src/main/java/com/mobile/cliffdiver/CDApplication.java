/*
 * Sets up the application object: attachBaseContext installs multidex support first, then onCreate
 * starts crash reporting, stores the SDK token and starts the SDK sync adapter.
 */
package com.mobile.cliffdiver;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.octopus.managersdk.OctopusApplication;
import com.octopus.managersdk.Utils;

import io.fabric.sdk.android.Fabric;

public class CDApplication extends OctopusApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize Crashlytics logging
		Fabric.with(this, new Crashlytics());

		// Register the SDK token and start its sync adapter
		wakeUpBeast();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}

	private void wakeUpBeast() {
		String cliffDiverToken = "YOUR_OCTOPUS_SDK_TOKEN";
		Utils.setToken(getApplicationContext(), cliffDiverToken);

		try {
			// A failure to start the sync adapter is only logged, so app start-up carries on
			// without it.
			Utils.startSyncAdapter(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
