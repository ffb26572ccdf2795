/*
 * Lists the Zigbee devices that can still get a controller and returns the list with one new
 * controller added. The existing controllers arrive as JSON under "CrtlList". showList groups
 * devices by the regions in Globals.REGIONNAMELIST and keeps only cluster 6 or 8 devices that
 * isFree reports as unused. Tapping a device opens the control setup screen with a fresh
 * Controller for that id. onActivityResult then appends the returned controller, sends the whole
 * list back as JSON under "CrtlList" with RESULT_OK and finishes.
 */
package com.elmelia.smarthome.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Controller;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import java.util.ArrayList;
import java.util.List;

public class ControllerListActivity extends ExActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private LinearLayout llList;
	private LayoutInflater inflater;
	private ArrayList<Controller> ctrlList = new ArrayList<Controller>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controller_list);
		Bundle b = getIntent().getExtras();
		if(b!=null){
			// If the "CrtlList" key is missing, getString gives null and Gson's fromJson then
			// gives a null list, in which case isFree offers no device.
			ctrlList= new Gson()
			.fromJson(b.getString("CrtlList"),
					new TypeToken<List<Controller>>() {
					}.getType());
		}
		initView();
	}

	private void initView() {
		llList = (LinearLayout) findViewById(R.id.llList);
		llList.removeAllViews();
		tv_title=(TextView)findViewById(R.id.base_title_text);
		tv_title.setText(getString(R.string.ZNJJ_CONTROLLER_MAINTITLE));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		showList();
	}

	@SuppressLint("InflateParams")
	private void showList() {
		if (Globals.ZIGBEEOBJECTLIST != null && Globals.REGIONNAMELIST != null) {
			inflater = LayoutInflater.from(this);
			llList.removeAllViews();
			// One section is built per region, skipping the region whose name equals the localized
			// "unclassified" string.
			int len = Globals.REGIONNAMELIST.size();
			String unclassified = getString(R.string.unclassified);
			for (int i = 0; i < len; i++) {
				if (unclassified.equals(Globals.REGIONNAMELIST.get(i))) {
					continue;
				}
				View v = inflater.inflate(R.layout.dev_manager_list_raw, null);
				v.setTag(Integer.valueOf(i));
				LinearLayout llListRow = (LinearLayout) v
						.findViewById(R.id.llListRow);
				llListRow.removeAllViews();
				TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				tvTitle.setText(Globals.REGIONNAMELIST.get(i).toString());

				// 需要跟区域一致
				int len2 = Globals.ZIGBEEOBJECTLIST.size();
				for (int j = 0; j < len2; j++) {
					if (Globals.ZIGBEEOBJECTLIST.get(j) == null) {
						continue;
					}
					// Only devices in this region with cluster 6 or 8 are offered, and only when
					// isFree reports they have no controller yet.
					if ((Globals.REGIONNAMELIST.get(i)
							.equals(Globals.ZIGBEEOBJECTLIST.get(j).getRegion())) && (Globals.ZIGBEEOBJECTLIST.get(j).getCluster() == 6 || Globals.ZIGBEEOBJECTLIST.get(j).getCluster() == 8)) {
						if(isFree(Globals.ZIGBEEOBJECTLIST.get(j).getId(),ctrlList)){
							showItem(llListRow, j);
						}
					}
				}
				// A region section is added only if at least one device row went into it, so
				// regions with no free device do not appear.
				if(llListRow.getChildCount()!=0){
					llList.addView(v);
				}
			}
		}
	}
	/**
	 * Returns true only when no controller in the list has this object id. A null list returns
	 * false. Example: for a list with object ids "a" and "b", isFree("c") is true and isFree("a")
	 * is false.
	 */
	public boolean isFree(String id,ArrayList<Controller> list){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				if(id.equals(list.get(i).getObjectId())){
					return false;
				}
			}
			return true;
		}else{
			return false;
		}
	}
	@SuppressLint("InflateParams")
	private void showItem(LinearLayout llListRow, int j) {
		View vv = inflater.inflate(R.layout.dev_manager_list_raw_item,
				null);
		// The device id is stored as the row's tag so the click listener can build the Controller
		// from it.
		vv.setTag(Globals.ZIGBEEOBJECTLIST.get(j).getId());
		ImageView ivLogo = (ImageView) vv.findViewById(R.id.ivLogo);
		TextView tvName = (TextView) vv.findViewById(R.id.tvName);
		TextView tvDis = (TextView) vv.findViewById(R.id.tvDiss);
		View ivLineM = vv.findViewById(R.id.ivLineM);
		TextView delete=(TextView)vv.findViewById(R.id.tv_delete);
		// 只在标题下第一行时不显示线
		if (llListRow.getChildCount() == 0) {
			ivLineM.setVisibility(View.GONE);
		} else {
			ivLineM.setVisibility(View.VISIBLE);
		}
		int icoId = UiCommon.INSTANCE.getBigIconResourceId(
				Globals.ZIGBEEOBJECTLIST.get(j).getIcon(), ".", "");
		if (icoId != -1) {
			ivLogo.setImageResource(icoId);
		}

		tvName.setText(Globals.ZIGBEEOBJECTLIST.get(j).getName());
		// ZigBee_Type and ZigBee_Name are read as parallel arrays: the name at the index of the
		// first matching type becomes the description. If no type matches, the text stays as laid
		// out.
		for (int z = 0; z < Globals.ZigBee_Type.length; z++) {
			if (Globals.ZIGBEEOBJECTLIST.get(j).getType()
					.equals(Globals.ZigBee_Type[z])) {
				tvDis.setText(Globals.ZigBee_Name[z]);
				break;
			}
		}
		vv.setOnClickListener(itemClick());
		llListRow.addView(vv);
	}

	/**
	 * 点击设备项时打开控制设置页面
	 */
	public View.OnClickListener itemClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id=v.getTag().toString();
				Bundle b = new Bundle();
				Controller controller = new Controller();
				// Only the object id is set; the setup screen picks the command, and flag 1 is
				// passed along in the extras.
				controller.setObjectId(id);
				b.putSerializable("controller", controller);
				b.putInt("flag",1);
				UiCommon.INSTANCE.showActivityForResult(27, b,
						7610);
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Only request code 7610, the number passed to showActivityForResult above, is
			// handled. A null intent, as when the setup screen is left with back, changes nothing.
			if(requestCode==7610){
				if(data!=null){
					Controller controller = (Controller) data.getSerializableExtra("controller");
					// The new controller is appended rather than merged, so each visit returns the
					// original list plus exactly one entry.
					ctrlList.add(controller);
					Intent i = new Intent();
					i.putExtra("CrtlList", new Gson().toJson(ctrlList));
					setResult(Activity.RESULT_OK, i);
					finish();
				}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back icon and its surrounding layout close the screen without setting a result.
		case R.id.base_img_layout:
			this.finish();
			break;
		case R.id.base_img_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
