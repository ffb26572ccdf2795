/*
 * Builds the rows of a device-control list hosted by a ZNKZActivity. Row 0 is a grid of lights fed
 * from the list given to setLightList, so that list must be set before the row is drawn. Every
 * later row is a dimmable-light or shade control, chosen by the item's type. Button taps never
 * change the item itself: they compute a target level and pass it, with the item's type and id, to
 * the activity's moveLevelObject or stopLevelObject.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activity.ZNKZActivity;
import com.elmelia.smarthome.bean.ConfigObj;

import java.util.ArrayList;

public class ZZKZAdapter extends ArrayListAdapter<ConfigObj>{

	private int screenWidth = 0;
	/**
	 * Cell size for the nested light grid; height is also the height of each grid row.
	 */
	private int width;
	private int height;
	private ZNKZActivity activity;
	private ArrayList<ConfigObj> lightList;
	public ZZKZAdapter(Activity context,  int width, int height){
		super(context);
		this.width = width;
		this.height = height;
		// Throws ClassCastException unless the context is a ZNKZActivity.
		this.activity = (ZNKZActivity)context;
	}
	
	public void setLightList(ArrayList<ConfigObj> lightList){
		this.lightList = lightList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and view are made on each call; convertView is returned as passed only when
		// position is above 0 and the type is null.
		ViewHolder holder = new ViewHolder();
		final ConfigObj obj = (ConfigObj) getItem(position);
		if(position == 0){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tab_gridview, null);
			holder.gridView = (GridView)convertView.findViewById(R.id.tab_content_light_grid);
			LightGridAdapter lAdapter = new LightGridAdapter(mContext, width, height);
			lAdapter.setList(lightList);
			holder.gridView.setAdapter(lAdapter);
			
			//设置gridview的高度
			ViewGroup.LayoutParams params = holder.gridView.getLayoutParams(); 
		    // One row per three lights, rounded up: 7 lights at height 100 gives ceil(7/3.0) = 3
		    // rows, so 300.
		    params.height =(int)(height*Math.ceil(lightList.size()/3.0)); 
		    holder.gridView.setLayoutParams(params); 
		}else if(obj.getType() != null){
			if(obj.getType().equals("DimmableLight")){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tab_dimmablelightitem, null);
				holder.name = (TextView)convertView.findViewById(R.id.dlight_name);
				holder.img = (ImageView)convertView.findViewById(R.id.dlight_img);
				holder.closeBtn = (ImageView)convertView.findViewById(R.id.dlight_minus);
				holder.openBtn = (ImageView)convertView.findViewById(R.id.dlight_add);
				holder.centerImg = (ImageButton)convertView.findViewById(R.id.dlight_center);
				
				holder.centerImg.setImageResource(R.drawable.btn_dimmablelight_open);
				int value = 0;
				// Null or empty counts as 0; other non-numeric text makes parseInt throw
				// NumberFormatException.
				if(obj.getValue()!=null&&!obj.getValue().equals("")){
					value = Integer.parseInt(obj.getValue());
				}
				
				// Steps of 32 pick one of nine pictures: 0 also swaps the centre button to its
				// closed drawable, 100 falls under 128 for picture 4, a negative value gets
				// picture 1 and one above 256 sets none.
				if(value == 0){
					holder.img.setImageResource(R.drawable.dimmablelight_0);
					holder.centerImg.setImageResource(R.drawable.btn_dimmablelight_close);
				}else if(value <= 32){
					holder.img.setImageResource(R.drawable.dimmablelight_1);
				}else if(value <= 64){
					holder.img.setImageResource(R.drawable.dimmablelight_2);
					
				}else if(value <= 96){
					holder.img.setImageResource(R.drawable.dimmablelight_3);
				}else if(value <= 128){
					holder.img.setImageResource(R.drawable.dimmablelight_4);
					
				}else if(value <= 160){
					holder.img.setImageResource(R.drawable.dimmablelight_5);
					
				}else if(value <= 192){
					holder.img.setImageResource(R.drawable.dimmablelight_6);
					
				}else if(value <= 224){
					holder.img.setImageResource(R.drawable.dimmablelight_7);
					
				}else if(value <= 256){
					holder.img.setImageResource(R.drawable.dimmablelight_8);
					
				}
				
				// The layout root must be a LinearLayout for the cast below.
				holder.name.setText(obj.getName());
				((LinearLayout)convertView).getBackground().setAlpha(40);
				
				holder.closeBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Clicks re-read the item's value at tap time, not the value that was
						// drawn.
						int value = 0;
						if(obj.getValue()!=null&&!obj.getValue().equals("")){
							value = Integer.parseInt(obj.getValue());
						}
						// Down 32, floored at 0: 100 sends 68, 20 sends 0; at 0 nothing is sent.
						if(value != 0){
							if((value-32)<0){
								value = 0;
							}else{
								value = value - 32;
							}
							Log.i("Test", "\ufffd\ufffd\ufffd\ufffd\u01bc\ufffd\ufffd\ufffd");
							activity.moveLevelObject(obj.getType(), obj.getId(), value);
						}
					}
				});
				
				holder.openBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {

						int value = 0;
						if(obj.getValue()!=null&&!obj.getValue().equals("")){
							value = Integer.parseInt(obj.getValue());
						}
						// Up 32, capped at 255: 240 sends 255; at 255 or more nothing is sent.
						if(value < 255){
							if((value+32)>255){
								value = 255;
							}else{
								value = value + 32;
							}
							Log.i("Test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd "+value);
							activity.moveLevelObject(obj.getType(), obj.getId(), value);
						}
					
					}
				});
				
				holder.centerImg.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						int value = 0;
						if(obj.getValue()!=null&&!obj.getValue().equals("")){
							value = Integer.parseInt(obj.getValue());
						}
						// Below 32 counts as off and sends 255; anything else sends 0.
						if(value < 32){
							value = 255;
						}else{
							value = 0;
						}
						activity.moveLevelObject(obj.getType(), obj.getId(), value);
					
					}
				});
			}
			else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tab_shadeitem, null);
				holder.name = (TextView)convertView.findViewById(R.id.shade_name);
				holder.openImg = (ImageView)convertView.findViewById(R.id.shade_open_img);
				holder.closeImg = (ImageView)convertView.findViewById(R.id.shade_close_img);
				holder.openBtn = (ImageView)convertView.findViewById(R.id.shade_open);
				holder.stopBtn = (ImageView)convertView.findViewById(R.id.shade_stop);
				holder.closeBtn = (ImageView)convertView.findViewById(R.id.shade_close);
				setView(holder,obj);
			}
			
		}
		
		return convertView;
	}

	private void setView(ViewHolder holder, final ConfigObj configObj){
		String value = configObj.getValue();
		holder.name.setText(configObj.getName());
		// Only the exact string "0" skips setMargin; null or empty reach it and count as 1.
		if("0".equals(value)){
			holder.closeImg.getBackground().setAlpha(180);
		}else{
			setMargin(holder.closeImg, value);
		}
		
		// Shade buttons send fixed targets, 255 to open and 0 to close, whatever the current
		// value.
		holder.openBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.i("Test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				activity.moveLevelObject(configObj.getType(), configObj.getId(), 255);
			}
		});
		
		holder.stopBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.i("Test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0363");
				
				activity.stopLevelObject(configObj.getType(), configObj.getId());
			}
		});
		
		holder.closeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			Log.i("Test", "\ufffd\ufffd\ufffd\ufffd\ufffd\u0631\ufffd");
				
				activity.moveLevelObject(configObj.getType(), configObj.getId(), 0);
			}
		});
		
	}
	
	private void setMargin(ImageView img,String value){
		
		String s = "";
		if(value==null||value.equals("")){
			s = "1";
		}else{
			s = value;
		}
		screenWidth = mContext.getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  
		// The value over 254 sets the right margin: on a 1080-pixel screen 127 gives 0.5, a
		// 540-pixel margin; non-numeric text makes Float.valueOf throw.
		float degree = Float.valueOf(s)/254f;
		lp3.rightMargin = (int) (screenWidth*degree);  
		img.setLayoutParams(lp3); 
		img.getBackground().setAlpha(180);
	}
	/**
	 * Each branch fills only its own fields: the grid row fills gridView, the dimmable row fills
	 * name, img, closeBtn, openBtn and centerImg, and the shade row fills name, openImg, closeImg
	 * and its three buttons.
	 */
	public class ViewHolder{
		TextView name;
		ImageView openImg;
		ImageView closeImg;
		ImageView openBtn;
		ImageView stopBtn;
		ImageView closeBtn;
		ImageView img;
		
		GridView gridView;
		
		ImageButton centerImg;
	}
	
}
