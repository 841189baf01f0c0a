/*
 * Runs every test once for each of the three list screens, fed by the table of screen class, list
 * id, id prefix and full row count. Each test launches its screen, waits for the first page of 20
 * rows, then drives the XListView by drags and footer taps and checks the rows in the wrapped
 * adapter. The latest dialog's showing state serves as the loading signal throughout. withApiCut
 * points the HTTP proxy at a closed port to test failed requests and always restores it.
 */
package com.example.rydemo.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.example.rydemo.StubTest;
import com.example.rydemo.xlistviews.XListView;
import com.example.rydemo.xlistviews.XListViewTest;
import com.jrsy.jrsyly.R;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The three list screens, started as the launcher starts them; only their values differ. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListScreensTest extends StubTest
{
	@Parameters(name = "{0}")
	public static List<Object[]> screens()
	{
		// The id prefix marks each screen's rows, so "5" gives "5001" as the first id, and the
		// last number counts rows after page 2; 23 means page 2 held only 3.
		return Arrays.asList(new Object[][] {
				{ ZdActivity.class, R.id.xListView_zd, "5", 23 },
				{ ZlActivity.class, R.id.xListView_zl, "8", 21 },
				{ ZzActivity.class, R.id.xListView_zz, "3", 22 } });
	}

	private final Class<? extends Activity> screen;
	private final int listId;
	private final String ctype;
	private final int total;
	private Activity activity;
	private XListView list;

	public ListScreensTest(Class<? extends Activity> screen, int listId, String ctype, int total)
	{
		this.screen = screen;
		this.listId = listId;
		this.ctype = ctype;
		this.total = total;
	}

	/** Starts the screen from its launcher entry in the manifest. */
	private void launch()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// Fails here when the screen has no launcher entry in the manifest.
		assertTrue(entries.stream().anyMatch(entry -> entry.activityInfo.name.equals(screen.getName())));
		// Naming the class picks this screen, since other entries may answer the same launcher
		// intent.
		activity = Robolectric.buildActivity(screen, launcher.setClassName(launcher.getPackage(), screen.getName())).setup().get();
		list = activity.findViewById(listId);
	}

	private void open() throws InterruptedException
	{
		launch();
		waitFor(() -> rows().getCount() == 20);
	}

	private ListAdapter rows()
	{
		// XListView adds its own header and footer, so the list's adapter is a wrapper; the
		// wrapped one holds the data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the "load more" footer; true when that started loading. Not idled, as a reply may already wait. */
	private boolean tapLoadMore()
	{
		// The last position is the footer, whose click listener asks XListView to load more.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		return ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void opensWithThePage1OfItsOwnKind() throws Exception
	{
		open();
		// A row from another screen's kind would show a different first digit.
		assertEquals(ctype + "001", ((JSONObject) rows().getItem(0)).getString("id"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadMoreAppendsThePage2AndRefreshShowsPage1Again() throws Exception
	{
		open();
		// Moves the list to its end, where a pull-up may load more.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		XListViewTest.drag(list, 400, 50);
		waitFor(() -> rows().getCount() == total);
		// Position 20 is the first row after page 1, so page 2 was appended rather than replacing
		// it.
		assertEquals(ctype + "021", ((JSONObject) rows().getItem(20)).getString("id"));
		XListViewTest.drag(list, 400, 50);
		// With 20 rows per page, a shorter page 2 must leave neither a second pull nor a footer
		// tap loading anything.
		assertFalse("a short page turns load-more off", ShadowDialog.getLatestDialog().isShowing() || tapLoadMore());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		XListViewTest.drag(list, 50, 400);
		// A refresh replaces the rows, so the count drops back to one page.
		waitFor(() -> rows().getCount() == 20);
		assertEquals(ctype + "001", ((JSONObject) rows().getItem(0)).getString("id"));
	}

	@Test
	public void tappingARowOpensItsArticle() throws Exception
	{
		open();
		// The header is the first child, so this child is the first data row.
		Intent started = tap(activity, list.getChildAt(list.getHeaderViewsCount()));
		assertEquals(OneDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ctype + "001", started.getStringExtra("id"));
	}

	@Test
	public void floatingButtonsCallAndConsult() throws Exception
	{
		open();
		Intent web = tap(activity, activity.findViewById(R.id.frame_message));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(activity.getString(R.string.setting_consult_link), web.getStringExtra("url"));

		// The phone button starts nothing at once; it opens a confirm dialog instead.
		assertNull(tap(activity, activity.findViewById(R.id.frame_phone)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sends a full Back press, down then up, to the dialog itself.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue("Back leaves the call dialog open", dialog.isShowing());
		// Cancel closes the dialog without starting a call.
		assertNull(tap(activity, dialog.findViewById(R.id.rel_cancel)));
		assertFalse(dialog.isShowing());

		tap(activity, activity.findViewById(R.id.frame_phone));
		dialog = ShadowDialog.getLatestDialog();
		Intent call = tap(activity, dialog.findViewById(R.id.rel_ok));
		assertFalse(dialog.isShowing());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + activity.getString(R.string.setting_phone), call.getDataString());
	}

	/** Runs step with the proxy pointed at a closed port, so the API can't be reached, until loading ends. */
	private static void withApiCut(ThrowingRunnable step) throws Throwable
	{
		// Kept so later tests reach stub again through the finally below.
		String port = System.getProperty("http.proxyPort");
		// Port 0 gets a free port, and closing the socket leaves nothing listening there, so
		// requests are refused.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try
		{
			step.run();
			// Waiting inside the cut makes sure the request runs while the API is unreachable.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally
		{
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageNextTime() throws Throwable
	{
		open();
		// The first tap's request fails; the second, with the API back, must still start loading.
		withApiCut(() -> assertTrue(tapLoadMore()));
		assertTrue(tapLoadMore());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Exactly the full count shows page 2 arrived once, not a later page after a skip.
		assertEquals("page 2 is added, not skipped", total, rows().getCount());
	}

	@Test
	public void unreachableApiStillEndsLoading() throws Throwable
	{
		// launch, not open, since no page arrives and waiting for 20 rows would time out.
		withApiCut(this::launch);
		assertEquals(0, rows().getCount());
		// With no page loaded, the footer tap must not start loading.
		assertFalse("load-more stays off", tapLoadMore());
	}
}
