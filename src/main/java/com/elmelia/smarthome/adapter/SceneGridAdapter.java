/*
 * Fills a scene grid whose tiles take the width and height passed to the constructor. An item with
 * a null or empty name is drawn as the add-scene tile; other items show their scene image or a
 * default. In edit state every tile but the last shows a delete icon. That icon asks the current
 * home controller to delete the scene and removes it from the list only when the delete succeeds.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Scene;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.torvato.smarthomesdk.SHHCDefine;

public class SceneGridAdapter extends ArrayListAdapter<Scene> {

	private boolean isEditState = false;
	private int width;
	private int height;

	public SceneGridAdapter(Activity context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.area_raw, null);
			holder = new ViewHolder();
			holder.name = (TextView) contentView.findViewById(R.id.area_name);
			holder.addImg = (ImageView) contentView.findViewById(R.id.area_addimg);
			holder.deleteImg = (ImageView) contentView
					.findViewById(R.id.area_deleteicon);
			holder.logoImg = (ImageView) contentView.findViewById(R.id.area_logo_iv);
			// The size is applied only when a tile is inflated, and the layout's root must be a
			// LinearLayout for this cast.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			((LinearLayout)contentView).setLayoutParams(params);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		if(mList.get(position).getName()==null || mList.get(position).getName().equals("")){
			holder.logoImg.setImageResource(R.drawable.cj_add);
			holder.name.setText("添加场景");
		}else{
			// An id of -1 means the scene image name matched no resource, so the default scene
			// drawable is used.
			int id = UiCommon.INSTANCE.getBigIconResourceId(
					mList.get(position).getImage(), ".", "");
			if (id!=-1) {
				holder.logoImg.setImageResource(id);
			} else {
				holder.logoImg.setImageResource(R.drawable.cj_default);
			}
			holder.name.setText(mList.get(position).getName());
		}
		
		
		// The last position never gets a delete icon, even in edit state; with 4 items, only
		// positions 0 to 2 can show it.
		if (position < getCount() - 1 && isEditState) {
			holder.deleteImg.setVisibility(View.VISIBLE);
		} else {
			holder.deleteImg.setVisibility(View.GONE);
		}

		holder.deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The position was captured at bind time; after a successful delete,
				// notifyDataSetChanged rebinds the tiles, which gives each listener its new
				// position.
				int ret = Globals.mCurrentHomeController
						.deleteScene(mList.get(position)
								.getSceneId());

				if (ret == SHHCDefine.SHHC_RETURN_SUCCESS) {
					mList.remove(position);
					notifyDataSetChanged();
					Toast.makeText(mContext,
							mContext.getString(R.string.del_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.del_fail),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		return contentView;
	}

	public void setEditState(boolean editState) {
		isEditState = editState;
	}

	public boolean getEditState() {
		return isEditState;
	}

	static class ViewHolder {
		ImageView logoImg;
		TextView name;
		ImageView addImg;
		ImageView deleteImg;
	}

}
