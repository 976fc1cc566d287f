/*
 * Primes the push helper's shared context once, when the application process starts.
 */
package com.brimenix.apps.brainpk;

import android.app.Application;

public class BrainPKApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		MiPushUtils.prepare(getApplicationContext());
	}
}
