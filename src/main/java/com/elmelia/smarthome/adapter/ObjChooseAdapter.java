/*
 * Feeds a ChooseListView with ConfigObj rows grouped by region, and shows a region title on the
 * first row of each run of equal regions. The constructor and notify build the sections list from
 * those runs. getSectionForPosition, getPositionForSection and getTitleState map between rows and
 * sections. While the list scrolls, onScroll hands the first visible row to
 * ChooseListView.titleLayout, and setTitleText writes that row's region into a header view.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.ChooseListView;

import java.util.ArrayList;
import java.util.List;

public class ObjChooseAdapter extends ChooseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {
	private Context context;
	private ArrayList<ConfigObj> mList;
	/**
	 * Holds one region per run of equal consecutive regions, in list order: regions A, A, B, C, C
	 * give A, B, C, and a region that reappears after a different one is added again.
	 */
	private List<String> sections;
	private ApplicationInfo appInfo;

	private int selectPosition = -1;

	class ViewHolder {
		public TextView title;
		public TextView name;
		public TextView catagory;
		public ImageView img;

	}

	/**
	 * The first row is compared with an empty string, so its region always starts a section unless
	 * it is itself an empty string.
	 */
	public ObjChooseAdapter(Context context, ArrayList<ConfigObj> mList){
		this.context = context;
		this.mList = mList;
		this.appInfo = context.getApplicationInfo();
		sections = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			String region = mList.get(i).getRegion();
			String region_pre = "";
			if (i - 1 >= 0) {
				region_pre = mList.get(i - 1).getRegion();
			}
			if (!region_pre.equals(region)) {
				sections.add(region);
			}
		}

	}
	
	/**
	 * Sections are rebuilt before notifyDataSetChanged so that lookups made during the redraw
	 * match the new list.
	 */
	public void notify(ArrayList<ConfigObj> mList) {
		this.mList = mList;
		sections = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			String region = mList.get(i).getRegion();
			String region_pre = "";
			if (i - 1 >= 0) {
				region_pre = mList.get(i - 1).getRegion();
			}
			if (!region_pre.equals(region)) {
				sections.add(region);
			}
		}
		notifyDataSetChanged();
	}
	
	public int getSelectPosition(){
		return selectPosition;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alarm_linkage_setup_actuator_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.alarm_actuator_item_title);
			holder.name = (TextView) convertView
					.findViewById(R.id.alarm_actuator_item_name);
			holder.catagory = (TextView) convertView
					.findViewById(R.id.alarm_actuator_item_catagory);
			holder.img = (ImageView) convertView
					.findViewById(R.id.alarm_actuator_item_img);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConfigObj config = mList.get(position);
		holder.name.setText(config.getName());

		// The index of the matching ZigBee_Type picks the label from ZigBee_Name; with no match,
		// the label is not set on this pass.
		for (int i = 0; i < Globals.ZigBee_Type.length; i++) {
			if (Globals.ZigBee_Type[i].equals(config.getType())) {
				holder.catagory.setText(Globals.ZigBee_Name[i]);
				break;
			}
		}
		// A result of -1 means no resource matched the icon name, so the default light icon is
		// shown.
		int id = UiCommon.INSTANCE.getBigIconResourceId(
				config.getIcon(), "_", "icon");
		if (id == -1)
			holder.img.setImageResource(R.drawable.onofflight_icon);
		else
			holder.img.setImageResource(id);

		// Uses the same test as the section build; hiding the title in the other case stops a
		// recycled row from keeping an earlier header.
		String region = mList.get(position).getRegion();
		String region_pre = "";
		if (position - 1 >= 0) {
			region_pre = mList.get(position - 1).getRegion();
		}
		if (!region_pre.equals(region)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(region);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getTitleState(int position) {
			// 0: title hidden, 1: title shown, 2: last item before the next section
			if (position < 0 || getCount() == 0) {
				return 0;
			}
			// Worked case with regions A, A, B, C, C: position 1 is in section 0 and section 1
			// starts at position 2, so position 1 returns 2; position 4 is in section 2, and
			// section 3 does not exist and gives -1, so it returns 1.
			int index = getSectionForPosition(position);

			if (index == -1 || index > sections.size()) {
				return 0;
			}
			int section = getSectionForPosition(position);
			int nextSectionPosition = 0;
			nextSectionPosition = getPositionForSection(section + 1);

			if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
				return 2;
			}
			return 1;

		}

		/**
		 * Returns the first row whose region equals the section's region, or -1 for an
		 * out-of-range section.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section < 0 || section >= sections.size()) {
				return -1;
			}
			String letter = sections.get(section);
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getRegion().equals(letter)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			String letter = mList.get(position).getRegion();
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).equals(letter)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public void setTitleText(View mHeader, int firstVisiblePosition) {
			String title = mList.get(firstVisiblePosition).getRegion();
			TextView sectionHeader = (TextView) mHeader;
			sectionHeader.setText(title);
		}

		/**
		 * Passes the first visible row to ChooseListView.titleLayout; other list types are
		 * ignored.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view instanceof ChooseListView) {
				((ChooseListView) view).titleLayout(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}


}
