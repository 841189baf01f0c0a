/*
 * Robolectric tests for XListView's pull-to-refresh and load-more. Before each test, a 30-row list
 * is shown in a bare activity, with a listener that only counts its calls. The tests use scripted
 * drags and clicks on the adapter's last view. They check that each action fires only while
 * enabled, fires once until its stop method is called, and then can fire again.
 */
package com.example.rydemo.xlistviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest
{
	private XListView list;
	private int refreshes, loads;

	@Before
	public void showList()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(30, "row")));
		list.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				refreshes++;
			}

			@Override
			public void onLoadMore()
			{
				loads++;
			}
		});
		activity.setContentView(list);
		// Running the main looper until idle lets layout and posted work finish before any test
		// touches the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger over the list from fromY to toY, in steps, and lets go. */
	public static void drag(XListView list, float fromY, float toY)
	{
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int step = 1; step <= 5; step++)
		{
			// The five moves, 20 ms apart, interpolate evenly; from 10 to 300 they land at y = 68,
			// 126, 184, 242 and 300. The UP follows at 120 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		// Idling after the UP lets spring-back animations and listener calls posted to the main
		// thread run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapFooter()
	{
		// The adapter's last position is built and its click handler is run directly, with no
		// touch involved.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	@Test
	public void refreshNeedsALongEnoughPullWhileEnabledAndRunsOnceUntilStopped()
	{
		drag(list, 10, 300);
		assertEquals("refresh is off until enabled", 0, refreshes);
		list.setPullRefreshEnable(true);
		// A 50-pixel pull is too short to trigger a refresh.
		drag(list, 10, 60);
		assertEquals("a short pull springs back", 0, refreshes);
		drag(list, 10, 300);
		// A second full pull while the first refresh is still running must not call onRefresh
		// again.
		drag(list, 10, 300);
		assertEquals(1, refreshes);
		list.stopRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is checked after stopRefresh and idling, once the header has collapsed back to
		// zero height.
		assertEquals("the header takes no room at rest", 0, list.getChildAt(0).getHeight());
		drag(list, 10, 300);
		assertEquals(2, refreshes);
	}

	@Test
	public void loadMoreRunsOnceUntilStoppedAndOnlyWhileEnabled()
	{
		tapFooter();
		assertEquals("load is off until enabled", 0, loads);
		list.setPullLoadEnable(true);
		tapFooter();
		tapFooter();
		assertEquals(1, loads);
		list.stopLoadMore();
		// Selecting near the end puts the list at its bottom, so the upward drag from 300 to 10
		// acts as a pull-up that loads more.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 300, 10);
		assertEquals(2, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		// With load disabled, the same pull-up leaves the count at 2.
		drag(list, 300, 10);
		assertEquals(2, loads);
	}
}
