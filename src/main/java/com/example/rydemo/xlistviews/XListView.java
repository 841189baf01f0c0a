package com.example.rydemo.xlistviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jrsy.jrsyly.R;

/**
 * A ListView that refreshes when pulled down from its top and loads more when pulled up at its
 * bottom or when its "load more" footer is tapped. Its own header shows the pull state and the
 * last refresh time; its footer shows only while loading more is enabled.
 */
public class XListView extends ListView
{
	/** The header follows the finger at this fraction of its travel. */
	private static final float OFFSET_RATIO = 1.8f;

	public interface IXListViewListener
	{
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final LinearLayout header;
	private final TextView headerHint, headerTime;
	private final TextView footerHint;
	/** How far, in pixels, the list must be pulled before letting go refreshes or loads. */
	private final int pullDistance;

	private boolean pullRefreshEnable, pullLoadEnable;
	private boolean refreshing, loading;
	private int headerHeight;
	private float pullUp;
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);

		// A list row of height 0 would be measured to fit its content, so the header's height is
		// set on a box inside the row.
		LinearLayout headerRow = new LinearLayout(context);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		headerHint = new TextView(context);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerTime = new TextView(context);
		header.addView(headerHint);
		header.addView(headerTime);
		headerRow.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerRow, null, false);

		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerHint = new TextView(context);
		int padding = pullDistance / 5;
		footerHint.setPadding(padding, padding, padding, padding);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerHint.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startLoadMore();
			}
		});
		footer.addView(footerHint);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener)
	{
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable)
	{
		pullRefreshEnable = enable;
	}

	/** Shows the "load more" footer and allows pulling up, or hides it and forbids it. */
	public void setPullLoadEnable(boolean enable)
	{
		pullLoadEnable = enable;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Ends a refresh and puts the header back. */
	public void stopRefresh()
	{
		refreshing = false;
		setHeaderHeight(0);
	}

	/** Ends a load-more, so the next pull or tap may ask again. */
	public void stopLoadMore()
	{
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time)
	{
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// A row may take the down event, so the first event seen here starts the tracking.
		if (lastY == -1)
		{
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0))
				{
					// The header grows instead of the list scrolling.
					setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RATIO));
					return true;
				}
				if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && (pullUp > 0 || deltaY < 0))
				{
					pullUp = Math.max(0, pullUp - deltaY / OFFSET_RATIO);
					footerHint.setText(pullUp > pullDistance ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				boolean letGo = ev.getActionMasked() == MotionEvent.ACTION_UP;
				if (!refreshing && headerHeight > 0)
				{
					if (letGo && headerHeight > pullDistance)
					{
						refreshing = true;
						setHeaderHeight(pullDistance);
						headerHint.setText(R.string.xlistview_header_hint_loading);
						if (listener != null)
						{
							listener.onRefresh();
						}
					} else
					{
						setHeaderHeight(0);
					}
				}
				if (letGo && pullUp > pullDistance)
				{
					startLoadMore();
				} else if (!loading)
				{
					footerHint.setText(R.string.xlistview_footer_hint_normal);
				}
				pullUp = 0;
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore()
	{
		if (pullLoadEnable && !loading)
		{
			loading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			if (listener != null)
			{
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height)
	{
		headerHeight = Math.max(0, height);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = headerHeight;
		header.setLayoutParams(params);
		if (!refreshing)
		{
			headerHint.setText(headerHeight > pullDistance ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}
}
