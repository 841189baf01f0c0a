// Stand-in for the push service's client library, which no registry serves: the screens report
// their resume and pause to it, and here those reports go nowhere.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface
{
	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}
}
