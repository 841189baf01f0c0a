package com.example.rydemo.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.rydemo.activitys.ZjjsActivity;
import com.example.rydemo.interfaces.Item_confirm;
import com.jrsy.jrsyly.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The experts under an article, each with name and accomplishment. Tapping one opens the expert
 * page and tells the article "oneback", which closes it.
 */
public class OneDetailAdapter extends BaseAdapter
{
	private final Context context;
	private final JSONArray arr;
	private final Item_confirm confirm;

	public OneDetailAdapter(Context context, JSONArray arr, Item_confirm confirm)
	{
		this.context = context;
		this.arr = arr;
		this.confirm = confirm;
	}

	@Override
	public int getCount()
	{
		return arr.length();
	}

	@Override
	public Object getItem(int position)
	{
		return arr.optJSONObject(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expert, parent, false);
		}
		final JSONObject expert = arr.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_expert_name)).setText(expert.optString("name"));
		((TextView) convertView.findViewById(R.id.tv_expert_accomplishment)).setText(expert.optString("accomplishment"));
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ZjjsActivity.class);
				intent.putExtra("id", expert.optString("id"));
				context.startActivity(intent);
				confirm.doback("oneback");
			}
		});
		return convertView;
	}
}
