/*
 * Lists alarm linkages, showing each entry's name and its linked text. The whole list is replaced
 * through notify. When an entry has no name, getView falls back to getAlarmName, which searches
 * the global object list for the entry's zone device id.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.AlarmLinkage;
import com.elmelia.smarthome.util.Globals;

import java.util.ArrayList;

/**
 * 联动列表适配器
 *
 */
public class AlarmLinkageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AlarmLinkage> arrayList;

    public AlarmLinkageAdapter(Context context, ArrayList<AlarmLinkage> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * 刷新数据
     *
     * @param arrayList
     */
    public void notify(ArrayList<AlarmLinkage> arrayList) {
        // Keeps the passed list by reference, so later changes to it appear on the next refresh.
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

    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.alarm_linkage_item, null);
            holder.name = (TextView) contentView.findViewById(R.id.alarm_item_name);
            holder.linkage = (TextView) contentView.findViewById(R.id.alarm_item_linkage);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        if (arrayList.size() > 0) {
            AlarmLinkage alarmLinkage = arrayList.get(position);
            // A null or empty name falls back to the lookup by zone device id.
            if (alarmLinkage.getName() != null && !alarmLinkage.getName().equals("")) {
                holder.name.setText(alarmLinkage.getName());
            } else {
                holder.name.setText(getAlarmName(alarmLinkage.getZoneDevId()));
            }
            // getLinked must not return null; an empty value hides the linkage text, and any other
            // value shows it.
            if (alarmLinkage.getLinked().equals("")) {
                holder.linkage.setVisibility(View.GONE);
            } else {
                holder.linkage.setVisibility(View.VISIBLE);
            }
            holder.linkage.setText(alarmLinkage.getLinked());
        }
        return contentView;
    }

    /**
     * Returns the name of the first object whose id matches, or an empty string when none does,
     * leaving the row's name blank.
     */
    private String getAlarmName(String id) {
        String name = "";
        for (int i = 0; i < Globals.OBJECTARRAYLIST.size(); i++) {
            if (Globals.OBJECTARRAYLIST.get(i).getId().equals(id)) {
                name = Globals.OBJECTARRAYLIST.get(i).getName();
                break;
            }
        }
        return name;
    }

    private final class ViewHolder {
        //名称
        public TextView name;
        //联动
        public TextView linkage;
    }

}
