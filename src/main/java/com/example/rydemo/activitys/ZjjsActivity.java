/*
 * Shows one consultant's detail page for the id passed in the intent, and offers online and phone
 * consultation. findViews binds the views, reads the id and sends a single request through
 * sendWeb. The reply reaches the handler on the UI thread, which fills the name, counts, texts and
 * picture, and stores the phone number and consult link. The online button opens that link in
 * WebViewActivity, and the phone button opens a dialog whose confirm button dials the stored
 * number. Before the reply arrives both stored values are empty, so neither action goes through.
 */
package com.example.rydemo.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.rydemo.AppManager;
import com.example.rydemo.Appl;
import com.example.rydemo.BaseActivity;
import com.example.rydemo.images.RoundImageViewByXfermode;
import com.example.rydemo.thread.RequestThread;
import com.example.rydemo.utils.LogUtils;
import com.example.rydemo.utils.RotateImageViewAware;
import com.example.rydemo.utils.UniversalImageLoadTool;
import com.jrsy.jrsyly.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZjjsActivity extends BaseActivity
{
	private static final String tag = "ZjjsActivity";
	private ZjjsActivity mZjjsActivity;
	private RoundImageViewByXfermode mimage_tx;
	private TextView mtv_name, mtv_type, mtv_yyrs_count, mtv_zxcs_count, mtv_jj_content, mtv_ry_content, mtv_sc_content;
	private Button mbtn_zxzx, mbtn_dhzx;// 在线咨询，电话咨询

	private TextView tv_backfather;//返回

	/**
	 * Filled from the reply's phone key. While it is empty, confirming the phone dialog only logs.
	 */
	private String number;//联系方式
	/**
	 * Read from the intent's id extra and sent unchanged as the id parameter.
	 */
	private String id;
	private JSONArray arr = new JSONArray();
	/**
	 * expertjson is the reply's data object, and detailjson is the expert object inside it, which
	 * supplies every displayed field.
	 */
	private JSONObject expertjson,detailjson;
	private Dialog phoneDialog;
	private Appl appl;
	/**
	 * Set to this activity in findViews and used for the dialog and intents, so findViews must run
	 * before any click.
	 */
	private Activity context;

	private String set_type = "get";
	/**
	 * Taken from the reply's consultLink key; the online button does nothing while it is empty.
	 */
	private String consultLink;

	/**
	 * Runs on the thread that built the activity, so it may update views. Only what 0 is handled,
	 * matching the single request sendWeb sends.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			JSONObject result = null;
			int code;
			switch (msg.what)
			{
				case 0:
					dismissLoading();
					LogUtils.e(tag, strJson);
					try
					{
						result = new JSONObject(strJson);
						// Only code 200 fills the page. Any other code, including a missing one
						// read as 0, just logs.
						code = result.optInt("code");
						if (code == 200)
						{
							expertjson = result.optJSONObject("data");
							if (expertjson != null)
							{
								detailjson = expertjson.optJSONObject("expert");
								if (detailjson != null)
								{
									String detail_name = detailjson.optString("name");
									// Each field is written only when non-empty, since optString
									// returns an empty string for a missing key. Otherwise the
									// layout's own text stays in place.
									if (!TextUtils.isEmpty(detail_name))
									{
										mtv_name.setText(detail_name);
									}
									// Stored even when empty; the dialog checks it before dialing.
									number = detailjson.optString("phone");

									String detail_accomplishment = detailjson.optString("accomplishment");
									if (!TextUtils.isEmpty(detail_accomplishment))
									{
										mtv_type.setText(detail_accomplishment);
									}

									String detail_appointSum = detailjson.optString("appointSum");
									if (!TextUtils.isEmpty(detail_appointSum))
									{
										mtv_yyrs_count.setText(detail_appointSum);
									}
									String detail_consultSum = detailjson.optString("consultSum");
									if (!TextUtils.isEmpty(detail_consultSum))
									{
										mtv_zxcs_count.setText(detail_consultSum);
									}

									// Kept for the online-consult button rather than displayed.
									consultLink = detailjson.optString("consultLink");

									String detail_summany = detailjson.optString("summany");//介绍
									if (!TextUtils.isEmpty(detail_summany))
									{
										mtv_jj_content.setText(detail_summany);
									}
									String detail_adept = detailjson.optString("adept");//擅长
									if (!TextUtils.isEmpty(detail_adept))
									{
										mtv_sc_content.setText(detail_adept);
									}
									String detail_accomplishments = detailjson.optString("accomplishments");//荣誉
									if (!TextUtils.isEmpty(detail_accomplishments))
									{
										mtv_ry_content.setText(detail_accomplishments);
									}
									String detail_pic = detailjson.optString("pic");//图片
									// Without a pic value the avatar keeps whatever the layout
									// gives it.
									if (!TextUtils.isEmpty(detail_pic))
									{
										LogUtils.e(tag, "zjjs图片:" + detail_pic);

										UniversalImageLoadTool.disPlay(detail_pic, new RotateImageViewAware(mimage_tx, detail_pic), R.drawable.loading);
									}
								} else
								{
									LogUtils.e(tag, "twofragment 暂无数据");
								}
							}
						} else
						{
							LogUtils.e(tag, "请求数据失败");
						}
					} catch (Exception e)
					{
						// A reply that is not valid JSON fails when the JSONObject is built,
						// before any view is changed.
						e.printStackTrace();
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
		setContentView(R.layout.lay_zjjs_activity);
		mZjjsActivity = this;
		context = this;

		tv_backfather = (TextView) findViewById(R.id.tv_backfather);

		mimage_tx = (RoundImageViewByXfermode) findViewById(R.id.image_tx);

		mtv_name = (TextView) findViewById(R.id.tv_name);
		mtv_type = (TextView) findViewById(R.id.tv_type);
		mtv_yyrs_count = (TextView) findViewById(R.id.tv_yyrs_count);
		mtv_zxcs_count = (TextView) findViewById(R.id.tv_zxcs_count);

		mtv_jj_content = (TextView) findViewById(R.id.tv_jj_content);
		mtv_ry_content = (TextView) findViewById(R.id.tv_ry_content);
		mtv_sc_content = (TextView) findViewById(R.id.tv_sc_content);

		mbtn_zxzx = (Button) findViewById(R.id.btn_zxzx);
		mbtn_dhzx = (Button) findViewById(R.id.btn_dhzx);

		appl = Appl.getAppIns();

		id = getIntent().getStringExtra("id");
		LogUtils.e(tag, id);

		// The request is sent only after every view and the id are in place, because the handler
		// writes straight into those views.
		sendWeb(0);
	}

	/**
	 * Builds the query from id, plus city when the app object has one. Only flag 0 sends a
	 * request, with 0 as the code the handler switches on.
	 */
	private void sendWeb(int flag)
	{
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("id", id);
		if (!TextUtils.isEmpty(appl.getCity()))
		{
			partmers.put("city", appl.getCity());
		}
		showLoading();
		if (flag == 0)
		{
			new RequestThread(handler, "edition=1.0&interface=Index&api=consultationDetail", 0, partmers,set_type);
		}
	}

	/**
	 * Makes the status bar translucent with a transparent colour. setStatusBarColor needs API 21,
	 * which is why the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	private void setStatusBar()
	{
		Window window = mZjjsActivity.getWindow();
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
		mbtn_zxzx.setOnClickListener(this);
		mbtn_dhzx.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_backfather://点击返回
				AppManager.getAppManager().finishActivity(this);
				break;
			case R.id.btn_zxzx://在线咨询
				if (!TextUtils.isEmpty(consultLink))
				{
					Intent urlIntent = new Intent(context, WebViewActivity.class);
					urlIntent.putExtra("url", consultLink);
					context.startActivity(urlIntent);
				}
				break;
			case R.id.btn_dhzx://电话咨询
				// The dialog opens even without a number; the number is checked only on confirm.
				showPhoneDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 显示拨打电话
	 */
	private void showPhoneDialog()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_phone, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		phoneDialog = builder.create();
		// Shown before the window content is replaced, because AlertDialog installs its own layout
		// on first show.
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
				if (!TextUtils.isEmpty(number))
				{
					// ACTION_CALL places the call directly instead of opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					startActivity(intent);
				} else
				{
					LogUtils.e(tag, "电话号为空");
				}

			}
		});
	}

	/**
	 * Swallows the first Back press, so the dialog closes only through its buttons.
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
