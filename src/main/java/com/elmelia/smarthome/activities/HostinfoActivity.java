/*
 * Shows the details of the host in Globals.deviceInfo and lets the user rename it, mark a password
 * as set, choose its icon and, in LAN mode, check for and start a firmware update. In LAN mode
 * onCreate runs getConnectTask, which reads the host's version JSON through the shared
 * SHHostManagement and then chains getFirmwareTask to fetch the latest version from the web
 * service. Comparing the two versions sets isNew and the update row text, and isNew decides
 * whether tapping that row opens the update screen. The icon is a JPEG saved under the device's
 * identify plus "_jpg" and reloaded on each start. The finish button returns result 7607 at once
 * in LAN mode, and otherwise only after modifyDeviceInfoTask succeeds on the server.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.bean.ResultModel;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.torvato.smarthomesdk.SHHostManagement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HostinfoActivity extends ExActivity implements View.OnClickListener {
	private TextView name, id, xulieId, connectState, passState, update,version,ip;
	private ImageView icon;
	private WebServiceAPI server;
	/**
	 * The device being shown, taken from Globals.deviceInfo before initView reads it; a new label
	 * from the name screen is written back to it.
	 */
	private Device obj;
	/**
	 * Camera (0x65) and gallery (0x66) request codes; they must stay distinct from the codes 1, 2
	 * and 10 used for the name, password and firmware screens in onActivityResult.
	 */
	private static final int REQUEST_IMAGE_FROM_CAMERA1 = 0X65;
	private static final int REQUEST_IMAGE_FROM_CAMERA2 = 0X66;
	private PCM_ErrorCode_e PCM_Res;
	/**
	 * Filled from the host's version JSON in getConnectTask.onPostExecute; softWareVer is the
	 * installed version that getFirmwareTask compares with new_version.
	 */
	private String buildTime = "", mode = "", releaseTime = "",
			softWareVer = "",new_version;
	/**
	 * Starts true, so the update row does nothing until getFirmwareTask finds a differing version.
	 */
	private boolean isNew = true;
	private SlPicPopupWindow menuWindow;
	private RelativeLayout update_re;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_info);
		// Globals.deviceInfo must be set before this activity starts, because initView
		// dereferences obj at once.
		obj = Globals.deviceInfo;
		initView();
		// The host manager is created once and kept in Globals for later screens; only LAN mode
		// shows the update row and queries versions.
		if(Globals.ISLANHOSTSTATE){
			if(Globals.mSHHostManagement==null){
				Globals.mSHHostManagement = new SHHostManagement(this);
			}
			update_re.setVisibility(View.VISIBLE);
			new getConnectTask().execute();
		}else{
			update_re.setVisibility(View.GONE);
		}

	}

	private void initView() {
		TextView tv_maintitle = (TextView) findViewById(R.id.base_title_text);
		Button btntitle = (Button) findViewById(R.id.base_title_btn);
		tv_maintitle.setText(getString(R.string.hostinfo));
		btntitle.setText(R.string.finish);
		btntitle.setVisibility(View.VISIBLE);

		btntitle.setOnClickListener(this);
		name = (TextView) findViewById(R.id.host_info_name);
		id = (TextView) findViewById(R.id.host_info_id);
		xulieId = (TextView) findViewById(R.id.host_info_xulie);
		connectState = (TextView) findViewById(R.id.host_info_state);
		passState = (TextView) findViewById(R.id.host_info_pass);
		icon = (ImageView) findViewById(R.id.dev_set_icon);
		update = (TextView) findViewById(R.id.host_info_update);
		version = (TextView) findViewById(R.id.host_info_version);
		ip = (TextView) findViewById(R.id.host_info_ip);
		
		// Fills the rows from obj; in LAN mode the name falls back to the host IP when the device
		// has no label.
		name.setText(obj.getLable());
		id.setText(obj.getId());
		xulieId.setText(obj.getNo());
		connectState.setText(obj.isState() ? getString(R.string.conntected)
				: getString(R.string.unconntected));
		passState.setText(getString(R.string.unsetup));
		
		
		if (Globals.ISLANHOSTSTATE) {// 局域网状态
			((RelativeLayout) version.getParent()).setVisibility(View.VISIBLE);
			((RelativeLayout) ip.getParent()).setVisibility(View.VISIBLE);
			version.setText(obj.getHostVersion());
			ip.setText(obj.getHostIp());
			xulieId.setText(obj.getNo());
			if (obj.getLable() == null) {
				name.setText(obj.getHostIp());
			}
		}else{
			xulieId.setText(obj.getNo());
		}

		// update_re is looked up here, so it is set by the time onCreate changes its visibility.
		update_re= (RelativeLayout) findViewById(R.id.host_info_update_layout);
		((RelativeLayout) name.getParent()).setOnClickListener(this);
		((RelativeLayout) icon.getParent()).setOnClickListener(this);
		((RelativeLayout) passState.getParent()).setOnClickListener(this);
		((RelativeLayout) xulieId.getParent()).setOnClickListener(this);
		((RelativeLayout) version.getParent()).setOnClickListener(this);
		((RelativeLayout) ip.getParent()).setOnClickListener(this);
		((RelativeLayout) update.getParent()).setOnClickListener(this);

		

		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		
		icon.setOnClickListener(this);
		// Restores an icon the user saved earlier, if one exists.
		getPicFromSD();
	}

	
	/**
	 * Writes the bitmap as a quality-75 JPEG to DEFAULT_DATA_IMAGEPATH under identify plus "_jpg",
	 * creating the folder first and overwriting any older file. This is the same name that
	 * getPicFromSD reads and the default-photo choice deletes. Errors are printed and swallowed,
	 * so a failed save leaves the new icon only on screen.
	 */
	private void savePicToSD(Bitmap bm) {
		String path = UiCommon.INSTANCE.DEFAULT_DATA_IMAGEPATH;
		File fileName = new File(path);
		Log.i("Test", path.toString());
		if (!fileName.exists()) {
			fileName.mkdirs();
		}
		File file = new File(path, obj.getIdentify() + "_jpg");
		Log.i("Test", file.toString());
		try {
			OutputStream fOut = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据相片返回的uri得到地址
	private String getPath(Uri uri, Activity activity) {
		// Asks the media store for the file path column of the picked content Uri.
		String[] projection = { MediaStore.Images.Media.DATA };
		// A provider that the media store does not resolve (a null cursor, no data column or no
		// row) gives null, and the caller keeps the current icon.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}

	// 通过设备编号在sd卡中查找图片
	public void getPicFromSD() {
		// Builds the same file name that savePicToSD writes; when no such file exists, the
		// layout's default icon stays.
		String path = UiCommon.INSTANCE.DEFAULT_DATA_IMAGEPATH + File.separator
				+ obj.getIdentify() + "_jpg";
		if (UiCommon.INSTANCE.isFileExists(path)) {
			BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
			Bitmap bm = BitmapFactory.decodeFile(path, btmapOptions);
			icon.setImageBitmap(bm);
		}
	}

	/**
	 * Deletes only when the path is a regular file; any error is ignored.
	 */
	private void deletePath(String savePath) {
		File file = new File(savePath);
		try {
			if (file.isFile() && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.base_title_btn:// 完成，保存设备信息
			// In LAN mode the new label goes back to the caller without a server call; otherwise
			// the server must accept it first.
			if(Globals.ISLANHOSTSTATE){
				Intent intent = new Intent();
				intent.putExtra("identify", obj.getIdentify());
				intent.putExtra("tvalue", name.getText().toString());
				// Result 7607 carries identify and the label as "tvalue", the same payload
				// modifyDeviceInfoTask returns on success.
				setResult(7607, intent);
				finish();
			}else{
				new modifyDeviceInfoTask(this, R.string.loading, R.string.load_fail)
				.execute(this);
			}
			break;
		case R.id.host_info_name_layout:
			Intent intent = new Intent(this, ModifyActivity.class);
			intent.putExtra("title", getString(R.string.hostname));
			intent.putExtra("value", name.getText().toString());
			// The "requestCode" extra matches the request code, which onActivityResult case 1
			// handles.
			intent.putExtra("requestCode", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.host_info_xulie_layout:// 序列号
			Bundle bundle = new Bundle();
			bundle.putString("ID", obj.getId());
			bundle.putString("NO", xulieId.getText().toString());
			bundle.putString("LABEL", name.getText().toString());
			
			UiCommon.INSTANCE.showActivity(10, bundle);
			break;
		case R.id.host_info_icon_layout:
		case R.id.dev_set_icon:
			// Opens the icon popup at the bottom of the screen; its buttons are handled by
			// itemsOnClick.
			menuWindow = new SlPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.host_info),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.host_info_pass_layout:
			Intent intent2 = new Intent(this, ModifyActivity.class);
			intent2.putExtra("title", getString(R.string.host_info_password));
			intent2.putExtra("value", passState.getText().toString());
			intent2.putExtra("requestCode", 2);
			startActivityForResult(intent2, 2);
			break;
		case R.id.host_info_update_layout:
			// Opens the update screen only after a differing web version was found. For example,
			// with "1.0.2" installed and "1.0.3" online, isNew is false, so both versions and the
			// host IP go to HostFWUpdateActivity under request 10.
			if(!isNew&&new_version!=null&&new_version.length()>0){
				Intent update_intent=new Intent(this,HostFWUpdateActivity.class);
				update_intent.putExtra("old_version", softWareVer);
				update_intent.putExtra("new_version", new_version);
				update_intent.putExtra("ipaddress", obj.getHostIp());
				startActivityForResult(update_intent, 10);
			}
			break;
		default:
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			// The popup is dismissed before any choice is handled.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_default_photo:
				// Resets to the bundled icon and deletes the saved file, so getPicFromSD won't
				// restore the old picture on the next start.
				icon.setImageResource(R.drawable.host_icon);
				deletePath(UiCommon.INSTANCE.DEFAULT_DATA_IMAGEPATH
						+ File.separator + obj.getIdentify() + "_jpg");
				break;
			case R.id.btn_take_photo:
				if (UiCommon.INSTANCE.isExternalStorageExist()) {
					try {

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(
								UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
						if (!file.isDirectory()) {
							file.mkdirs();
						}
						// The camera writes its full image to DEFAULT_UPLOAD_IMG_PATH under
						// identify plus ".jpg"; the REQUEST_IMAGE_FROM_CAMERA1 branch reads that
						// exact path back.
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(
										UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH,
										obj.getIdentify() + ".jpg")));
						startActivityForResult(intent,
								REQUEST_IMAGE_FROM_CAMERA1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					UiCommon.INSTANCE.showTip(getString(R.string.ZNJJ_HOME_LASTREFERSH_CHA));
				}
				break;
			case R.id.btn_pick_photo:
				// Gallery pick through a chooser; the returned Uri is resolved by getPath.
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getString(R.string.ZNJJ_HOME_SELECTPIC_CHA)
						.toString()), REQUEST_IMAGE_FROM_CAMERA2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Activity.RESULT_OK)
			return;
		switch (requestCode) {
		// The new label is kept on obj and shown here; it is sent only when the finish button is
		// pressed.
		case 1:
			if (data != null) {
				obj.setLable(data.getStringExtra("value"));
				name.setText(data.getStringExtra("value"));
			}
			break;
		case 2:
			// Only the presence of a returned value matters; the password text itself is not kept
			// here.
			if (data != null && data.getStringExtra("value") != null) {
				
				passState.setText(getString(R.string.setup));
			}
			break;
			
		case 10:
			if(data!=null){
				boolean updateSuccess=data.getBooleanExtra("update_success", false);
				Log.i("hostTest", "flag:"+updateSuccess);
				// A finished update marks the host as latest and sets isNew, so the update row
				// stops reacting.
				if(updateSuccess){
					isNew=true;
					update.setText(getString(R.string.host_info_latest));
					update.setTextColor(getResources().getColor(R.color.gray2));
				}
			}
			break;
			
		case REQUEST_IMAGE_FROM_CAMERA2:// 图库选择返回
			if (data != null) {
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, this);
				if (tempPath == null)
					break;
				// Two-pass decode: the first pass reads only the bounds, and the sample size is
				// then derived from them. Screens narrower than 640 px pass 480*800 = 384,000 as
				// the last argument to computeSampleSize, wider ones 768*800 = 614,400.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(tempPath, opts);
				if (UiCommon.widthPixels < 640) {
					opts.inSampleSize = UiCommon.INSTANCE.computeSampleSize(opts,
							-1, 480 * 800);
				} else {
					opts.inSampleSize = UiCommon.INSTANCE.computeSampleSize(opts,
							-1, 768 * 800);
				}
				opts.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(tempPath, opts);
				icon.setImageBitmap(bm);
				// Saved copy is what getPicFromSD reloads next time.
				savePicToSD(bm);
			}
			break;
		case REQUEST_IMAGE_FROM_CAMERA1:// 拍照返回
			// Same path that was handed to the camera as EXTRA_OUTPUT.
			String tempPath = UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
					+ File.separator + obj.getIdentify() + ".jpg";
			File f = new File(tempPath);
			if (f.exists()) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(tempPath, opts);
					if (UiCommon.widthPixels < 640) {
						opts.inSampleSize = UiCommon.INSTANCE.computeSampleSize(
								opts, -1, 480 * 800);
					} else {
						opts.inSampleSize = UiCommon.INSTANCE.computeSampleSize(
								opts, -1, 768 * 800);
					}
					opts.inJustDecodeBounds = false;
					final Bitmap bm = BitmapFactory.decodeFile(tempPath, opts);
					icon.setImageBitmap(bm);
					savePicToSD(bm);
					// The camera's temporary file is removed once a copy is saved; if decoding
					// throws, it is left in place.
					f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);

	}
	
	
	
	/**获得固件版本信息*/
	protected class getConnectTask extends AsyncTask<Void, Void, String> {
		
		
		@Override
		protected String doInBackground(Void... arg0) {
			// One-element array used as an out parameter for queryHostVersion; this local hides
			// the softWareVer field.
			String[] softWareVer=new String[1];
			int password=Globals.host_password_update;
			// The version is queried only when start returns 0; stop runs either way, and the
			// result is null if nothing was filled in.
			if(Globals.mSHHostManagement.start(obj.getHostIp(),password)==0){
				int result_c=Globals.mSHHostManagement.queryHostVersion(softWareVer);
				 Log.i("hostTest", "result_c:"+result_c);
			}
			Globals.mSHHostManagement.stop();
			return softWareVer[0];
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply skips both parsing and the web check, so the update row keeps
			// its layout text. Each key is optional; a key that is missing leaves that field at
			// "".
			if(result!=null&&result.length()>0){
				try {
					JSONObject json=new JSONObject(result);
					if(json.has("buildTime")){
						buildTime=json.getString("buildTime");
					}
					if(json.has("mode")){
						mode=json.getString("mode");
					}
					
					if(json.has("releaseTime")){
						releaseTime=json.getString("releaseTime");
					}
					if(json.has("softWareVer")){
						softWareVer=json.getString("softWareVer");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Chained here so that softWareVer is already set when getFirmwareTask compares
				// versions.
				new getFirmwareTask(HostinfoActivity.this, R.string.loading,
						R.string.load_fail).execute();
				
				
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**连接表示服务器获得版本信息*/
	
	protected class getFirmwareTask extends LoadingDialog<Context, ResultModel> {
		public getFirmwareTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public ResultModel doInBackground(Context... params) {
			ResultModel result=null;
			// The web service client is created lazily and shared with modifyDeviceInfoTask.
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				// Looks up the latest firmware for the host model; a JSONException returns null,
				// which doStuffWithResult ignores.
				result = server.GetFirmware(obj.getHostModel());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(ResultModel result) {
			if (result != null) {
				JSONObject jsonObject;
				// Result code "0" means success; -1, -2 and -1024 are only logged, and the update
				// row keeps its previous text, as it does when the info carries no version.
				if (result.getResultCode().equals("0")) {
					try {
						jsonObject = new JSONObject(result.getInfo());
						// If "version" is missing, the exception leaves new_version unchanged,
						// which is null on the first check.
						new_version=jsonObject.getString("version");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("hostTest", "web new_version:"+new_version);
					
					//新的版本和设置的不一样，提示更新
					if(new_version!=null&&!new_version.equals(softWareVer)){
						isNew=false;
						update.setText(getString(R.string.host_info_find));
						update.setTextColor(getResources().getColor(R.color.c_aa));
					}else if(new_version!=null){
						isNew=true;
						update.setText(getString(R.string.host_info_latest));
						update.setTextColor(getResources().getColor(R.color.gray2));
					}
					
				} else if (result.getResultCode().equals("-1")) {
					Log.i("hostTest", "-1:登陆过期");
				} else if (result.getResultCode().equals("-2")) {
					Log.i("hostTest", "-2:服务器内部错误");
				} else if (result.getResultCode().equals("-1024")) {
					Log.i("hostTest", "-1024:服务器内部错误");
				}
			}
		}
	}
	
	/**
	 * 设备信息修改
	 */
	protected class modifyDeviceInfoTask extends
			LoadingDialog<Context, PCM_ErrorCode_e> {
		public modifyDeviceInfoTask(Activity activity, int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public PCM_ErrorCode_e doInBackground(Context... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {

				// Sends the device number with the label currently on screen; on a JSONException
				// PCM_Res keeps its earlier value, which is null before the first call.
				String lab = name.getText().toString();

				PCM_Res = server.PCM_ModifyDeviceInfo(obj.getNo(), lab);

			} catch (JSONException e) {
				Log.i("Test",
						"Exception:********" + e.getMessage().toString().trim());
			}

			return PCM_Res;
		}

		@Override
		public void doStuffWithResult(PCM_ErrorCode_e result) {
			try {
				// Success returns the same 7607 result as the LAN branch; a network timeout or a
				// server failure shows its own tip, and anything else shows the generic
				// load-failure tip.
				if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {
					Intent intent = new Intent();
					intent.putExtra("identify", obj.getIdentify());
					intent.putExtra("tvalue", name.getText().toString());
					setResult(7607, intent);
					finish();
				} else {
					if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME) {
						UiCommon.INSTANCE.showTip(getString(R.string.request_out));
					} else if (result == PCM_ErrorCode_e.PCM_FAILUR) {
						UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
					} else {
						UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
					}
				}
			} catch (Exception e) {
				// Any exception while handling the result is logged, and the screen stays open.
				Log.i("Test", "Exception:********"
						+ e.getMessage().toString().trim());
				e.printStackTrace();
			}
		}
	}

}
