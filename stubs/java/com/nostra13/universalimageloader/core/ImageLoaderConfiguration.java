// Stand-in for com.nostra13.universalimageloader.core.ImageLoaderConfiguration of Universal-Image-Loader: the
// loader's context, default display options and disc cache limits.
package com.nostra13.universalimageloader.core;

import android.content.Context;

public class ImageLoaderConfiguration {

	final Context context;
	final DisplayImageOptions defaultDisplayImageOptions;
	final int discCacheSize;
	final int discCacheFileCount;
	final boolean writeLogs;

	private ImageLoaderConfiguration(Builder builder) {
		context = builder.context;
		defaultDisplayImageOptions = builder.defaultDisplayImageOptions != null
				? builder.defaultDisplayImageOptions : new DisplayImageOptions.Builder().build();
		discCacheSize = builder.discCacheSize;
		discCacheFileCount = builder.discCacheFileCount;
		writeLogs = builder.writeLogs;
	}

	public static class Builder {
		private Context context;
		private DisplayImageOptions defaultDisplayImageOptions;
		private int discCacheSize = 0;
		private int discCacheFileCount = 0;
		private boolean writeLogs = false;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
			defaultDisplayImageOptions = options;
			return this;
		}

		/**
		 * Bytes the disc cache may hold; 0 is unlimited.
		 */
		public Builder discCacheSize(int maxCacheSize) {
			// Any value is kept here, zero or negative included, unlike Universal-Image-Loader's
			// builder, which throws IllegalArgumentException unless the value is positive, here
			// and in discCacheFileCount.
			discCacheSize = maxCacheSize;
			return this;
		}

		/**
		 * Files the disc cache may hold; 0 is unlimited.
		 */
		public Builder discCacheFileCount(int maxFileCount) {
			discCacheFileCount = maxFileCount;
			return this;
		}

		public Builder writeDebugLogs() {
			writeLogs = true;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
