// Stand-in for com.nostra13.universalimageloader.core.DisplayImageOptions of Universal-Image-Loader: how images
// are shown and cached.
package com.nostra13.universalimageloader.core;

public class DisplayImageOptions {

	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;

	private DisplayImageOptions(Builder builder) {
		imageForEmptyUri = builder.imageForEmptyUri;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
	}

	public static class Builder {
		private int imageForEmptyUri = 0;
		private int imageOnFail = 0;
		private boolean cacheInMemory = false;
		private boolean cacheOnDisc = false;

		/**
		 * Drawable shown for a null or empty URI.
		 */
		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		/**
		 * Drawable shown when loading or decoding fails.
		 */
		public Builder showImageOnFail(int imageRes) {
			imageOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cache) {
			cacheInMemory = cache;
			return this;
		}

		public Builder cacheOnDisc(boolean cache) {
			cacheOnDisc = cache;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
