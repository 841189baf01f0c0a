package com.example.rydemo;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of open screens, so that any screen can be closed through one place.
 */
public class AppManager
{
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager()
	{
	}

	public static synchronized AppManager getAppManager()
	{
		if (instance == null)
		{
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activityStack.add(activity);
	}

	/** Takes the activity off the stack and finishes it. */
	public void finishActivity(Activity activity)
	{
		if (activity != null)
		{
			activityStack.remove(activity);
			activity.finish();
		}
	}
}
