/*
 * Shows a paged list of content items loaded from the server, with pull-to-refresh, load-more, and
 * floating phone and consult buttons. findViews binds the views, installs an empty adapter, reads
 * the phone number, consult link and city from the app object, then asks for page 1. onRefresh
 * resets ps to 1 and onLoadMore raises it; both go through sendWeb. The reply comes back to the
 * handler, where case 0 replaces the adapter and case 1 appends to it. A page of fewer than 20
 * rows turns load-more off.
 */
package com.example.rydemo.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.rydemo.AppManager;
import com.example.rydemo.Appl;
import com.example.rydemo.BaseActivity;
import com.example.rydemo.adapters.ZdAdapter;
import com.example.rydemo.thread.RequestThread;
import com.example.rydemo.utils.LogUtils;
import com.example.rydemo.xlistviews.XListView;
import com.jrsy.jrsyly.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list listener for pull-to-refresh, load-more and item clicks, and routes view
 * clicks through widgetClick.
 */
public class ZdActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{
	private ZdActivity mZdActivity;
	/**
	 * Page number sent as pn. It starts at 1, refresh and a failed refresh parse set it back to 1,
	 * each load-more raises it by one, and an unreadable load-more reply lowers it again.
	 */
	private int ps = 1;

	private XListView xListView_zd;
	private TextView tv_backfather;

	/**
	 * Holds only the rows of the latest refresh reply; load-more pages go straight into the
	 * adapter.
	 */
	private JSONArray arr;
	private ZdAdapter zdAdapter;

	private ImageView frame_phone, frame_message;
	private Dialog phoneDialog;
	private String framephone, frameconsultlink;
	private Appl appl;
	private String device_id = "";
	
	private String set_type = "get";

	/**
	 * Built on the thread that creates the activity, so replies handled here run on the UI thread
	 * and may touch the list. msg.what picks the branch (0 from a refresh request, 1 from
	 * load-more), and msg.obj is the raw reply text.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			JSONObject result = null;
			JSONObject resultobject = null;
			int code;
			switch (msg.what)
			{
				case 0://刷新
					// Both branches stop the list indicators and the loading view before parsing,
					// so these close even when the reply is bad.
					onLoad();
					dismissLoading();
					LogUtils.e("诊断", strJson);
					try
					{
						result = new JSONObject(strJson);
						// optInt gives 0 for a missing code, which lands in the else branch and
						// turns load-more off.
						code = result.optInt("code");
						if (code == 200)
						{
							resultobject = result.optJSONObject("data");
							if (resultobject != null)
							{
								arr = resultobject.optJSONArray("data");
								if (arr != null)
								{
									// A page shorter than 20 rows is treated as the last one. With
									// 13 rows load-more is turned off; with 20 it stays on so the
									// next page can be requested.
									if (arr.length() < 20)
									{
										xListView_zd.setPullLoadEnable(false);
									} else
									{
										xListView_zd.setPullLoadEnable(true);
									}
									if (arr != null)
									{
										// A refresh builds a new adapter over the fresh rows,
										// dropping any pages that earlier load-mores appended.
										zdAdapter = new ZdAdapter(context, arr);
										xListView_zd.setAdapter(zdAdapter);
									}
								} else
								{
									xListView_zd.setPullLoadEnable(false);
								}
							}
						} else
						{
							xListView_zd.setPullLoadEnable(false);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						// After a failed refresh parse, paging restarts from the first page.
						ps = 1;
					}
					break;
				case 1://加载更多
					onLoad();
					dismissLoading();
					try
					{
						result = new JSONObject(strJson);
						code = result.optInt("code");
						if (code == 200)
						{
							resultobject = result.optJSONObject("data");
							if (resultobject != null)
							{
								JSONArray addDatas = resultobject.optJSONArray("data");
								if (addDatas != null)
								{
									if (addDatas.length() < 20)
									{
										xListView_zd.setPullLoadEnable(false);
									} else
									{
										xListView_zd.setPullLoadEnable(true);
									}
									// Rows are appended to the existing adapter. An empty page
									// adds nothing, and load-more is already off because 0 is less
									// than 20.
									if (addDatas.length() > 0)
									{
										zdAdapter.addData(addDatas);
									}
								} else
								{
									xListView_zd.setPullLoadEnable(false);
								}
							}
						} else
						{
							xListView_zd.setPullLoadEnable(false);
						}
					} catch (JSONException e)
					{
						// The page was not read, so the next load-more asks for it again.
						ps--;
					}
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected void findViews()
	{
		setContentView(R.layout.lay_zd_activity);
		mZdActivity = this;

		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		xListView_zd = (XListView) findViewById(R.id.xListView_zd);
		frame_phone = (ImageView) findViewById(R.id.frame_phone);
		frame_message = (ImageView) findViewById(R.id.frame_message);

		xListView_zd.setPullRefreshEnable(true);
		xListView_zd.setPullLoadEnable(false);
		xListView_zd.setXListViewListener(this);
		xListView_zd.setOnItemClickListener(this);
		
		// An empty adapter is installed before any reply arrives. Load-more stays disabled until a
		// refresh reply enables it, so addData always has an adapter to extend.
		zdAdapter = new ZdAdapter(this,new JSONArray());
		xListView_zd.setAdapter(zdAdapter);

		appl = Appl.getAppIns();
		// These values are read once here, and the click handlers use these copies. An empty phone
		// number or link makes its button do nothing.
		framephone = appl.getFramePhone();
		frameconsultlink = appl.getFrameconsultLink();
		device_id = appl.getDevice_id();

		// The first request goes out only after every view is bound, because the handler uses
		// xListView_zd.
		sendWeb(0);
	}

	/**
	 * Builds the query: pn is the current ps, ctype, ptype and show are fixed, and city is added
	 * only when the app object has one. Flags 0 and 1 pass 0 and 1 to RequestThread, the same
	 * values the handler switches on.
	 */
	private void sendWeb(int flag)
	{
		Map<String, Object> partmers = new HashMap<String, Object>();
		if (ps >= 1)
		{
			partmers.put("pn", ps);
		}
		partmers.put("ctype", "5");
		partmers.put("ptype", "3");
		partmers.put("show", "nothing");
		if (!TextUtils.isEmpty(appl.getCity()))
		{
			partmers.put("city", appl.getCity());
		}
		showLoading();
		if (flag == 0)
		{
			new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contents", 0, partmers,set_type);
		} else if (flag == 1)
		{
			new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contents", 1, partmers,set_type);
		}
	}

	/**
	 * Makes the status bar translucent with a transparent colour. setStatusBarColor needs API 21,
	 * which is why the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	private void setStatusBar()
	{
		Window window = mZdActivity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	@Override
	protected void init()
	{
	}

	@Override
	protected void setListeners()
	{
		tv_backfather.setOnClickListener(this);
		frame_phone.setOnClickListener(this);
		frame_message.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	protected void widgetClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_backfather://返回
				AppManager.getAppManager().finishActivity(this);
				break;
			case R.id.frame_phone://浮动的电话
				if (!TextUtils.isEmpty(framephone))
				{
					showPhoneDialog();
				}
				break;
			case R.id.frame_message://点击咨询
				if (!TextUtils.isEmpty(frameconsultlink))
				{
					Intent urlIntent = new Intent(context, WebViewActivity.class);
					urlIntent.putExtra("url", frameconsultlink);
					startActivity(urlIntent);
				}
				break;
		}
	}

	/**
	 * 显示打电话的dialog
	 */
	private void showPhoneDialog()
	{
		// The dialog is shown before its window content is replaced. AlertDialog installs its own
		// layout when first shown, and that would overwrite an earlier setContentView.
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_phone, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		phoneDialog = builder.create();
		phoneDialog.show();
		phoneDialog.setOnKeyListener(keylistener);
		phoneDialog.setCancelable(false);
		phoneDialog.getWindow().setContentView(view);
		phoneDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		RelativeLayout rel_ok = (RelativeLayout) view.findViewById(R.id.rel_ok);
		RelativeLayout rel_cancel = (RelativeLayout) view.findViewById(R.id.rel_cancel);
		rel_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				phoneDialog.dismiss();
			}
		});
		rel_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				phoneDialog.dismiss();
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + framephone));
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Swallows the first Back press, so the phone dialog closes only through its two buttons.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
				return true;
			} else
			{
				return false;
			}
		}
	};

	@Override
	public void onRefresh()
	{
		ps = 1;
		sendWeb(0);
	}

	/**
	 * Stops both the refresh and load-more indicators, whichever was running, and labels the
	 * refresh time as just now.
	 */
	public void onLoad()
	{
		xListView_zd.stopLoadMore();
		xListView_zd.stopRefresh();
		xListView_zd.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore()
	{
		// The page number is raised before sending, so the request asks for the next page. A parse
		// failure in the handler rolls it back.
		ps++;
		sendWeb(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// JPush is told of each pause and resume so it can follow this screen's lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
	}

}
