package com.example.rydemo;

import android.app.Application;
import android.provider.Settings;

import com.jrsy.jrsyly.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the settings the screens read (res/values/settings.xml) and sets up the
 * image loader once.
 */
public class Appl extends Application
{
	private static Appl appIns;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appIns = this;
		if (!ImageLoader.getInstance().isInited())
		{
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static Appl getAppIns()
	{
		return appIns;
	}

	/** The number the floating phone button calls; empty turns the button off. */
	public String getFramePhone()
	{
		return getString(R.string.setting_phone);
	}

	/** The consult web page the message button opens; empty turns the button off. */
	public String getFrameconsultLink()
	{
		return getString(R.string.setting_consult_link);
	}

	/** The city sent with each request; may be left empty. */
	public String getCity()
	{
		return getString(R.string.setting_city);
	}

	public String getDevice_id()
	{
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
