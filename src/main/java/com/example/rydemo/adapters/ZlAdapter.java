package com.example.rydemo.adapters;

import android.content.Context;

import org.json.JSONArray;

/** The same rows as ZdAdapter. */
public class ZlAdapter extends ZdAdapter
{
	public ZlAdapter(Context context, JSONArray arr)
	{
		super(context, arr);
	}
}
