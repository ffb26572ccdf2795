/*
 * Shows a swipeable full-screen pager over a list of alarm resources, starting at a requested
 * page. onCreate reads the list and the start index from the Intent, and the inner adapter builds
 * one page per resource. Each page loads its picture through ImageLoader with the global
 * credentials; a DecoderListener turns a clip into a single frame. A counter tracks the current
 * page, and tapping an image closes the screen.
 */
package com.elmelia.smarthome.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ExActivity;
import com.elmelia.smarthome.bean.AlarmResource;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.mm.android.avplaysdk.decoder.Decoder;
import com.nostra13.universalimageloader.core.DecoderListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 报警图片查看器：左右翻看报警的图片 ("img") 和录像 ("h264"，解出一帧显示)，点击图片退出。
 * Intent 参数：image_urls (ArrayList&lt;AlarmResource&gt;)，image_index (起始页)。
 */
public class ImagePagerActivity extends ExActivity {

	/**
	 * Never null after onCreate, because a missing extra is replaced by an empty list; the adapter
	 * and the indicator both read its size.
	 */
	private ArrayList<AlarmResource> urls;
	private TextView indicator;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// The unchecked cast relies on the sender putting an ArrayList of AlarmResource under
		// "image_urls".
		urls = (ArrayList<AlarmResource>) getIntent().getSerializableExtra("image_urls");
		// Without this, getCount and showIndicator would throw when the extra is absent.
		if (urls == null) {
			urls = new ArrayList<AlarmResource>();
		}
		int index = getIntent().getIntExtra("image_index", 0);
		indicator = (TextView) findViewById(R.id.image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps the index to the page range, so an index past the end opens the last
		// page.
		pager.setCurrentItem(index);
		// Needed because onPageSelected does not fire when the pager stays on page 0, and reading
		// getCurrentItem shows the clamped page.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Shows a one-based position; for example, the third of five pages reads 3 of 5.
		indicator.setText(getString(R.string.image_indicator, position + 1, urls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key returned by instantiateItem, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching to the container, because the page is added once it is
			// fully set up.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_pager_item,
					container, false);
			ImageView image = (ImageView) page.findViewById(R.id.image_item);
			final View loading = page.findViewById(R.id.image_loading);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			AlarmResource resource = urls.get(position);
			// The loading indicator shows while a load is running and hides on success, failure or
			// cancel. A failure also shows a toast, and the page stays in place.
			ImageLoader.getInstance().displayImage(resource.getPicUrl(), resource.getPictype(), image,
					Globals.USERNAME, Globals.PASSWORD, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
							Toast.makeText(ImagePagerActivity.this, R.string.load_fail, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							loading.setVisibility(View.GONE);
						}
					}, new DecoderListener() {
						@Override
						public Bitmap decodeData(String videoUrl, String deviceSerial, String deviceVerifyCode) {
							// 录像只解出一帧，解码器用完即销毁
							Decoder decoder = new Decoder();
							// Creates a new decoder for each frame request and destroys it right
							// after, so no decoder is shared between pages.
							Bitmap bitmap = UiCommon.getH264Imageloader(videoUrl, decoder, deviceSerial,
									deviceVerifyCode);
							decoder.destroy();
							return bitmap;
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added, keeping the container in step with
			// the pages the pager keeps.
			container.removeView((View) object);
		}
	}
}
