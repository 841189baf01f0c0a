package com.example.rydemo.thread;

import android.os.Handler;
import android.os.Looper;

import com.example.rydemo.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * POSTs the parameters to the web API on its own thread, started at once, and reports on the main
 * thread: onSuccess(body) on HTTP 200, else onFail().
 */
public class PostThread extends Thread
{
	public interface RequestResult
	{
		void onSuccess(String json);

		void onFail();
	}

	private final String query;
	private final Map<String, Object> params;
	private final RequestResult result;

	public PostThread(String query, Map<String, Object> params, RequestResult result)
	{
		this.query = query;
		this.params = params;
		this.result = result;
		start();
	}

	@Override
	public void run()
	{
		String body = null;
		try
		{
			HttpURLConnection connection = RequestThread.connect(query, params, false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				body = RequestThread.read(connection);
			}
		} catch (IOException e)
		{
			LogUtils.e("PostThread", query + ": " + e);
		}
		final String json = body;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (json != null)
				{
					result.onSuccess(json);
				} else
				{
					result.onFail();
				}
			}
		});
	}
}
