// Stand-in for the app's web API, which can't be had here: a small HTTP server on loopback that
// answers the screens' requests from the data file api-data.json beside this folder and serves
// the pictures in pic/. The app keeps its real address and reaches this server as its HTTP proxy
// (http.proxyHost=127.0.0.1, http.proxyPort=port()).
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStub
{
	private static final int PAGE_SIZE = 20;

	private final File dir;
	private final JSONObject contents;
	private final JSONArray experts;
	private final HttpServer server;
	/** The "api" of each request answered, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Serves the data in dir (api-data.json and pic/) on a free loopback port. */
	public ApiStub(File dir) throws IOException, JSONException
	{
		this.dir = dir;
		JSONObject data = new JSONObject(Files.readString(new File(dir, "api-data.json").toPath()));
		contents = data.getJSONObject("contents");
		experts = data.getJSONArray("experts");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/pic/"))
		{
			File pic = new File(dir, path.substring(1));
			if (!pic.isFile())
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = Files.readAllBytes(pic.toPath());
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else
		{
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			try
			{
				body = answer(params).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e)
			{
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject answer(Map<String, String> params) throws JSONException
	{
		String api = String.valueOf(params.get("api"));
		requests.add(api);
		JSONObject data = new JSONObject();
		switch (api)
		{
			case "contents":
				JSONArray all = contents.optJSONArray(String.valueOf(params.get("ctype")));
				JSONArray rows = new JSONArray();
				int first = (Integer.parseInt(params.getOrDefault("pn", "1")) - 1) * PAGE_SIZE;
				for (int i = Math.max(first, 0); all != null && i < Math.min(first + PAGE_SIZE, all.length()); i++)
				{
					rows.put(all.get(i));
				}
				return reply(200, "ok", data.put("data", rows));
			case "contentDetail":
			case "addContentPraise":
				JSONObject article = article(params.get("id"));
				if (article == null)
				{
					return reply(404, "no such article", null);
				}
				if (api.equals("addContentPraise"))
				{
					article.put("praiseSum", article.optInt("praiseSum") + 1);
					return reply(200, "success", null);
				}
				JSONObject detail = new JSONObject(article.toString());
				JSONArray ids = (JSONArray) detail.remove("experts");
				JSONArray list = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++)
				{
					list.put(find(experts, ids.getString(i)));
				}
				return reply(200, "ok", data.put("detail", detail).put("expert", list));
			case "consultationDetail":
				JSONObject expert = find(experts, params.get("id"));
				return expert == null ? reply(404, "no such expert", null) : reply(200, "ok", data.put("expert", expert));
			default:
				return reply(400, "unknown api", null);
		}
	}

	/** The praise count that the article with this id has now. */
	public synchronized int praiseSum(String id)
	{
		return article(id).optInt("praiseSum");
	}

	private JSONObject article(String id)
	{
		for (Iterator<String> ctypes = contents.keys(); ctypes.hasNext();)
		{
			JSONObject found = find(contents.optJSONArray(ctypes.next()), id);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray items, String id)
	{
		for (int i = 0; i < items.length(); i++)
		{
			if (items.optJSONObject(i).optString("id").equals(id))
			{
				return items.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException
	{
		return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data);
	}

	private static Map<String, String> parse(String form)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty())
		{
			for (String pair : form.split("&"))
			{
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
