/*
 * Fills a grid with alarm pictures and videos from a list of AlarmResource items. Each item is
 * loaded through an ImageLoader call that takes its type, the Globals credentials, a loading
 * listener and a DecoderListener. The DecoderListener decodes a frame with a fresh Decoder through
 * UiCommon.getH264Imageloader. When loading completes, a play overlay is shown only for items of
 * type "h264".
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.AlarmResource;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.mm.android.avplaysdk.decoder.Decoder;
import com.nostra13.universalimageloader.core.DecoderListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class MyGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context context;
	private ArrayList<AlarmResource> resources;

	public MyGridAdapter(ArrayList<AlarmResource> resources, Context context) {
		this.resources = resources;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, which keeps getItem from being called on it.
		return resources == null ? 0 : resources.size();
	}

	@Override
	public AlarmResource getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
		ImageView video;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyGridViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();

			convertView = mLayoutInflater
					.inflate(R.layout.gridview_item, parent, false);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.album_image);
			viewHolder.video = (ImageView) convertView
					.findViewById(R.id.album_video_play);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}

		final AlarmResource resource = getItem(position);
		final String url = resource.getPicUrl();
		// The type is later compared with equals, so it must not be null.
		final String type = resource.getPictype();


		final String userName = Globals.USERNAME;
		final String userPass = Globals.PASSWORD;
		// The overlay's visibility is set only on completion; after a failure or cancel, a
		// recycled cell keeps its previous overlay state.
		ImageLoader.getInstance().displayImage(url, type, viewHolder.imageView,userName,userPass, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (type.equals("h264")) {
							viewHolder.video.setVisibility(View.VISIBLE);
						} else {
							viewHolder.video.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				}, new DecoderListener() {

					@Override
					public Bitmap decodeData(String videoUrl,String deviceSerial, String deviceVerifyCode) {
						// Each decode uses its own Decoder and destroys it after the frame is
						// taken, so no decoder is shared between cells.
						Decoder decoderH264 = new Decoder();
						Bitmap bitmap = UiCommon.getH264Imageloader(videoUrl,
								decoderH264, deviceSerial, deviceVerifyCode);
						decoderH264.destroy();
						return bitmap;
					}

				});
		return convertView;
	}



}
