package com.example.rydemo.adapters;

import android.content.Context;

import com.example.rydemo.activitys.ZjjsActivity;
import com.example.rydemo.interfaces.Item_confirm;

import org.json.JSONArray;

/**
 * The experts under an article, each with name and accomplishment. Tapping one opens the expert
 * page and tells the article "oneback", which closes it.
 */
public class OneDetailAdapter extends ZdAdapter
{
	private final Item_confirm confirm;

	public OneDetailAdapter(Context context, JSONArray arr, Item_confirm confirm)
	{
		super(context, arr, ZjjsActivity.class, "name", "accomplishment");
		this.confirm = confirm;
	}

	@Override
	protected void onOpened()
	{
		confirm.doback("oneback");
	}
}
