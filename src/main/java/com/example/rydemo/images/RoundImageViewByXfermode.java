package com.example.rydemo.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the largest circle that fits it: the picture is drawn on a
 * layer, then a mask of that circle is laid over the whole view with PorterDuff DST_IN, which keeps
 * the picture only where the mask is opaque.
 */
public class RoundImageViewByXfermode extends ImageView
{
	private final Paint maskPaint = new Paint();
	private Bitmap mask;

	public RoundImageViewByXfermode(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mask = null;
		if (w > 0 && h > 0)
		{
			mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			new Canvas(mask).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, new Paint(Paint.ANTI_ALIAS_FLAG));
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mask == null)
		{
			super.onDraw(canvas);
			return;
		}
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}
}
