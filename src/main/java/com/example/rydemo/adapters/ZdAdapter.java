package com.example.rydemo.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.rydemo.activitys.OneDetailActivity;
import com.jrsy.jrsyly.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of a list screen, each with its title and date. Tapping a row opens its article.
 */
public class ZdAdapter extends BaseAdapter
{
	private final Context context;
	private final JSONArray arr;
	private final Class<?> screen;
	private final String firstKey, secondKey;

	public ZdAdapter(Context context, JSONArray arr)
	{
		this(context, arr, OneDetailActivity.class, "title", "created");
	}

	/** Rows showing firstKey over secondKey; a tap opens screen with the row's "id". */
	protected ZdAdapter(Context context, JSONArray arr, Class<?> screen, String firstKey, String secondKey)
	{
		this.context = context;
		this.arr = arr;
		this.screen = screen;
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	/** Appends the rows of a further page. */
	public void addData(JSONArray addDatas)
	{
		for (int i = 0; i < addDatas.length(); i++)
		{
			arr.put(addDatas.opt(i));
		}
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_content, parent, false);
		}
		final JSONObject row = arr.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(row.optString(firstKey));
		((TextView) convertView.findViewById(R.id.tv_item_subtitle)).setText(row.optString(secondKey));
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, screen);
				intent.putExtra("id", row.optString("id"));
				context.startActivity(intent);
				onOpened();
			}
		});
		return convertView;
	}

	/** Called after a tap has opened a row's screen. */
	protected void onOpened()
	{
	}
}
