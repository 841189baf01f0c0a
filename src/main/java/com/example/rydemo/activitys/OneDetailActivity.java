/*
 * Shows one content item's detail page: a header holding title, date, source, counts and a
 * WebView, above a pull-to-refresh list of experts. findViews builds the views, reads the item id
 * from the Intent and calls sendWeb, whose RequestThread reply comes back to handler, which fills
 * the header, loads the content URL and swaps in a new OneDetailAdapter. Click handling reuses
 * what handler stored: detail_id, title and expert_pic feed the share sheet, and like_gray gates
 * sendLike. Calling, consulting and sharing read the phone number, consult link and city held by
 * the Appl singleton.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.rydemo.AppManager;
import com.example.rydemo.Appl;
import com.example.rydemo.BaseActivity;
import com.example.rydemo.adapters.OneDetailAdapter;
import com.example.rydemo.interfaces.Item_confirm;
import com.example.rydemo.thread.PostThread;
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
 * 详情页面
 */
public class OneDetailActivity extends BaseActivity implements
	XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Log tag used by handler when the server returns a non-200 code.
	 */
	private static final String tag = "OneDetailActivity";
	private TextView tv_backfather, mtv_title, mtv_riqi, mtv_time, mtv_eye_item;
	private TextView tv_like_item, mtv_source, mtv_like_one;
	private WebView mwebView;
	private XListView mXListView;
	private OneDetailAdapter mOneDetailAdapter;
	private LayoutInflater inflater;
	private OneDetailActivity mOneDetailActivity;
	private Appl appl;
	private ImageView img_share;
	private ImageView bottom_window;
	private ImageView frame_phone;
	private Dialog phoneDialog;
	private ImageView frame_message;
	private LinearLayout line_zan_item;
	private ImageView cb_check_like_item;
	private JSONArray arr;
	private JSONArray arrexpert;
	private String framephone;
	private String frameconsultlink;
	private String id;
	private String type;
	/**
	 * Page counter: reset to 1 on refresh or on a parse failure, and incremented by onLoadMore.
	 */
	private int ps = 1;
	private String device_id = "";// 设备号
	private String title;
	private String detail_id;
	private JSONObject jsonobjectdetail = null;
	/**
	 * Cleared only after a response with code 200, and set again as soon as a like is sent, so
	 * each successful load allows at most one like.
	 */
	private boolean like_gray = true;// 为true时不可点赞
	private String expert_pic;
	/**
	 * Passed unchanged as the last argument of every RequestThread that sendWeb starts.
	 */
	private String types = "get";
	/**
	 * Rebuilt on each share click from detail_id and the current city, then read by showShare.
	 */
	private String shareURLALL = "";// 分享链接URL
	/**
	 * Handed to every OneDetailAdapter built here; the action "oneback" closes this activity
	 * through AppManager, and other actions are ignored.
	 */
	private Item_confirm confirm = new Item_confirm() {
		@Override
		public void doback(String action) {
			LogUtils.e("bbbbbbbbbbbbbbb", "ppppppppppppppppppppp");
			if ("oneback".equals(action)) {
				AppManager.getAppManager().finishActivity(OneDetailActivity.this);
			}
		}
	};

	/**
	 * Handles the replies to sendWeb: msg.obj is the raw JSON string and msg.what is the flag used
	 * for the request, 0 for the first load or a refresh and 1 for load-more.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			switch (msg.what) {
			// Both list indicators and the loading dialog are cleared before parsing, so they also
			// stop when parsing fails.
			case 0:
				onLoad();
				dismissLoading();
				LogUtils.e("\ufffd\ufffd\ufffd\ufffd///OneDetailActivity//////\ufffd\ufffd", strJson);
				try {
					JSONObject result = new JSONObject(strJson);
					int code = result.optInt("code");
					// Only code 200 updates the screen; any other code just turns off
					// pull-to-load.
					if (code == 200) {
						JSONObject jsondata = result.optJSONObject("data");
						if (jsondata != null) {
							jsonobjectdetail = jsondata.optJSONObject("detail");
							if (jsonobjectdetail != null) {
								detail_id = jsonobjectdetail.optString("id");
								title = jsonobjectdetail.optString("title");
								// Each header field is written only when non-empty, so a missing
								// field keeps whatever the view showed before.
								if (!TextUtils.isEmpty(title)) {
									mtv_title.setText(title);
								}
								String created = jsonobjectdetail.optString("created");
								if (!TextUtils.isEmpty(created)) {
									mtv_riqi.setText(created);
								}
								String source = jsonobjectdetail.optString("source");
								if (!TextUtils.isEmpty(source)) {
									mtv_source.setText(source);
								}
								String praiseSum = jsonobjectdetail.optString("praiseSum");
								if (!TextUtils.isEmpty(praiseSum)) {
									tv_like_item.setText(praiseSum);
								}
								String seeSum = jsonobjectdetail.optString("seeSum");
								if (!TextUtils.isEmpty(seeSum)) {
									mtv_eye_item.setText(seeSum);
								}
								String detail_url = jsonobjectdetail.optString("contentUrl");
								if (!TextUtils.isEmpty(detail_url)) {
									mwebView.loadUrl(detail_url);
								}
							}
							 // Pull-to-load is enabled only for more than 20 experts: 20 entries
							 // disable it and 21 enable it.
							 arrexpert = jsondata.optJSONArray("expert");
							if (arrexpert != null) {
								if (arrexpert.length() <= 20) {
									mXListView.setPullLoadEnable(false);
								} else {
									mXListView.setPullLoadEnable(true);
								}
								// The adapter is replaced only for a non-empty list, so an empty
								// array leaves the previous rows in place; the first expert's
								// picture becomes the share image.
								if (arrexpert.length() > 0) {
									expert_pic = arrexpert.getJSONObject(0).optString("pic");
									mOneDetailAdapter = new OneDetailAdapter(context, arrexpert, confirm);
									mXListView.setAdapter(mOneDetailAdapter);
								}
							}
						}
						// Liking is enabled after any 200 reply, even when data or detail is
						// absent.
						like_gray = false;
					} else {
						LogUtils.e(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
						mXListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ps = 1;
					mXListView.setPullLoadEnable(false);
				}
				break;
			// Same parsing as case 0, without the debug log, and here only JSONException is
			// caught.
			case 1:
				onLoad();
				dismissLoading();
				try {
					JSONObject result = new JSONObject(strJson);
					int code = result.optInt("code");
					if (code == 200) {
						JSONObject jsondata = result.optJSONObject("data");
						if (jsondata != null) {
							jsonobjectdetail = jsondata.optJSONObject("detail");
							if (jsonobjectdetail != null) {
								detail_id = jsonobjectdetail.optString("id");
								title = jsonobjectdetail.optString("title");
								if (!TextUtils.isEmpty(title)) {
									mtv_title.setText(title);
								}
								String created = jsonobjectdetail.optString("created");
								if (!TextUtils.isEmpty(created)) {
									mtv_riqi.setText(created);
								}
								String source = jsonobjectdetail.optString("source");
								if (!TextUtils.isEmpty(source)) {
									mtv_source.setText(source);
								}
								String praiseSum = jsonobjectdetail.optString("praiseSum");
								if (!TextUtils.isEmpty(praiseSum)) {
									tv_like_item.setText(praiseSum);
								}
								String seeSum = jsonobjectdetail.optString("seeSum");
								if (!TextUtils.isEmpty(seeSum)) {
									mtv_eye_item.setText(seeSum);
								}
								String detail_url = jsonobjectdetail.optString("contentUrl");
								if (!TextUtils.isEmpty(detail_url)) {
									mwebView.loadUrl(detail_url);
								}
							}
							 arrexpert = jsondata.optJSONArray("expert");
							if (arrexpert != null) {
								if (arrexpert.length() <= 20) {
									mXListView.setPullLoadEnable(false);
								} else {
									mXListView.setPullLoadEnable(true);
								}
								if (arrexpert.length() > 0) {
									expert_pic = arrexpert.getJSONObject(0).optString("pic");
									mOneDetailAdapter = new OneDetailAdapter(context, arrexpert, confirm);
									mXListView.setAdapter(mOneDetailAdapter);
								}
							}
						}
						like_gray = false;
					} else {
						LogUtils.e(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
						mXListView.setPullLoadEnable(false);
					}
				} catch (JSONException e) {
					ps = 1;
					mXListView.setPullLoadEnable(false);
				}
				break;
		}
	}
	};

	@Override
	protected void findViews() {
		// The activity layout holds the list, while the detail widgets come from a separate header
		// layout inflated below.
		setContentView(R.layout.lay_onedetail_xlistview);
		mOneDetailActivity = this;
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		img_share = (ImageView) findViewById(R.id.img_share);
		inflater = getLayoutInflater();
		View headView = inflater.inflate(R.layout.lay_onedetail_activity, null);
		mtv_title = (TextView) headView.findViewById(R.id.tv_title);
		mtv_riqi = (TextView) headView.findViewById(R.id.tv_riqi);
		mtv_time = (TextView) headView.findViewById(R.id.tv_time);
		cb_check_like_item = (ImageView) headView.findViewById(R.id.cb_check_like_item);
		mtv_source = (TextView) headView.findViewById(R.id.tv_source);
		mwebView = (WebView) headView.findViewById(R.id.webView);
		mtv_eye_item = (TextView) headView.findViewById(R.id.tv_eye_item);
		line_zan_item = (LinearLayout) headView.findViewById(R.id.line_zan_item);
		tv_like_item = (TextView) headView.findViewById(R.id.tv_like_item);
		bottom_window = (ImageView) findViewById(R.id.bottom_window);
		frame_phone = (ImageView) findViewById(R.id.frame_phone);
		frame_message = (ImageView) findViewById(R.id.frame_message);
		mXListView = (XListView) findViewById(R.id.xListView_onedetail);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setOnItemClickListener(this);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		mXListView.addHeaderView(headView);
		// An empty adapter lets the header show before the first reply arrives.
		mOneDetailAdapter = new OneDetailAdapter(context,new JSONArray(), confirm);
		mXListView.setAdapter(mOneDetailAdapter);
		// May be null, in which case sendWeb sends no id parameter.
		id = getIntent().getStringExtra("id");
		type =  getIntent().getStringExtra("type");
		LogUtils.e("id", "/////////////" + id);
		appl = Appl.getAppIns();
		// Phone number and consult link are read once here, so later changes in Appl are not seen
		// by this screen.
		framephone = appl.getFramePhone();
		frameconsultlink = appl.getFrameconsultLink();
		// The first load starts as soon as the views exist, with flag 0.
		sendWeb(0);
	}

	/**
	 * 请求详情数据，flag 为 0 时刷新，为 1 时加载更多
	 */
	private void sendWeb(int flag) {
		// id and city are added only when non-empty; type is always "3" and show is always "no".
		Map<String, Object> partmers = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(id)) {
			partmers.put("id", id);
		}
		partmers.put("type", "3");
		partmers.put("show", "no");
		if (!TextUtils.isEmpty(appl.getCity())) {
			partmers.put("city", appl.getCity());
		}
		// The loading dialog is shown here and dismissed in handler when the reply arrives.
		showLoading();
		// Any flag other than 0 or 1 starts no request.
		if (flag == 0) {
			// The third argument matches the case numbers handler switches on.
			new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contentDetail", 0, partmers, types);
		} else if (flag == 1) {
			new RequestThread(handler, "edition=1.0&interface=Pointedwart&api=contentDetail", 1, partmers, types);
		}
	}

	/**
	 * 设置: 状态栏背景状态
	 */
	
	@SuppressLint("NewApi")
	private void setStatusBar() {
		// Makes the status bar translucent and transparent; setStatusBarColor needs API 21, hence
		// the NewApi suppression.
		Window window = mOneDetailActivity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void setListeners() {
		// Every listener is this activity; widgetClick below tells the views apart by id.
		tv_backfather.setOnClickListener(this);
		line_zan_item.setOnClickListener(this);
		frame_phone.setOnClickListener(this);
		frame_message.setOnClickListener(this);
		img_share.setOnClickListener(this);
		bottom_window.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		// Opens the consult link in WebViewActivity under the "url" extra, and bottom_window does
		// the same; with no link set, nothing happens.
		case R.id.frame_message:
			if (!TextUtils.isEmpty(frameconsultlink)) {
				Intent urlIntent = new Intent(context, WebViewActivity.class);
				urlIntent.putExtra("url", frameconsultlink);
				startActivity(urlIntent);
			}
			break;
		case R.id.frame_phone:
			// The call dialog appears only when a phone number is configured.
			if (!TextUtils.isEmpty(framephone)) {
				showPhoneDialog();
			}
			break;
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.line_zan_item:
			// like_gray is set at once, before the reply comes back, so a second tap during the
			// request sends nothing.
			if (!like_gray) {
				sendLike();
				like_gray = true;
			}
			break;
		case R.id.img_share:
			// detail_id stays null until a successful reply, and string concatenation then writes
			// "null" into the link.
			shareURLALL = "http://api.app.demo.example/index.php/Detail/share?source=an_3_01&version=1.0&type=share&id="+detail_id
					+"&city="+ appl.getCity()+"&conType=vitiligo";
			showShare();
			break;
		case R.id.bottom_window://底部弹窗
			if (!TextUtils.isEmpty(frameconsultlink)) {
				Intent urlIntent = new Intent(context, WebViewActivity.class);
				urlIntent.putExtra("url", frameconsultlink);
				startActivity(urlIntent);
			}
			break;
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// Title, text and comment are set only when a title was loaded; the image is the first
		// expert's picture, which stays null when no experts came back.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(getString(R.string.app_name));
		// 标题的网络链接
		oks.setTitleUrl(shareURLALL);
		// 分享文本
		if (!TextUtils.isEmpty(title)) {
			oks.setText(title);
		}
		// 图片的网络路径
		oks.setImageUrl(expert_pic);
		// 分享链接
		oks.setUrl(shareURLALL);
		// 评论
		if (!TextUtils.isEmpty(title)) {
			oks.setComment(title);
		}
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(shareURLALL);
		
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 手机提示框
	 */
	private void showPhoneDialog() {
		// setContentView is applied to the window after show(), so the custom layout replaces the
		// builder's default content.
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_phone, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		phoneDialog = builder.create();
		phoneDialog.show();
		// Together with setCancelable(false), the key listener keeps the dialog open until one of
		// its two buttons is tapped.
		phoneDialog.setOnKeyListener(keylistener);
		phoneDialog.setCancelable(false);
		phoneDialog.getWindow().setContentView(view);
		phoneDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout rel_ok = (RelativeLayout) view.findViewById(R.id.rel_ok);
		RelativeLayout rel_cancel = (RelativeLayout) view.findViewById(R.id.rel_cancel);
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
				// ACTION_CALL dials straight away without a confirmation screen, which Android
				// permits only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + framephone));
				context.startActivity(intent);
			}
		});
	}

	// Dialog对话框点击返回键不能消失
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true for the first back press consumes it; repeated presses and other keys
			// fall through to the default handling.
			return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
		}
	};

	// 点赞
	private void sendLike() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// This local value hides the device_id field; the number comes from Appl each time and is
		// sent as "imei" only when non-empty.
		String device_id = appl.getDevice_id();
		if (!TextUtils.isEmpty(id)) {
			partmers.put("id", id);
		}
		if (!TextUtils.isEmpty(device_id)) {
			partmers.put("imei", device_id);
		}
		new PostThread("edition=1.0&interface=Index&api=addContentPraise", partmers, new PostThread.RequestResult() {
			@Override
			public void onSuccess(String json) {
				if (json != null) {
					JSONObject jsonData;
					try {
						jsonData = new JSONObject(json);
						if (jsonData != null) {
							int code = jsonData.optInt("code");
							// The counter moves only when code is 200 and msg is "success": it
							// parses the shown count and adds one, so "12" becomes "13".
							if (code == 200) {
								String msg = jsonData.optString("msg");
								if ("success".equals(msg)) {
									int likecount = Integer.parseInt(tv_like_item.getText().toString());
									likecount++;
									tv_like_item.setText(likecount+"");
									// Liking stays disabled after a success until the next 200
									// reply to a detail request.
									like_gray = true;
								}
							}
							LogUtils.e("like", "like?:" + jsonData.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail() {
				// Only logs; like_gray stays true, so no retry is possible until a reload
				// succeeds.
				LogUtils.e("like", "like?:\\");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Resets paging and reloads with flag 0, so the reply is handled by case 0.
		ps = 1;
		sendWeb(0);
	}

	/**
	 * Stops both the refresh and the load-more indicator whichever was active, then sets the
	 * refresh-time label.
	 */
	public void onLoad() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
		mXListView.setRefreshTime("\ufffd\u0578\ufffd");
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		// The page counter goes up before the request, and the reply is handled by case 1.
		ps++;
		sendWeb(1);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the push SDK informed of this activity's pause and resume.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
