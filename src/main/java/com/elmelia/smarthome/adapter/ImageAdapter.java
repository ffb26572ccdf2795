/*
 * Feeds a Gallery with a fixed list of twelve region icon drawables. Each icon is shown as a 120
 * by 120 ImageView stretched to fit. getPosition and getResId convert between a drawable id and
 * its place in the list.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elmelia.smarthome.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	/**
	 * The order items are added in the constructor defines each icon's position, for example
	 * region_01_icon at 0 and region_12_icon at 11.
	 */
	private ArrayList<Integer> residList = new ArrayList<Integer>();

	private Context mcontext;

	public ImageAdapter(Context c) {

		mcontext = c;

		residList.add(R.drawable.region_01_icon);
		residList.add(R.drawable.region_02_icon);
		residList.add(R.drawable.region_03_icon);
		residList.add(R.drawable.region_04_icon);
		residList.add(R.drawable.region_05_icon);
		residList.add(R.drawable.region_06_icon);
		residList.add(R.drawable.region_07_icon);
		residList.add(R.drawable.region_08_icon);
		residList.add(R.drawable.region_09_icon);
		residList.add(R.drawable.region_10_icon);
		residList.add(R.drawable.region_11_icon);
		residList.add(R.drawable.region_12_icon);

	}
	
	/**
	 * Linear search that returns the first matching index, or -1 when the id is not one of the
	 * twelve. For example, region_03_icon gives 2.
	 */
	public int getPosition(int resid){
		for(int i=0; i<residList.size(); i++){
			if(resid == residList.get(i))
				return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return residList.size();
	}

	@Override
	public Object getItem(int position) {
		return residList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	/**
	 * Valid only for positions 0 to 11; any other value throws IndexOutOfBoundsException from the
	 * list.
	 */
	public int getResId(int position){
		return residList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView mImageView;

		// A new or recycled view gets the icon of its position.
		if (convertView == null) {
			mImageView = new ImageView(mcontext);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Gallery.LayoutParams sizes are in pixels, so the icon size does not scale with
			// screen density.
			mImageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
		} else {
			mImageView = (ImageView) convertView;
		}
		mImageView.setImageResource(residList.get(position));
		return mImageView;
	}
}
