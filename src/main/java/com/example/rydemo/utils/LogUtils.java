package com.example.rydemo.utils;

import android.util.Log;

public class LogUtils
{
	/** Logs at error level; a null msg is logged as "null", since Log.e refuses null. */
	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}
}
