/*
 * Opens OneDetailActivity for an article id and checks what it shows against stub: header fields,
 * the article's web page, the expert rows, the like post, the share intent and the consult
 * buttons. stub is started once per class and keeps its state, so like counts are read from
 * stub.praiseSum and posts from count rather than fixed numbers. An id stub doesn't know must
 * leave the layout empty and the like button posting nothing.
 */
package com.example.rydemo.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.rydemo.StubTest;
import com.jrsy.jrsyly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneDetailActivityTest extends StubTest
{
	@Test
	public void showsTheArticleAndItsExperts() throws Exception
	{
		OneDetailActivity activity = open(OneDetailActivity.class, "5001");
		assertEquals("诊断要点 1", text(activity, R.id.tv_title));
		assertEquals("2026-02-02", text(activity, R.id.tv_riqi));
		assertEquals("皮肤科门诊", text(activity, R.id.tv_source));
		// The like test may run first and raise the sum, so it is read from stub, not fixed.
		assertEquals(String.valueOf(stub.praiseSum("5001")), text(activity, R.id.tv_like_item));
		assertEquals("340", text(activity, R.id.tv_eye_item));
		WebView webView = activity.findViewById(R.id.webView);
		// The body is a page on the API host named after the article id.
		assertEquals("http://api.app.demo.example/page/5001.html", shadowOf(webView).getLastLoadedUrl());
		ListView list = activity.findViewById(R.id.xListView_onedetail);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(2, rows.getWrappedAdapter().getCount());
		// One past the header count is the second expert row.
		assertEquals("王芳", ((TextView) rows.getView(rows.getHeadersCount() + 1, null, list).findViewById(R.id.tv_item_title)).getText());
	}

	@Test
	public void likePostsOncePerLoadAndCountsUp() throws Exception
	{
		OneDetailActivity activity = open(OneDetailActivity.class, "5001");
		int before = stub.praiseSum("5001");
		// Counts posts already made by other tests, so only this test's are compared.
		long posted = count("addContentPraise");
		tap(activity, activity.findViewById(R.id.line_zan_item));
		// Waits for the shown count instead of sleeping, as the reply comes from another thread.
		waitFor(() -> text(activity, R.id.tv_like_item).equals(String.valueOf(before + 1)));
		tap(activity, activity.findViewById(R.id.line_zan_item));
		// Gives a second post, if any were sent, time to reach stub before counting.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Only one post per load, however often like is tapped.
		assertEquals(posted + 1, count("addContentPraise"));
		assertEquals(before + 1, stub.praiseSum("5001"));
	}

	@Test
	public void shareOpensTheShareSheetWithTheLink() throws Exception
	{
		OneDetailActivity activity = open(OneDetailActivity.class, "5001");
		Intent chooser = tap(activity, activity.findViewById(R.id.img_share));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent that carries the text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("诊断要点 1 http://api.app.demo.example/index.php/Detail/share?"));
		// The id sits between other parameters in the shared link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("&id=5001&"));
	}

	@Test
	public void consultButtonsOpenTheConsultPage() throws Exception
	{
		OneDetailActivity activity = open(OneDetailActivity.class, "5001");
		String link = activity.getString(R.string.setting_consult_link);
		assertEquals(link, tap(activity, activity.findViewById(R.id.frame_message)).getStringExtra("url"));
		// The bottom bar opens the same consult page as the floating button.
		Intent web = tap(activity, activity.findViewById(R.id.bottom_window));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("url"));

		// Builds the started page to check it loads the link and its back label finishes it.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		tap(page, page.findViewById(R.id.tv_backfather));
		assertTrue(page.isFinishing());
	}

	@Test
	public void anExpertRowOpensTheExpertAndClosesTheArticle() throws Exception
	{
		OneDetailActivity activity = open(OneDetailActivity.class, "5001");
		ListView list = activity.findViewById(R.id.xListView_onedetail);
		// The first row after the header is the first expert.
		Intent started = tap(activity, list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
		assertEquals(ZjjsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("e1", started.getStringExtra("id"));
		// OneDetailAdapter sends "oneback" after opening the expert, which closes the article.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUnknownArticleKeepsTheLayoutAndLikeLocked() throws Exception
	{
		OneDetailActivity activity = open(OneDetailActivity.class, "9999");
		// Nothing is filled in, yet the screen still opens.
		assertEquals("", text(activity, R.id.tv_title));
		assertEquals("0", text(activity, R.id.tv_like_item));
		long posted = count("addContentPraise");
		tap(activity, activity.findViewById(R.id.line_zan_item));
		Thread.sleep(200);
		// The locked like button sends no post, and the article stays open.
		assertEquals(posted, count("addContentPraise"));
		assertFalse(activity.isFinishing());
	}
}
