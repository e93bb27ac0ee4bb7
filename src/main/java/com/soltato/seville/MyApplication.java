/*
 * Holds a static reference to the running Application object, set in its constructor and returned
 * by getInstance, and on startup turns on the metrics library with activity auto-tracking only
 * when an API key is present and two analytics preferences allow it.
 */
package com.soltato.seville;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.Preferences;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MyApplication extends Application{

	private static MyApplication instance;
	
	public MyApplication(){
		instance = this;
	}
	
	public static MyApplication getInstance(){
		return instance;
	}
	
	@Override
	public void onConfigurationChanged(Configuration arg) {
		super.onConfigurationChanged(arg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MyApplication", "onCreate");

		String apiMetrica = Analytics.getApiKey();

		// The key check comes first, so an empty key skips both preference reads and leaves the
		// metrics library inactive.
		if (apiMetrica.isEmpty() == false && Preferences.getBoolean2("send_analytics", true) && Preferences.getBoolean2("is_ad_tracking_enabled", true)){
			YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(apiMetrica).build();
			YandexMetrica.activate(getApplicationContext(), config);
			YandexMetrica.enableActivityAutoTracking(this);
		}
	}
}
