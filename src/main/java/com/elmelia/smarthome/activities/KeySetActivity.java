/*
 * Edits one Zigbee device's name, region and the list of controllers (target object, command and
 * command value) that the gateway keeps for it. The device id arrives in the "ID" extra. initView
 * fills the name and region from Globals.ZIGBEEOBJECTLIST and starts getKeyControlList, whose
 * reply is parsed into ctrlList and drawn by showList. Adding, editing and deleting entries change
 * ctrlList in memory, through child screens and a long-press context menu. The title button runs
 * setKeyControlList and then, on success, setObjectInfo, and the screen closes only after both
 * return 0.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Controller;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.JsonManager;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeySetActivity extends ExActivity implements OnClickListener,OnLongClickListener {
	private TextView tv_title;
	private Button tv_endTitle;
	private TextView tv_name, tv_region;
	private Intent intent;
	private LayoutInflater inflater;
	private LinearLayout llList;
	private View Line1, Line2;
	/**
	 * Stays "" when the extra is missing. getObject then finds no match and returns a blank
	 * Zigbee, not null.
	 */
	private String id = "";
	private Zigbee mzigbee = new Zigbee();
	/**
	 * One-slot out parameter: getKeyControlList fills element 0 with the raw list text, which is
	 * read only when the call returns 0.
	 */
	private String[] crtList = new String[1];
	private ArrayList<Controller> ctrlList = new ArrayList<Controller>();
	/**
	 * Set by onLongClick before the context menu appears, and read when Delete is chosen.
	 */
	private String currentObjectid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_set);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			if (bundle.containsKey("ID")) {
				id = bundle.getString("ID");
			}		
		}		
		initView();
	}
	// 当从设置子键返回时
	@Override
	protected void onRestart() {
		super.onRestart();
		showList();
	}

	private void initView() {
		llList = (LinearLayout) findViewById(R.id.llList);
		llList.removeAllViews();
		// Rows are children of llList, so their long presses reach this registration once
		// onLongClick returns false.
		this.registerForContextMenu(llList);
		tv_title = (TextView) findViewById(R.id.base_title_text);
		tv_title.setText(getString(R.string.ZNJJ_KEYSET_MAINTITLE));
		tv_endTitle = (Button) findViewById(R.id.base_title_btn);
		tv_endTitle.setVisibility(View.VISIBLE);
		tv_endTitle.setText(R.string.ok);
		Line1 = findViewById(R.id.ivLineM_1);
		Line2 = findViewById(R.id.ivLineM_2);
		// Separators stay hidden until showList finds at least one controller.
		Line1.setVisibility(View.GONE);
		Line2.setVisibility(View.GONE);
		tv_endTitle.setOnClickListener(this);

		findViewById(R.id.tvKeyAdd).setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		findViewById(R.id.btnName).setOnClickListener(this);
		findViewById(R.id.btnRegion).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tvKeyVal);
		tv_region = (TextView) findViewById(R.id.tvAreaVal);
		// Null only when the global list is null. An unmatched id gives an empty Zigbee, so the
		// name and region are set from its default fields.
		mzigbee = getObject(id);
		if (mzigbee != null) {
			tv_name.setText(mzigbee.getName());
			tv_region.setText(mzigbee.getRegion());
		}
		
		// setKeyControlList saves under this static value rather than under id, so it must be set
		// before the title button can be pressed.
		UiCommon.FathObjectId = id;// 读不到列表时保存到本按键
		new getKeyControlList(this, R.string.loading,R.string.load_fail).execute();  //获取遥控器可控制列表
	}

	/**
	 * Linear search that returns the matching element of the global list itself, so later setters
	 * change the shared entry. The first match wins.
	 */
	private Zigbee getObject(String id) {
		Zigbee zigbee = new Zigbee();
		if (Globals.ZIGBEEOBJECTLIST == null)
			return null;
		for (int i = 0; i < Globals.ZIGBEEOBJECTLIST.size(); i++) {
			String mid = Globals.ZIGBEEOBJECTLIST.get(i).getId();

			if (mid.equals(id)) {
				zigbee = Globals.ZIGBEEOBJECTLIST.get(i);
				break;
			}
		}
		return zigbee;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 0 and 1 are the cases handled in onContextItemSelected.
		menu.add(0, 0, 0, getString(R.string.delete));
		menu.add(0, 1, 0, getString(R.string.cancel));
		
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:			
			// The row is found by its tag, which showList sets to the controller's objectId.
			// Removing it does not rebuild the other rows.
			View view  = (llList.findViewWithTag(currentObjectid));
			llList.removeView(view);
			// If no entry matches currentObjectid, no controller is removed.
			int index = -1;
			for(int i=0; i < ctrlList.size(); i++){
				if(ctrlList.get(i).getObjectId().equals(currentObjectid)){
					index = i;
					break;
				}
			}
			if (index != -1)
				ctrlList.remove(index);
			break;
		case 1:
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:			
			intent = new Intent();
			intent.putExtra("keyid", "1");
			// Going back sends result 7608 with keyid "1" and drops any unsaved changes to
			// ctrlList, name or region.
			KeySetActivity.this.setResult(7608, intent);
			finish();
			break;
		case R.id.base_title_btn:			
			// Start of the save chain: setKeyControlList, then setObjectInfo, then finish().
			new setKeyControlList(this, R.string.setting,R.string.load_fail, false).execute();	//发送遥控器可控制列表		
			break;

		case R.id.btnName:
			intent = new Intent(this, ModifyActivity.class);
			intent.putExtra("title", getString(R.string.device_name));
			intent.putExtra("value", tv_name.getText().toString());
			// onActivityResult copies the returned "value" extra into tv_name when requestCode is
			// 7602.
			intent.putExtra("requestCode", 7602);
			startActivityForResult(intent, 7602);
			break;
		case R.id.btnRegion:
			intent = new Intent(this, AreaManagerActivity.class);
			Bundle bundle = new Bundle(); 
			// The "unclassified" label is shown for an empty region, so it is sent back as ""
			// instead of the label text.
			if(tv_region.getText().toString().equals(getString(R.string.unclassified))){
				bundle.putString("region", "");
			}else{
				bundle.putString("region", tv_region.getText().toString());	
			}
			bundle.putInt("value", 34);	
			intent.putExtras(bundle);
			startActivityForResult(intent, 11);
			break;
		case R.id.tvKeyAdd:
			// The current list goes out as JSON under "CrtlList", and result 7609 replaces
			// ctrlList with the list that comes back.
			b.putString("CrtlList", new Gson().toJson(ctrlList));
			UiCommon.INSTANCE.showActivityForResult(26,
					b, 7609);
			break;
		default:
			break;
		}

	}

	/**
	 * 显示可控制列表
	 */
	private void showList() {
		// ctrlList can be null after request 7609 if the extra is missing, because Gson returns
		// null for null input.
		if (ctrlList == null || Globals.ZIGBEEOBJECTLIST == null) {
			return;
		}
		ImageView ivLogo;
		TextView tvName, tvRegion, tvCtrlMethod;
		View ivLineM;
		inflater = LayoutInflater.from(this);
		int len = ctrlList.size();
		int zigbeeLen = Globals.ZIGBEEOBJECTLIST.size();
		if (len != 0) {
			Line1.setVisibility(View.VISIBLE);
			Line2.setVisibility(View.VISIBLE);
		} else {
			Line1.setVisibility(View.GONE);
			Line2.setVisibility(View.GONE);
		}
		// Clears all rows before redrawing, so repeated calls do not stack duplicates.
		llList.removeAllViews();
		for (int i = 0; i < len; i++) {
			View v = inflater.inflate(R.layout.key_set_list_raw_item, null);
			v.setTag(ctrlList.get(i).getObjectId());
			String id = ctrlList.get(i).getObjectId();
			v.setOnClickListener(itemClick());
			v.setOnLongClickListener(this);
			// A row is added only when the controller's objectId matches a global device.
			// Unmatched controllers stay in ctrlList and are still saved, but they get no row.
			for (int j = 0; j < zigbeeLen; j++) {
				if (id.equals(Globals.ZIGBEEOBJECTLIST.get(j).getId())) {
					ivLogo = (ImageView) v.findViewById(R.id.ivLogo);
			
					tvName = (TextView) v.findViewById(R.id.tvName);
					tvRegion = (TextView) v.findViewById(R.id.tvRegion);
					tvCtrlMethod = (TextView) v.findViewById(R.id.tvCtrlMethod);
					int icoId = UiCommon.INSTANCE.getBigIconResourceId(
							Globals.ZIGBEEOBJECTLIST.get(j).getIcon(), ".", "");
					if (icoId != -1) {
						ivLogo.setImageResource(icoId);
					}
					tvName.setText(Globals.ZIGBEEOBJECTLIST.get(j).getName());
					tvRegion.setText(Globals.ZIGBEEOBJECTLIST.get(j).getRegion());
					String command = ctrlList.get(i).getCommand();
					// toggle-value shows turn_back, and set-value shows open for "on" and close
					// for "off". Any other set-value value leaves the layout's default text.
					// delay-off formats delay_time with the command value, for example "30", and
					// any other command clears the text.
					if ("toggle-value".equals(command)) {
						tvCtrlMethod.setText(R.string.turn_back);
					} else if ("set-value".equals(command)) {
						if (ctrlList.get(i).getCommandValue().equals("on")) {
							tvCtrlMethod.setText(R.string.open);
						} else if (ctrlList.get(i).getCommandValue().equals("off")) {
							tvCtrlMethod.setText(R.string.close);
						}
					} else if ("delay-off".equals(command)) {
						tvCtrlMethod.setText(getString(R.string.delay_time, ctrlList.get(i).getCommandValue()));
					} else {
						tvCtrlMethod.setText("");
					}
					ivLineM = v.findViewById(R.id.mLine);
					// Hides the divider under the entry at index len - 1. For len 3, only index 2
					// loses its line.
					if ((i  == len - 1)){
						ivLineM.setVisibility(View.GONE);
					}else{
						ivLineM.setVisibility(View.VISIBLE);
					}
					llList.addView(v);
				}
			}
		}

	}

	/** 列表项点击 */
	public OnClickListener itemClick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the objectId set in showList.
				String id = v.getTag().toString();
				Bundle b = new Bundle();
				int len = Globals.ZIGBEEOBJECTLIST.size();
				for (int i = 0; i < len; i++) {
					if (Globals.ZIGBEEOBJECTLIST.get(i) != null) {
						// A matching device with an empty name opens screen 22 instead, flagged
						// isFromKeySet, and no controller editor is shown.
						if (id.equals(Globals.ZIGBEEOBJECTLIST.get(i).getId())&& Globals.ZIGBEEOBJECTLIST.get(i).getName().equals("")) {
							b.putSerializable("zigbee", Globals.ZIGBEEOBJECTLIST.get(i));
							b.putBoolean("isFromKeySet", true);
							UiCommon.INSTANCE.showActivity(22, b);
							return;
						}
					}
				}
				
				for(Controller ctrl : ctrlList){
					if(ctrl.getObjectId().equals(id)){
						b.putSerializable("controller", ctrl);
						break;
					}
				}
				// If no controller matches, screen 27 opens without a "controller" extra.
				b.putInt("flag", 0);
				UiCommon.INSTANCE.showActivityForResult(27, b, 7610);
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no data are ignored whatever resultCode is, so canceling a child
		// screen changes nothing.
		if (data != null) {
			if (requestCode == 7602) {
				String tvalue = data.getStringExtra("value");
				tv_name.setText(tvalue);
			} else if (requestCode == 11) {
				String name = data.getStringExtra("value");
				tv_region.setText(name);
			}else if (requestCode == 7609) {			
				// The whole list is replaced, not merged, before the rows are redrawn.
				ctrlList = new Gson().fromJson(data.getStringExtra("CrtlList"), new TypeToken<List<Controller>>(){}.getType());
				showList();
			}else if (requestCode == 7610) {		 
				Controller controller = (Controller) data.getSerializableExtra("controller");
				// Updates the first controller with the same objectId in place. Then only that
				// row's text is refreshed, using the same mapping as showList.
				for(Controller ctrl : ctrlList){
					if(ctrl.getObjectId().equals(controller.getObjectId())){
						ctrl.setCommand(controller.getCommand());
						ctrl.setCommandValue(controller.getCommandValue());
						break;
					}
				}				
				TextView tvCtrlMethod = (TextView)(llList.findViewWithTag(controller.getObjectId())).findViewById(R.id.tvCtrlMethod);
				if ("toggle-value".equals(controller.getCommand())) {
					tvCtrlMethod.setText(R.string.turn_back);
				} else if ("set-value".equals(controller.getCommand())) {
					if (controller.getCommandValue().equals("on")) {
						tvCtrlMethod.setText(R.string.open);
					} else if (controller.getCommandValue().equals("off")) {
						tvCtrlMethod.setText(R.string.close);
					}
				} else if ("delay-off".equals(controller.getCommand())) {
					tvCtrlMethod.setText(getString(R.string.delay_time, controller.getCommandValue()));
				} else {
					tvCtrlMethod.setText("");
				}
			}
		}
	}
	@Override
	public boolean onLongClick(View v) {
		currentObjectid = (String) v.getTag(); 				
		// false leaves the long press unconsumed, so the context menu still opens.
		return false;
	}
	
	/**
	 * 获取遥控器可控制的设备列表
	 */
	protected class getKeyControlList extends LoadingDialog<Context, Integer> {
		public getKeyControlList(Activity activity, int dialogLoading, int loaddataFail) {
			super(activity, dialogLoading, loaddataFail);
		}

		@Override
		public Integer doInBackground(Context... params) {
			// Returns -2 when the channel cannot connect and -1 when the loop breaks early.
			// Otherwise it returns the composer's code, where 0 means success. do-while(false)
			// lets each break jump to the single return.
			int ret = -1;
			do {
				if (!UiCommon.INSTANCE.connectChannel()) {
					return -2;
				}
				if (Globals.mSHZigbeeComposer == null && !Globals.CONNECTSTATE) {
					break;
				}
				if (crtList == null) {
					break;
				}
				ret = Globals.mSHZigbeeComposer.getKeyControlList(id, crtList);
			} while (false);
			return ret;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (result == 0) {
				Log.i("Test", crtList[0]);
				// Parsed by ObjBuildUtil, and the new list replaces any previous ctrlList.
				ctrlList = ObjBuildUtil.str2CrtList(crtList[0]);
				showList();
			} else if (result == -2) {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
			} else {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.ZNJJ_LOAD_DATA_FAIL));
			}
		}
	}
	
	protected class setKeyControlList extends LoadingDialog<Context, Integer> {	
		public setKeyControlList(Activity activity, int dialogLoading, int loaddataFail, boolean showDialog) {
			super(activity, dialogLoading, loaddataFail,showDialog);
		}
	
		@Override
		public Integer doInBackground(Context... params) {
			int ret = -1;
			do {
				if (!UiCommon.INSTANCE.connectChannel()) {
					return -2;
				}
				if (Globals.mSHZigbeeComposer == null && !Globals.CONNECTSTATE) {
					break;
				}
				try {
					// Builds {"ctrlList":[{"objectId":…,"command":…,"commandValue":…},…]}. An
					// empty list sends {"ctrlList":[]}.
					JSONArray array = new JSONArray();
					for (Controller controller : ctrlList) {
						JSONObject object = new JSONObject();
						object.put("objectId", controller.getObjectId());
						object.put("command", controller.getCommand());
						object.put("commandValue", controller.getCommandValue());
						array.put(object);					
					}
	
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ctrlList", array);
					Log.i("ctrlList===============", UiCommon.FathObjectId + jsonObject.toString());
					// Saved under UiCommon.FathObjectId, which initView set to id.
					ret = Globals.mSHZigbeeComposer.setKeyControlList(UiCommon.FathObjectId, jsonObject.toString());
					Log.i("Test", ret + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (false);
			return ret;
		}
	
		@Override
		public void doStuffWithResult(Integer result) {
			if (result == 0) {
				// Trimmed name and region are written onto the shared global entry before it is
				// sent. The global list therefore changes even if setObjectInfo then fails.
				mzigbee = getObject(id);
				mzigbee.setName(tv_name.getText().toString().trim());
				mzigbee.setRegion(tv_region.getText().toString().trim());
				new setObjectInfo(KeySetActivity.this, R.string.setting,R.string.load_fail).execute(mzigbee);
			} else if (result == -2) {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
			} else {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.ZNJJ_SET_DATA_FAIL));
			}
		}
	}
	protected class setObjectInfo extends LoadingDialog<Zigbee, Integer> {
		public setObjectInfo(Activity activity, int dialogLoading, int loaddataFail) {
			super(activity, dialogLoading, loaddataFail);
		}

		@Override
		public Integer doInBackground(Zigbee... params) {
			int ret = -1;
			do {
				if (!UiCommon.INSTANCE.connectChannel()) {
					return -2;
				}
				if (Globals.mSHZigbeeComposer == null && !Globals.CONNECTSTATE) {
					break;
				}
				try {
					// Any serialization or send exception is mapped to -1.
					String info = JsonManager.writeEntity2Json(params[0]);
					ret = Globals.mSHZigbeeComposer.setObjectInfo(params[0].getId(), info);
					Log.i("Test", ret + "");
				} catch (Exception e) {
					e.printStackTrace();
					ret = -1;
				}
			} while (false);
			return ret;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (result == 0) {
				// Closes after both saves succeed, without calling setResult.
				KeySetActivity.this.finish();
			} else if (result == -2) {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
			} else {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.ZNJJ_SET_DATA_FAIL));
			}
		}
	}
	
}
