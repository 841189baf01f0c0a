/*
 * Built by BaseActivity's onCreate in its fixed order: findViews inflates the layout and finds
 * both views, init loads the page from the intent, and setListeners wires the back label. A tap on
 * that label goes through widgetClick to AppManager, which drops this screen from its shared stack
 * before finishing it, and pause and resume are passed on to JPush.
 */
package com.example.rydemo.activitys;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.rydemo.AppManager;
import com.example.rydemo.BaseActivity;
import com.jrsy.jrsyly.R;

/**
 * Shows the web page named by the intent's "url" extra, following its links inside itself.
 */
public class WebViewActivity extends BaseActivity
{
	private TextView tv_backfather;
	private WebView webView;

	@Override
	protected void findViews()
	{
		// The layout must be set before the two lookups below, or they find nothing.
		setContentView(R.layout.lay_webview_activity);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void init()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes tapped links load in this view rather than leaving the app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void setListeners()
	{
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v)
	{
		if (v.getId() == R.id.tv_backfather)
		{
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
	}
}
