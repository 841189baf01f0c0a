/*
 * Robolectric tests for the ZjjsActivity profile screen, opened through the StubTest helpers with
 * the id "e1" or "e2". They check that the text fields are filled in, that the avatar placeholder
 * is replaced by the loaded picture and drawn clipped to a circle, and what the two consult
 * buttons start. One button starts WebViewActivity with a url extra. The other shows a confirm
 * dialog whose OK starts a phone call, or starts nothing when there is no number.
 */
package com.example.rydemo.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.example.rydemo.StubTest;
import com.jrsy.jrsyly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZjjsActivityTest extends StubTest
{
	/** Taps the phone button, then the dialog's OK; returns what that started. */
	private static Intent callThroughDialog(ZjjsActivity activity)
	{
		// The dialog is fetched only after this tap because getLatestDialog returns the most
		// recently shown dialog; fetching it earlier would find none or a stale one.
		tap(activity, activity.findViewById(R.id.btn_dhzx));
		Dialog dialog = ShadowDialog.getLatestDialog();
		Intent started = tap(activity, dialog.findViewById(R.id.rel_ok));
		// OK must close the dialog whether or not it started anything, so this check also covers
		// the null case used by anExpertWithoutPhoneDialsNothing.
		assertFalse(dialog.isShowing());
		return started;
	}

	/**
	 * Native graphics mode makes drawing onto a Canvas produce real pixels, so the getPixel checks
	 * below see what the view drew.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheProfileAndTheAvatar() throws Exception
	{
		ZjjsActivity activity = open(ZjjsActivity.class, "e1");
		assertEquals("李明", text(activity, R.id.tv_name));
		assertEquals("主任医师", text(activity, R.id.tv_type));
		assertEquals("128", text(activity, R.id.tv_yyrs_count));
		assertEquals("560", text(activity, R.id.tv_zxcs_count));
		assertEquals("从事皮肤科临床工作二十年。", text(activity, R.id.tv_jj_content));
		assertEquals("白癜风、湿疹的诊断与治疗。", text(activity, R.id.tv_sc_content));
		assertEquals("省级优秀医师。", text(activity, R.id.tv_ry_content));
		ImageView avatar = activity.findViewById(R.id.image_tx);
		// The stand-in's picture is 40 x 30, the placeholder 48 x 48.
		waitFor(() -> {
			Drawable shown = avatar.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 40;
		});
		// A height of 30 confirms that the bitmap shown is the loaded picture at its own size.
		assertEquals(30, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
		// Drawn, the picture is cut to a circle.
		Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(drawn));
		// The centre of the view lies inside the circle, so it shows the picture's opaque colour.
		assertEquals(0xFF1E88E5, drawn.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
		// Pixel (1, 1) sits in the corner outside the circle, so it stays fully transparent (0).
		assertEquals(0, drawn.getPixel(1, 1));
	}

	@Test
	public void consultButtonsOpenTheLinkAndCallThePhone() throws Exception
	{
		ZjjsActivity activity = open(ZjjsActivity.class, "e1");
		Intent web = tap(activity, activity.findViewById(R.id.btn_zxzx));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The link ends with the same id, "e1", that the screen was opened with.
		assertEquals("http://api.app.demo.example/consult/e1.html", web.getStringExtra("url"));
		Intent call = callThroughDialog(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01088886666", call.getDataString());
	}

	@Test
	public void anExpertWithoutPhoneDialsNothing() throws Exception
	{
		ZjjsActivity activity = open(ZjjsActivity.class, "e2");
		assertEquals("王芳", text(activity, R.id.tv_name));
		// With no phone number, OK still closes the dialog (checked in callThroughDialog), but tap
		// reports that no intent was started.
		assertNull(callThroughDialog(activity));
	}
}
