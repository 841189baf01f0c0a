package com.example.rydemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jrsy.jrsyly.R;

/**
 * Base of every screen: registers it with AppManager, then builds it through findViews(), init()
 * and setListeners(), in that order, and hands clicks on to widgetClick().
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener
{
	protected Context context;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		findViews();
		init();
		setListeners();
	}

	protected abstract void findViews();

	protected abstract void init();

	protected abstract void setListeners();

	protected abstract void widgetClick(View v);

	@Override
	public void onClick(View v)
	{
		widgetClick(v);
	}

	/** Shows the one loading dialog; a second call while it shows does nothing. */
	protected void showLoading()
	{
		if (loadingDialog == null)
		{
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.loading));
		}
		if (!loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
	}

	/** Hides the loading dialog; harmless when none is showing. */
	protected void dismissLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
}
