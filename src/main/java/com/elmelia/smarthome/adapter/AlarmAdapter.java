/*
 * Binds a list of alarm records to ListView rows, one row per Alarm in the list given through
 * setList. For each row, getView parses the alarm's info JSON into image and video resources shown
 * in a grid, and setIcon picks an icon and message from the alarm type. getView also converts the
 * UTC timestamp to local time, looks up the host label in the global device list, and greys the
 * text once the alarm has been clicked. Tapping a grid cell marks the alarm as clicked in memory
 * and in the database, then opens the pager viewer at that cell.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.AlarmResource;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.image.ImagePagerActivity;
import com.elmelia.smarthome.util.FormatTime;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmAdapter extends BaseAdapter {
	// 上下文
	protected Activity mContext;
	// 列表项数据源
	protected ArrayList<Alarm> list;
	// 列表控件
	protected ListView listView;

	/**
	 * Created on the first grid tap and reused for every later tap on any row.
	 */
	private Database DB;

	// 构造函数，参数
	public AlarmAdapter(Activity context) {
		mContext = context;
	}

	// 数据源大小
	public int getCount() {
		// setList must be called before the adapter is attached, since the count reads the list
		// directly.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView ivtype;
		NoScrollGridView gridView;
		ImageView ivImage;
		TextView tvLocation;// 位置
		TextView tvDate;// 日期
		TextView hostName;
		TextView message;
		TextView tvStatistics;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when the ListView offers no recycled view; otherwise the
		// holder in its tag is reused, so every view state set below must be set on both paths.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.alarm_raw, null);
			holder = new ViewHolder();
			holder.ivtype = (ImageView) convertView
					.findViewById(R.id.alarm_raw_style);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.alarm_gridView);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.alarm_imageview);
			holder.tvLocation = (TextView) convertView
					.findViewById(R.id.alarm_tvPosition);
			holder.message = (TextView) convertView.findViewById(R.id.alarm_raw_message);
			holder.tvDate = (TextView) convertView.findViewById(R.id.alarm_tvDate);
			holder.hostName = (TextView) convertView.findViewById(R.id.alarm_tvDeviceId);
			holder.tvStatistics = (TextView) convertView
					.findViewById(R.id.alarm_statistics);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Alarm alarm = list.get(position);

		// Copied into a final local so the grid listener can still reach this row, because the
		// listener's own position parameter means the tapped grid cell.
		final int index = position;

		// 添加图片集合
		String icoUrl = alarm.getInfo();

		if(icoUrl != null && icoUrl.length() > 0){

			final ArrayList<AlarmResource> urlArray = new ArrayList<AlarmResource>();
			JSONArray jsonarray = null;
			try {
				jsonarray = new JSONArray(icoUrl);
				int j;
				// Only the first 18 JSON entries are examined; e.g. with 20 entries of which 3 of
				// the first 18 have another type, 15 resources are kept.
				if(jsonarray.length() > 18){
					j = 18;
				}else{
					j = jsonarray.length();
				}
				for (int i = 0; i < j ; i++) {
					JSONObject jsonobject = (JSONObject) jsonarray.opt(i);
					// Only entries carrying both url and type, with type h264 or img, become
					// resources.
					if(jsonobject.has("url") && jsonobject.has("type")) {
						if(jsonobject.getString("type").equals("h264") || jsonobject.getString("type").equals("img")){
							AlarmResource resource = new AlarmResource();
							resource.setPicUrl(jsonobject.getString("url"));
							resource.setPictype(jsonobject.getString("type"));
							urlArray.add(resource);
						}
					}
				}
			} catch (JSONException e) {
				// On a parse failure the resources added before it stay in urlArray, and the grid
				// is still shown with them.
				e.printStackTrace();

			}
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new MyGridAdapter(urlArray, mContext));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					// Marks the row as clicked in the list and persists the flag, so later binds
					// of this row use the gray colors.
					list.get(index).setIsClick(1);

					if(DB == null){
						DB = new DatabaseImpl();
					}
					DB.updateAlarmClick(alarm.getAlarmid(),1);

					// Here position is the tapped grid cell, used as the starting page in the
					// viewer.
					imageBrower(position, urlArray);
				}
			});

			holder.tvStatistics.setVisibility(View.VISIBLE);
			// Shows the resource count followed by a localized suffix, e.g. 15 followed by the
			// resource string.
			holder.tvStatistics.setText(String.valueOf(urlArray.size())+mContext.getString(R.string.resource));
		}else{
			// Both views are hidden for alarms without info, so a recycled row does not show an
			// earlier alarm's grid.
			holder.gridView.setVisibility(View.GONE);
			holder.tvStatistics.setVisibility(View.GONE);
		}
		setIcon(holder, position);

		holder.tvLocation.setText(alarm.getLocation());
		// The stored timestamp is read as UTC in yyyy-MM-dd HH:mm:ss and converted to the device's
		// default time zone before display formatting.
		String date = FormatTime.dateTransformBetweenTimeZone(alarm.getTimestamp(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
		holder.tvDate.setText(FormatTime.formatDisplayTime(date, "yyyy-MM-dd HH:mm:ss"));
		// The host label is cleared first and set when a matching device is found, so a recycled
		// view does not keep the label of an earlier row.
		holder.hostName.setText("");
		if(alarm.getHostid()!=null&&alarm.getHostid().length()>0)
		{
			ArrayList<Device> hostList=Globals.DEVICELIST;
			// The loop does not stop at a match, so if several devices share the host id, the last
			// one's label is shown.
			for (int i = 0; i < hostList.size(); i++) {

				if(hostList.get(i).getNo().equals(alarm.getHostid())){
					holder.hostName.setText(hostList.get(i).getLable());
				}
			}
		}
		// Each branch sets all four colors, so a recycled row never keeps the colors of a row in
		// the other state.
		if(alarm.getIsClick() == 1){
			holder.tvLocation.setTextColor(mContext.getResources().getColor(R.color.gray4));
			holder.message.setTextColor(mContext.getResources().getColor(R.color.gray4));
			holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.gray3));
			holder.tvStatistics.setTextColor(mContext.getResources().getColor(R.color.gray4));
		}else{

			holder.tvLocation.setTextColor(mContext.getResources().getColor(R.color.z_black));
			holder.message.setTextColor(mContext.getResources().getColor(R.color.z_black));
			holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.tvStatistics.setTextColor(mContext.getResources().getColor(R.color.z_black));
		}
		return convertView;
	}

	/**
	 * 打开图片查看器
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, ArrayList<AlarmResource>  urls) {

		// The resource list travels as a Serializable extra under image_urls, so its elements must
		// be serializable; image_index selects the first page shown.
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * 根据报警类型加载显示不同的图标和信息
	 */
	private void setIcon(ViewHolder holder, int position){
		// Clears any foreground bitmap so that only the background drawable set below is visible.
		holder.ivtype.setImageBitmap(null);
		// The seven codes from 0x0D to 0x2D have their own icons; the other nine listed codes and
		// any unknown code share the default icon and differ only in message text.
		switch (list.get(position).getType()) {
			case 0x0D:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_motionn));
				holder.message.setText(R.string.alarm_type0);

				break;
			case 0x15:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_contactn));
				holder.message.setText(R.string.alarm_type1);

				break;
			case 0x28:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_firen));
				holder.message.setText(R.string.alarm_type2);

				break;
			case 0x2A:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_watern));
				holder.message.setText(R.string.alarm_type3);

				break;
			case 0x2B:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_gasn));
				holder.message.setText(R.string.alarm_type4);

				break;
			case 0x2C:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_emergencyn));
				holder.message.setText(R.string.alarm_type5);

				break;
			case 0x2D:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_movementn));
				holder.message.setText(R.string.alarm_type6);

				break;
			case 0x010F:

				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type7);

				break;
			case 0x0115:

				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type8);

				break;
			case 0x021D:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type9);

				break;
			case 0x8001:

				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type10);
				break;
			case 0xF1F1:

				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type11);
				break;
			case 0xFFFF:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type12);
				break;
			case 0x9001:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type13);
				break;
			case 0x9002:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type14);
				break;
			case 0x9003:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type15);
				break;

			// Unlisted types still get an icon and a message, so a recycled row never keeps an
			// earlier type's text.
			default:
				holder.ivtype.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ias_alarm_defaultn));
				holder.message.setText(R.string.alarm_type16);
				break;
		}
	}

	public ArrayList<Alarm> getList() {
		return list;
	}

	/**
	 * Replaces the data source without refreshing; the caller must call notifyDataSetChanged for
	 * the ListView to redraw.
	 */
	public void setList(ArrayList<Alarm> list) {
		this.list = list;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
}
