package com.example.rydemo.adapters;

import android.content.Context;

import org.json.JSONArray;

/** The same rows as ZdAdapter. */
public class ZzAdapter extends ZdAdapter
{
	public ZzAdapter(Context context, JSONArray arr)
	{
		super(context, arr);
	}
}
