package com.example.rydemo.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/** The ImageView that a picture at uri is shown in, as Universal Image Loader takes it. */
public class RotateImageViewAware extends ImageViewAware
{
	public RotateImageViewAware(ImageView imageView, String uri)
	{
		super(imageView);
	}
}
