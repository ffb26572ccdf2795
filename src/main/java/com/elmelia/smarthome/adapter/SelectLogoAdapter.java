/*
 * Shows selectable scene logos in a grid. Each tile draws its SceneLogo drawable and a check icon
 * that is visible only while that logo's isSelect is true. Tiles take the width and height given
 * to the constructor.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.SceneLogo;

public class SelectLogoAdapter extends ArrayListAdapter<SceneLogo> {

	private boolean isEditState=false;
	private int width;
	private int height;
	
	public SelectLogoAdapter(Activity context,int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		ViewHolder holder=null;
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
		 			R.layout.select_logo_item, null);
		 	holder=new ViewHolder();
		 	holder.logoImg=(ImageView) contentView.findViewById(R.id.select_logo_item_iv);
		 	holder.selectIv=(ImageView) contentView.findViewById(R.id.select_logo_item_chooseicon);
		 
		 	// The size is set only on newly inflated tiles, so recycled tiles keep it; the cast
		 	// needs a LinearLayout root.
		 	AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,height);
			((LinearLayout)contentView).setLayoutParams(params);
		 	contentView.setTag(holder);
		}else{
			holder=(ViewHolder) contentView.getTag();
		}
		holder.logoImg.setImageResource(mList.get(position).getDrawable());
		// Visibility is set in both branches so that a recycled tile drops a check left over from
		// another logo.
		if(mList.get(position).isSelect()){
			holder.selectIv.setVisibility(View.VISIBLE);
		}else{
			holder.selectIv.setVisibility(View.GONE);
		}
		
		return contentView;
	}

	public void setEditState(boolean editState){
		isEditState = editState;
	}
	
	public boolean getEditState(){
		return isEditState;
	}
	
	
	static class ViewHolder{
		ImageView logoImg;
		ImageView selectIv;
	}
	
	

}
