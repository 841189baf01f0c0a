/*
 * Shows a paged list of content items from the server's contents API (ctype 8) in a
 * pull-to-refresh XListView, plus phone and web-consultation shortcuts. findViews builds the list
 * with an empty ZlAdapter, reads the phone number, consult link and device id from the Appl
 * singleton, and fires the first request. sendWeb asks for page ps on a RequestThread tagged 0 for
 * a fresh load or 1 for a load-more, and the Handler parses the JSON reply. The ps field is shared
 * by onRefresh, onLoadMore, sendWeb and the handler, and any reply page of fewer than 20 rows
 * turns load-more off.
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
import com.example.rydemo.adapters.ZlAdapter;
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
 * Serves as the XListView's refresh and load-more listener and as its item-click listener, though
 * onItemClick does nothing.
 */
public class ZlActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	/**
	 * Self reference read only by setStatusBar to reach the window.
	 */
	private ZlActivity mZlActivity;
	private TextView tv_backfather;
	private XListView xListView_zl;
	private JSONArray arr;
	private ZlAdapter zlAdapter;
	/**
	 * Page number sent as pn. It starts at 1, is reset to 1 by onRefresh and by a failed fresh
	 * load, is raised by onLoadMore, and is lowered again when a load-more reply cannot be parsed.
	 */
	private int ps = 1;
	private String device_id = "";
	/**
	 * Passed unchanged as the last RequestThread argument for both flags.
	 */
	private String set_type ="get";
	private ImageView frame_phone;
	private ImageView frame_message;

	private Appl appl;//信息工厂
	private String framephone;
	private String frameconsultlink;
    private Dialog phoneDialog;
	
	@Override
	protected void findViews() {
		setContentView(R.layout.lay_zl_activity);
		mZlActivity = this;
		tv_backfather = (TextView)findViewById(R.id.tv_backfather);
		xListView_zl = (XListView)findViewById(R.id.xListView_zl);
		frame_phone = (ImageView)findViewById(R.id.frame_phone);
		frame_message = (ImageView)findViewById(R.id.frame_message);
		
		// Refresh is on from the start, while load-more stays off until a reply brings a full page
		// of 20 rows.
		xListView_zl.setPullRefreshEnable(true);
		xListView_zl.setPullLoadEnable(false);
		xListView_zl.setXListViewListener(this);
		xListView_zl.setOnItemClickListener(this);
		
		// An empty adapter gives the list something to draw before the first reply; the flag 0
		// reply replaces it.
		zlAdapter = new ZlAdapter(this, new JSONArray());
		xListView_zl.setAdapter(zlAdapter);
		
		appl = Appl.getAppIns();
		framephone = appl.getFramePhone();
		frameconsultlink =  appl.getFrameconsultLink();
		device_id = appl.getDevice_id();
		
		// The first fetch uses flag 0, so its reply goes through the replacing branch of the
		// handler.
		sendWeb(0);
	}

	private void sendWeb(int flag) {
			Map<String, Object> partmers = new HashMap<String, Object>();
			// pn is sent only while ps is at least 1; otherwise the request carries no page
			// number.
			if (ps >= 1) {
				partmers.put("pn", ps);
			}
			// Fixed query values; of these, only ctype differs from the request ZzActivity sends.
			partmers.put("ctype", "8");
			partmers.put("ptype", "3");
			partmers.put("show", "nothing");
			// The city key is added only when Appl holds a non-empty city.
			if(!TextUtils.isEmpty(appl.getCity())){
				partmers.put("city", appl.getCity());
			}
			// Both handler branches hide this indicator again with dismissLoading.
			showLoading();
			// The flag goes to RequestThread, and handleMessage switches on the same 0 and 1
			// values to tell a fresh load from a load-more.
			if (flag == 0) {
				new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contents", 0, partmers, set_type);
			} else if (flag == 1) {
				new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contents", 1, partmers, set_type);
			}
	}
	/**
	 * Makes the status bar translucent with a transparent colour so content can draw behind it.
	 * setStatusBarColor needs API level 21, which is why NewApi is suppressed.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	private void setStatusBar() {
		Window window = mZlActivity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}
	@Override
	protected void init() {

	}

	@Override
	protected void setListeners() {
		// All three views get this activity as their listener, and widgetClick tells them apart by
		// view id.
		tv_backfather.setOnClickListener(this);
		frame_phone.setOnClickListener(this);
		frame_message.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.frame_message:
			// With no consult link, a tap on the message icon does nothing.
			if(!TextUtils.isEmpty(frameconsultlink)){
				Intent urlIntent = new Intent(context, WebViewActivity.class);
				urlIntent.putExtra("url", frameconsultlink);
				startActivity(urlIntent);
			}
			break;
		case R.id.frame_phone:
			// With no phone number, the call dialog is never built.
			if(!TextUtils.isEmpty(framephone)){
				showPhoneDialog();
			}
			break;
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	} 

	/**
	 * One key listener instance is shared by every phone dialog this activity creates.
	 */
	KeyListener keylistener = new KeyListener();
	/**
	 * Builds a new dialog on each call and stores it in phoneDialog, which both button handlers
	 * dismiss.
	 */
	private void showPhoneDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_phone, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		phoneDialog = builder.create();
		phoneDialog.show();
		phoneDialog.setOnKeyListener(keylistener);
		// Not cancelable, so back presses and outside taps do not close it; the cancel and ok
		// buttons are the way out.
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
				// For example, a framephone of 4001234 gives the URI tel:4001234, and ACTION_CALL
				// places the call without showing a dialer screen first.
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

	            // Every other key, and repeated back events, are left to the dialog's normal
	            // handling.
	            return false;

	        }

	    }
	
	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 with flag 0, so the list is replaced rather than
		// appended to.
		ps = 1;
		sendWeb(0);
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread and may touch views.
	 * msg.obj is expected to be the reply text as a String.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			switch (msg.what) {
			case 0:
				// The indicators are stopped before parsing, so they clear even when the reply is
				// bad.
				onLoad();
				dismissLoading();
				LogUtils.e("治疗", strJson);
				try {
					JSONObject result = new JSONObject(strJson);
					// optInt gives 0 when code is missing, which falls into the non-200 branch.
					int code = result.optInt("code");
					if (code == 200) {
						JSONObject resultobject = result.optJSONObject("data");
						if (resultobject != null) {
							arr = resultobject.optJSONArray("data");
							if (arr != null) {
								// A page shorter than 20 rows is taken as the last one. For
								// example, 12 rows turn load-more off, while exactly 20 keep it
								// on.
								if (arr.length() < 20) {
									xListView_zl.setPullLoadEnable(false);
								} else {
									xListView_zl.setPullLoadEnable(true);
								}
								if (arr != null) {
									// The new adapter holds only this page, so rows added by
									// earlier load-mores are dropped.
									zlAdapter = new ZlAdapter(context, arr);
									xListView_zl.setAdapter(zlAdapter);
								}
							} else {
								xListView_zl.setPullLoadEnable(false);
							}
						}
					} else {
						xListView_zl.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during parsing sets the page back to 1.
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
								if (addDatas.length() < 20) {
									xListView_zl.setPullLoadEnable(false);
								} else {
									xListView_zl.setPullLoadEnable(true);
								}
								if (addDatas.length() > 0) {
									// Load-more rows are appended to the current adapter instead
									// of replacing it. An empty page skips this, and load-more is
									// already off because 0 is under 20.
									zlAdapter.addData(addDatas);
								}
							} else {
								xListView_zl.setPullLoadEnable(false);
							}
						}
					} else {
						xListView_zl.setPullLoadEnable(false);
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
	
	/**
	 * Ends both the pull-down and the load-more animation, whichever one started the request, and
	 * stamps the header with the fixed text 刚刚.
	 */
	public void onLoad() {
		xListView_zl.stopLoadMore();
		xListView_zl.stopRefresh();
		xListView_zl.setRefreshTime("刚刚");
	}
	
	@Override
	public void onLoadMore() {
		// For example, with ps at 1 after a fresh load, the first load-more asks for pn 2 and the
		// next for pn 3.
		ps++;
		sendWeb(1);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes are forwarded to the JPush SDK alongside the normal lifecycle calls.
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);		
	}
	
}
