package com.sm.webbrowser;

import android.app.Application;
import android.content.Context;

public class PrivateBrowserApplication extends Application {


		@Override
		protected void attachBaseContext(Context base) {
			// Secondary dex files must be installed here, before onCreate or any other class
			// loading needs them.
			super.attachBaseContext(base);
			// you must always call the super class on any of the
			// overridden methods
			android.support.multidex.MultiDex.install(this);

		}
		
		@Override
		public void onCreate() {
			super.onCreate();
		}

}
