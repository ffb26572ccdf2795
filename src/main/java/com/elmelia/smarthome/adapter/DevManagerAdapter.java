/*
 * Backs a device list grouped by region, with a heading on the first row of each region run and a
 * pinned heading driven by scrolling. buildSections turns the current list into one region entry
 * per run. The section lookups and getTitleState read that list alongside the rows, so it must be
 * rebuilt whenever the list changes, as the constructor and notify do. In add-device mode each row
 * shows a choice marker, and its right-hand frame is shown only when the device's id appears in
 * DevManagerListActivity.configList.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.DevManagerListActivity;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.ChooseListView;

import java.util.ArrayList;
import java.util.List;

public class DevManagerAdapter extends ChooseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {

	private Context context;
	private ArrayList<Zigbee> mList;
	private int selectPosition = -1;
	private boolean isAddDev = false;
	/**
	 * Region of each run in row order; a region that occurs in two separate runs appears twice.
	 */
	private List<String> sections;

	public DevManagerAdapter(Context context, ArrayList<Zigbee> mList,
			boolean isAddDev) {
		this.context = context;
		this.mList = mList;
		this.isAddDev = isAddDev;

		buildSections();
	}

	/**
	 * A null list becomes empty here too, because buildSections replaces it before redraw.
	 */
	public void notify(ArrayList<Zigbee> mList) {
		this.mList = mList;

		buildSections();
		notifyDataSetChanged();
	}

	/**
	 * Nothing in this class assigns selectPosition, so this returns -1 unless it is changed
	 * elsewhere.
	 */
	public int getSelectPosition() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dev_manager_list_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.devlist_item_title);
			holder.name = (TextView) convertView
					.findViewById(R.id.devlist_item_name);
			holder.kind = (TextView) convertView
					.findViewById(R.id.devlist_item_kind);
			holder.img = (ImageView) convertView
					.findViewById(R.id.devlist_item_img);
			holder.frame = (FrameLayout) convertView
					.findViewById(R.id.devlist_item_right);
			holder.moreImg = (ImageView) convertView
					.findViewById(R.id.devlist_item_more);
			holder.chooseImg = (ImageView) convertView
					.findViewById(R.id.devlist_item_choose);

			convertView.setTag(holder);
		}

		Zigbee zigbee = mList.get(position);
		holder.name.setText(zigbee.getName());
		// Globals.ZigBee_Type and ZigBee_Name are used as parallel arrays: the first type equal to
		// the device's picks the label at the same index. With no match, the kind text is not set
		// here.
		for (int i = 0; i < Globals.ZigBee_Type.length; i++) {
			if (Globals.ZigBee_Type[i].equals(zigbee.getType())) {
				holder.kind.setText(Globals.ZigBee_Name[i]);
				break;
			}
		}

		int id = UiCommon.INSTANCE.getBigIconResourceId(zigbee.getIcon(), "_",
				"icon");
		// -1 means no drawable was found for the icon name, so the onofflight_icon drawable is
		// used instead.
		if (id == -1) {
			holder.img.setImageResource(R.drawable.onofflight_icon);
		} else {
			holder.img.setImageResource(id);
		}

		String code0 = zigbee.getRegion();
		String code1 = position - 1 >= 0 ? mList.get(position - 1).getRegion()
				: "";
		// Row 0 is compared with "", so it gets a heading unless its region is empty.
		if (!code1.equals(code0)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(code0);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		// isAddDev is fixed at construction, so every row of this adapter takes the same branch.
		if (!isAddDev) {
			holder.moreImg.setVisibility(View.VISIBLE);
			holder.chooseImg.setVisibility(View.GONE);
		} else {
			// The frame starts hidden and is shown only on an id match, so a recycled row does not
			// keep the previous device's frame.
			holder.frame.setVisibility(View.INVISIBLE);
			holder.moreImg.setVisibility(View.GONE);
			holder.chooseImg.setVisibility(View.VISIBLE);

			if (DevManagerListActivity.configList.size() > 0) {
				for (ConfigObj configObj : DevManagerListActivity.configList) {
					if (configObj.getId().equals(zigbee.getId())) {
						holder.frame.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}
		return convertView;
	}

	private void buildSections() {
		if (mList == null) {
			mList = new ArrayList<Zigbee>();
		}
		// Example: regions [Hall, Hall, Bed, Hall] give [Hall, Bed, Hall].
		sections = new ArrayList<String>();
		String code0, code1;
		for (int i = 0; i < mList.size(); i++) {
			code0 = mList.get(i).getRegion();
			code1 = i - 1 >= 0 ? mList.get(i - 1).getRegion() : "";
			if (!code1.equals(code0)) {
				sections.add(code0);
			}
		}
	}

	class ViewHolder {
		TextView title, name, kind;
		FrameLayout frame;
		ImageView img, moreImg, chooseImg;
	}

	@Override
	public int getTitleState(int position) {
		if (position < 0 || getCount() == 0)
			return 0;

		// 判断: 1、是否最后一个Section.
		// 2、是否本Section的最后一个Item.
		int section = getSectionForPosition(position);
		// 2 marks the last row of a section, found as one before the row where the next section
		// starts; 1 is any other row; 0 covers an invalid position, an unknown region and the last
		// section.
		if (section == -1 || section > sections.size())
			return 0;
		else if (getSectionForPosition(position) + 1 == sections.size())
			return 0;
		else if (position == getPositionForSection(getSectionForPosition(
				position) + 1) - 1) // 是否本Section的最后一个Item.
			return 2;
		else
			return 1;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row with this region, or -1; an out-of-range section throws from get.
		String code = sections.get(section);
		for (int i = 0; i < mList.size(); i++) {
			if (TextUtils.equals(mList.get(i).getRegion(), code)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The first equal entry wins, so a region forming two runs always maps to its earlier
		// section.
		String currentRegion = mList.get(position).getRegion();
		for (int i = 0; i < sections.size(); i++) {
			if (sections.get(i).equals(currentRegion)) {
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
		// The pinned heading shows the region of the first visible row, which must be a valid
		// index.
		String code = mList.get(firstVisiblePosition).getRegion();
		TextView sectionHeader = (TextView) mHeader;
		sectionHeader.setText(code);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards the first visible row so ChooseListView can place its pinned heading.
		if (view instanceof ChooseListView)
			((ChooseListView) view).titleLayout(firstVisibleItem);
	}
}
