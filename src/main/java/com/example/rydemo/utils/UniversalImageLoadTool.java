package com.example.rydemo.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** Loads pictures through Universal Image Loader, set up by Appl. */
public class UniversalImageLoadTool
{
	/** Shows uri in imageAware, and defaultResId while it loads, when it fails or when uri is empty. */
	public static void disPlay(String uri, ImageAware imageAware, int defaultResId)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, imageAware, options);
	}
}
