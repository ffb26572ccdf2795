/*
 * Lists the devices in a linkage, each with an icon, a name, a region and a state text derived
 * from its action. getView resolves the icon by name through UiCommon and turns the action's
 * command and value into on, off, toggle or a delay text. notify swaps the whole list and
 * refreshes.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.UiCommon;

import java.util.ArrayList;

/**
 * 联动详情列表适配器
 *
 */
public class AlarmLinkageDetailsAdapter extends BaseAdapter {
	private Context context;
	private ApplicationInfo appInfo;
	private ArrayList<ConfigObj> arrayList;

	public AlarmLinkageDetailsAdapter(Context context,ArrayList<ConfigObj> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		appInfo = context.getApplicationInfo();
	}

	/**
	 * 刷新数据
	 * @param arrayList
	 */
	public void notify(ArrayList<ConfigObj> arrayList){
		this.arrayList = arrayList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder= null;  
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.alarm_linkage_setup_item, null);
			holder.img = (ImageView) contentView.findViewById(R.id.alarm_linkage_setup_item_img);
			holder.name = (TextView) contentView.findViewById(R.id.alarm_linkage_setup_item_id);
			holder.where = (TextView) contentView.findViewById(R.id.alarm_linkage_setup_item_where);
			holder.state = (TextView) contentView .findViewById(R.id.alarm_linkage_setup_item_state);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		if (arrayList.size() > 0) {
			ConfigObj confObj = arrayList.get(position);

			int id = UiCommon.INSTANCE.getBigIconResourceId(confObj.getIcon(), "_", "icon");
			// A lookup result of -1 means no matching drawable, so a fixed light icon is used
			// instead.
			if(id == -1){
				holder.img.setImageResource(R.drawable.onofflight_icon);
			}else{
				holder.img.setImageResource(id);
			}
			holder.name.setText(confObj.getName());
			holder.where.setText(confObj.getRegion());
			Action action = confObj.getAction();
			// Cleared first so that a recycled row with no action or an unrecognized command shows
			// no state.
			holder.state.setText("");
			if(action != null){
				// Action commands decide the state text; any other command leaves it empty.
				if(action.getCommand().equals("set-value")){
					// Only off or 0 count as off; any other value, such as 1 or on, shows the on
					// text.
					if(action.getCommandValue().equals("off") || action.getCommandValue().equals("0")){
						holder.state.setText(context.getString(R.string.switch_off));
					}else{
						holder.state.setText(context.getString(R.string.switch_on));
					}
				}else if(action.getCommand().equals("toggle-value")){
					holder.state.setText(context.getString(R.string.switch_toggle));
				}else if(action.getCommand().equals("delay-off")){
					String str = context.getString(R.string.late);
					// The command value must be a decimal integer of seconds, or parseInt throws
					// NumberFormatException.
					int i = Integer.parseInt(action.getCommandValue());
					// Hours and minutes appear only when nonzero, but seconds always do: 3725
					// gives 1h2m5s, 45 gives 45s and 3600 gives 1h0s, each after the late prefix.
					if(i / 3600 > 0){
						str += (i / 3600) + "h";
					}
					if((i - i / 3600 * 3600) / 60 > 0){
						str += (i - i / 3600 * 3600) / 60 + "m";
					}
					str += i % 60 + "s";
					holder.state.setText(str);
				}
			}
		}
		return contentView;
	}


  
    private final class ViewHolder {  
    	//显示图片
        public ImageView img;
        //名称
        public TextView name;
        //位置
        public TextView where;
        //状态
        public TextView state;
    }
      
}
