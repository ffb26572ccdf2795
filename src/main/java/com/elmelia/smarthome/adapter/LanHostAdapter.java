/*
 * Renders Device hosts as rows showing a name, a serial number, a connection state and an image.
 * The row whose identify equals the value given to setIdentify is marked as the current host. The
 * image comes from an "<identify>_jpg" file under UiCommon's image path when one exists, greyed
 * when the host is disconnected, and otherwise from built-in icons. Unless Globals.ISYANSHISTATE
 * is set, the more icon and its layout open HostinfoActivity for result with code 7607.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.HostinfoActivity;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import java.io.File;

/**
 * Host list for LanHostListActivity and HostListActivity.
 */
public class LanHostAdapter extends ArrayListAdapter<Device> {

	/**
	 * Compared with each device's identify on bind; only a device whose identify is "0" matches
	 * until setIdentify is called.
	 */
	private String identify = "0";
	private Activity activity;

	public LanHostAdapter(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy of position so the click listeners can read the row's device.
		final int index = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.host_raw, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.host_icon);
			holder.name = (TextView) convertView.findViewById(R.id.host_name);
			holder.currentHost = (TextView) convertView
					.findViewById(R.id.host_currentname);
			holder.xlid = (TextView) convertView.findViewById(R.id.host_xulieid);
			holder.connectState = (TextView) convertView
					.findViewById(R.id.host_connect_state);
			holder.more = (ImageView) convertView.findViewById(R.id.host_more);
			holder.moreLayout = (LinearLayout) convertView
					.findViewById(R.id.host_more_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When the flag is set, the more controls are hidden and no listeners are attached.
		if (Globals.ISYANSHISTATE) {
			holder.more.setVisibility(View.GONE);
			holder.moreLayout.setVisibility(View.GONE);
		} else {
			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HostinfoActivity.class);
					// The device is handed to HostinfoActivity through this static field rather
					// than intent extras, so it must be assigned before the activity starts.
					Globals.deviceInfo = mList.get(index);
					// The calling activity receives the result under request code 7607.
					mContext.startActivityForResult(intent, 7607);
				}
			});
			holder.moreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HostinfoActivity.class);
					Globals.deviceInfo = mList.get(index);
					mContext.startActivityForResult(intent, 7607);
				}
			});
		}

		// A null label falls back to the identify; an empty label is shown as it is.
		if (mList.get(position).getLable() == null) {
			holder.name.setText(mList.get(position).getIdentify());
		} else {
			holder.name.setText(mList.get(position).getLable());
		}

		holder.xlid.setText(activity.getString(R.string.serial_no) + "\uff1a"
				+ mList.get(position).getNo());
		holder.connectState.setText(mList.get(position).isState() ? activity
				.getString(R.string.conntected) : activity
				.getString(R.string.unconntected));
		// Reads the image from storage on every bind.
		getPicFromSD(holder.img, position, mList.get(position).getIdentify());

		// The current host is highlighted on every bind.
		if (identify.equals(mList.get(position).getIdentify())) {
			holder.name.setTextColor(activity.getResources().getColor(
					R.color.blue));
			holder.currentHost.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(activity.getResources().getColor(
					R.color.white));
			holder.currentHost.setVisibility(View.INVISIBLE);
		}

		return convertView;

	}

	/**
	 * Decodes the whole file at its full size with default options on each call. Connected hosts
	 * show the image as it is, disconnected ones show a grey copy. Without a file, host_icon or
	 * host_icon_black is chosen by the same state.
	 */
	public void getPicFromSD(ImageView img, int position, String Identify) {
		String bitmappath = UiCommon.INSTANCE.DEFAULT_DATA_IMAGEPATH
				+ File.separator + Identify + "_jpg";
		if (UiCommon.INSTANCE.isFileExists(bitmappath)) {
			BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
			Bitmap bm = BitmapFactory.decodeFile(bitmappath, btmapOptions);
			if (mList.get(position).isState()) {
				img.setImageBitmap(bm);
			} else {
				img.setImageBitmap(toGrayscale(bm));
			}
		} else {
			if (mList.get(position).isState()) {
				img.setImageResource(R.drawable.host_icon);
			} else {
				img.setImageResource(R.drawable.host_icon_black);
			}
		}
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView currentHost;
		TextView xlid;
		TextView connectState;
		ImageView more;
		LinearLayout moreLayout;
	}

	/**
	 * Builds a bitmap of the same size and draws the original into it through a colour matrix with
	 * saturation 0, which removes colour. RGB_565 has no alpha channel.
	 */
	public Bitmap toGrayscale(Bitmap bmpOriginal) {
		int height = bmpOriginal.getHeight();
		int width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;

	}

	/**
	 * Takes effect on the next bind, so a data change must be notified to move the highlight.
	 */
	public void setIdentify(String identify) {
		this.identify = identify;
	}

}
