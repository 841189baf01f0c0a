package com.example.rydemo.thread;

import android.os.Handler;

import com.example.rydemo.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asks the web API on its own thread, started at once, and sends the reply body to handler as
 * message (what, body). A failed request sends (what, "") so the screen stops loading.
 */
public class RequestThread extends Thread
{
	/** The web API's address; each request adds "?" and its query. */
	static final String API_URL = "http://api.app.demo.example/index.php";

	private final Handler handler;
	private final String query;
	private final int what;
	private final Map<String, Object> params;
	private final String type;

	/** type "get" sends a GET with the parameters in the address; any other type a form POST. */
	public RequestThread(Handler handler, String query, int what, Map<String, Object> params, String type)
	{
		this.handler = handler;
		this.query = query;
		this.what = what;
		this.params = params;
		this.type = type;
		start();
	}

	@Override
	public void run()
	{
		String body = "";
		try
		{
			body = read(connect(query, params, "get".equals(type)));
		} catch (IOException e)
		{
			LogUtils.e("RequestThread", query + ": " + e);
		}
		handler.obtainMessage(what, body).sendToTarget();
	}

	/** Opens the request, GET with the parameters in the address or POST with them as the form body. */
	static HttpURLConnection connect(String query, Map<String, Object> params, boolean get) throws IOException
	{
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet())
		{
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		String address = API_URL + "?" + query;
		if (get && form.length() > 0)
		{
			address += "&" + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		if (!get)
		{
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		return connection;
	}

	/** Reads the reply body as UTF-8; a reply with an error status throws. */
	static String read(HttpURLConnection connection) throws IOException
	{
		InputStream in = connection.getInputStream();
		try
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
			{
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally
		{
			in.close();
		}
	}
}
