package com.example.rydemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apistub.ApiStub;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app against the API stand-in in stubs/server, reached as its HTTP proxy. */
public abstract class StubTest
{
	protected static ApiStub stub;

	@BeforeClass
	public static void startStub() throws Exception
	{
		stub = new ApiStub(new File("stubs/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
	}

	@AfterClass
	public static void stopStub()
	{
		stub.stop();
	}

	@After
	public void destroyImageLoader()
	{
		// The loader outlives each test's Application.
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until check holds; replies come from real threads. */
	protected static void waitFor(BooleanSupplier check) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (check.getAsBoolean())
			{
				return;
			}
		}
		fail("timed out");
	}

	/** Starts the screen with the "id" extra and waits until its loading dialog closes. */
	protected static <T extends Activity> T open(Class<T> screen, String id) throws InterruptedException
	{
		T activity = Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the activity that the tap started, or null. */
	protected static Intent tap(Activity activity, View view)
	{
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static long count(String api)
	{
		return stub.requests.stream().filter(api::equals).count();
	}
}
