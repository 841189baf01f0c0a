/*
 * Shows a paged list of content items from the contents API (ctype 3) in a pull-to-refresh
 * XListView, with the same phone and web-consultation shortcuts as ZlActivity. findViews installs
 * an empty ZzAdapter, copies the phone number, consult link and device id out of the Appl
 * singleton, and sends the first request. sendWeb passes page ps and a 0 or 1 flag to a
 * RequestThread, and the Handler reads the reply, either replacing the list or appending to it.
 * Load-more is turned on only while replies keep bringing full pages of 20 rows, and ps follows
 * refreshes, load-mores and parse failures.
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
import com.example.rydemo.adapters.ZzAdapter;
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
 * Listens to its own XListView for refresh, load-more and item clicks; onItemClick ignores the
 * clicks.
 */
@SuppressWarnings({ "unused", "deprecation" })
public class ZzActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private TextView tv_backfather;
	private XListView xListView_zz;
	private JSONArray arr;
	private ZzAdapter zzAdapter;
	// Current page, sent as pn. onRefresh sets it to 1, onLoadMore adds one, a failed fresh load
	// resets it to 1, and an unparseable load-more reply takes one back off.
	private int ps = 1;
	private String device_id = "";
	// Handed unchanged to every RequestThread as its last argument.
	private String type ="get";
	// Self reference used only by setStatusBar to get the window.
	private ZzActivity zzActivity;
	private ImageView frame_phone;
	private ImageView frame_message;
	
	
	private Appl appl;//信息工厂
	private String framephone;
	private String frameconsultlink;
    private Dialog phoneDialog;
	
	@Override
	protected void findViews() {
		setContentView(R.layout.lay_zz_activity);
		zzActivity = this;
		tv_backfather = (TextView)findViewById(R.id.tv_backfather);
		xListView_zz = (XListView)findViewById(R.id.xListView_zz);
		frame_phone = (ImageView)findViewById(R.id.frame_phone);
		frame_message = (ImageView)findViewById(R.id.frame_message);
		
		// Pull-down refresh works at once, but load-more waits for a reply with at least 20 rows.
		xListView_zz.setPullRefreshEnable(true);
		xListView_zz.setPullLoadEnable(false);
		xListView_zz.setXListViewListener(this);
		xListView_zz.setOnItemClickListener(this);
		
		// The list shows this empty adapter until the first flag 0 reply installs one with data.
		zzAdapter = new ZzAdapter(this, new JSONArray());
		xListView_zz.setAdapter(zzAdapter);
		
		appl = Appl.getAppIns();
		framephone = appl.getFramePhone();
		frameconsultlink =  appl.getFrameconsultLink();
		device_id = appl.getDevice_id();
		
		// Flag 0, so the handler treats this first reply as a full replacement.
		sendWeb(0);
	}

	
	private void sendWeb(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// When ps is below 1, the request is sent without pn.
		if (ps >= 1) {
			partmers.put("pn", ps);
		}
		// Constant query values; ctype is the one that separates this list from ZlActivity's.
		partmers.put("ctype", "3");
		partmers.put("ptype", "3");
		partmers.put("show", "nothing");
		// City is sent only when Appl has a non-empty one.
		if(!TextUtils.isEmpty(appl.getCity())){
			partmers.put("city", appl.getCity());
		}
		// Shown before the flag check; dismissLoading in the 0 and 1 handler branches hides it.
		showLoading();
		// The 0 or 1 given to RequestThread is the value handleMessage switches on.
		if (flag == 0) {
			new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contents", 0, partmers, type);
		} else if (flag == 1) {
			new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contents", 1, partmers, type);
		}
	}
	// Draws the status bar translucent and transparent. The NewApi suppression covers
	// setStatusBarColor, which needs API level 21.
	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	private void setStatusBar() {
		Window window = zzActivity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}
	@Override
	protected void init() {

	}

	@Override
	protected void setListeners() {
		// Each of the three views reports to this activity, and widgetClick sorts the taps by view
		// id.
		tv_backfather.setOnClickListener(this);
		frame_phone.setOnClickListener(this);
		frame_message.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.frame_message:
			// An empty consult link makes the message icon inert; otherwise the link opens in
			// WebViewActivity under the extra key url.
			if(!TextUtils.isEmpty(frameconsultlink)){
				Intent urlIntent = new Intent(context, WebViewActivity.class);
				urlIntent.putExtra("url", frameconsultlink);
				startActivity(urlIntent);
			}
			break;
		case R.id.frame_phone:
			// An empty phone number means no dialog is shown.
			if(!TextUtils.isEmpty(framephone)){
				showPhoneDialog();
			}
			break;
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	} 
	
    // A single key listener serves every phone dialog built here.
    KeyListener keylistener = new KeyListener();
	// Each call creates a new dialog and overwrites phoneDialog, the field both button handlers
	// close.
	private void showPhoneDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_phone, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		phoneDialog = builder.create();
		phoneDialog.show();
		phoneDialog.setOnKeyListener(keylistener);
		// With cancelable off, neither back nor a tap outside closes the dialog, so the layout's
		// ok and cancel buttons must do it.
		phoneDialog.setCancelable(false);
		phoneDialog.getWindow().setContentView(view);
		phoneDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout rel_ok = (RelativeLayout)view.findViewById(R.id.rel_ok);
		RelativeLayout rel_cancel = (RelativeLayout)view.findViewById(R.id.rel_cancel);
		rel_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneDialog.dismiss();
			}
		});
		rel_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneDialog.dismiss();
				// For example, framephone 4001234 becomes tel:4001234, and ACTION_CALL dials it
				// straight away instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + framephone));
				context.startActivity(intent);
				
			}
		});
	}
    class KeyListener implements DialogInterface.OnKeyListener 

    {

        @Override

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)

        {

            // consume the first back press so the dialog is not closed by it
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)

            {
            	return true;
            }

            // Non-back keys and held-down back repeats fall through to the dialog's default
            // handling.
            return false;

        }

    }
	
	
	@Override
	public void onRefresh() {
		// Refreshing resets to page 1 and uses flag 0, so the earlier rows are replaced.
		ps = 1;
		sendWeb(0);
	}

	// Created along with the activity on the main thread, so reply handling runs there and may
	// update views. msg.obj is cast to String as the raw reply.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			switch (msg.what) {
			case 0:
				// The animations and loading indicator are stopped first, so a reply that fails to
				// parse still clears them.
				onLoad();
				dismissLoading();
				LogUtils.e("///ZzActivity///////", strJson);
				try {
					JSONObject result = new JSONObject(strJson);
					// A missing code reads as 0 through optInt and is handled like any non-200
					// code.
					int code = result.optInt("code");
					if (code == 200) {
						JSONObject resultobject = result.optJSONObject("data");
						if (resultobject != null) {
							arr = resultobject.optJSONArray("data");
							if (arr != null) {
								// Fewer than 20 rows means there is no next page. For example, 7
								// rows switch load-more off, and 20 switch it on.
								if (arr.length() < 20) {
									xListView_zz.setPullLoadEnable(false);
								} else {
									xListView_zz.setPullLoadEnable(true);
								}
								if (arr != null) {
									// Flag 0 replies swap in a new adapter, so rows from earlier
									// pages are dropped; flag 1 replies go through addData
									// instead.
									zzAdapter = new ZzAdapter(context, arr);
									xListView_zz.setAdapter(zzAdapter);
								}
							} else {
								xListView_zz.setPullLoadEnable(false);
							}
						}
					} else {
						// Non-200 replies are logged under the ZzActivity tag, then load-more is
						// switched off.
						LogUtils.e("ZzActivity", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
						xListView_zz.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while reading a fresh page puts ps back to 1.
					ps = 1;
				}
				break;
			case 1:
				onLoad();
				dismissLoading();
				try {
					JSONObject result = new JSONObject(strJson);
					int code = result.optInt("code");
					if (code == 200) {
						JSONObject resultobject = result.optJSONObject("data");
						if (resultobject != null) {
							JSONArray addDatas = resultobject.optJSONArray("data");
							if (addDatas != null) {
								// The same 20-row test as a fresh load decides whether further
								// load-mores are offered.
								if (addDatas.length() < 20) {
									xListView_zz.setPullLoadEnable(false);
								} else {
									xListView_zz.setPullLoadEnable(true);
								}
								if (addDatas.length() > 0) {
									// Rows go onto the end of the existing adapter. An empty page
									// skips this, and load-more is already off because 0 is under
									// 20.
									zzAdapter.addData(addDatas);
								}
							} else {
								xListView_zz.setPullLoadEnable(false);
							}
						}
					} else {
						LogUtils.e("ZzActivity", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
						xListView_zz.setPullLoadEnable(false);
					}
				} catch (JSONException e) {
					// The page was not read, so the next load-more asks for it again.
					ps--;
				}
				break;
			default:
				break;
			}
		}
	};
	
	// Stops whichever indicator, pull-down or load-more, was running, and sets the header time to
	// the fixed text 刚刚.
	public void onLoad() {
		xListView_zz.stopLoadMore();
		xListView_zz.stopRefresh();
		xListView_zz.setRefreshTime("刚刚");
	}
	
	@Override
	public void onLoadMore() {
		// For example, after a refresh ps is 1, so the first load-more requests pn 2.
		ps++;
		sendWeb(1);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The JPush SDK is told of each pause and resume as the activity passes through them.
		JPushInterface.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	
}
