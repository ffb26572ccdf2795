/*
 * Backs a selectable camera list whose rows are grouped into runs of equal camera name, with a
 * heading on the first row of each run and a pinned heading that follows scrolling. The sections
 * list holds one name per run and is rebuilt whenever the camera list is replaced. getTitleState
 * and both section lookups search that list by name. Selection is a list of camera uuids that
 * notify(String) toggles and getSelectUuids returns, and getView marks each row whose uuid is in
 * it.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.widget.ChooseListView;

import java.util.ArrayList;
import java.util.List;

public class CameraChooseAdapter extends ChooseAdapter implements
		SectionIndexer, AbsListView.OnScrollListener {

	private Context context;
	private ArrayList<Camera> mList;
	private List<String> sections;
	/**
	 * The constructor replaces this default with the caller's list, so toggles made here change
	 * the caller's own list object.
	 */
	private ArrayList<String> uuidStr = new ArrayList<String>();

	public CameraChooseAdapter(Context context, ArrayList<Camera> mList,
			ArrayList<String> uuidStr) {
		this.context = context;
		this.mList = mList;
		this.uuidStr = uuidStr;

		// One entry per run of equal names in list order, e.g. names [A, A, B, A] give [A, B, A].
		// Index 0 is compared with "", so an empty first name opens no section. The list must be
		// non-null here.
		sections = new ArrayList<String>();
		String code0, code1;
		for (int i = 0; i < mList.size(); i++) {
			code0 = mList.get(i).getName();
			code1 = i - 1 >= 0 ? mList.get(i - 1).getName() : "";
			if (!code1.equals(code0)) {
				sections.add(code0);
			}
		}
	}

	public void notify(ArrayList<Camera> mList) {
		this.mList = mList;

		sections = new ArrayList<String>();
		String code0, code1;
		for (int i = 0; i < mList.size(); i++) {
			code0 = mList.get(i).getName();
			code1 = i - 1 >= 0 ? mList.get(i - 1).getName() : "";
			if (!code1.equals(code0)) {
				sections.add(code0);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the uuid when present and adds it when absent, then redraws so the check marks
	 * follow.
	 */
	public void notify(String uuid) {
		if (uuidStr.contains(uuid))
			uuidStr.remove(uuid);
		else
			uuidStr.add(uuid);

		notifyDataSetChanged();
	}

	public ArrayList<String> getSelectUuids() {
		return uuidStr;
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
					R.layout.alarm_linkage_setup_choose_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.alarm_choose_item_title);
			holder.contentId = (TextView) convertView
					.findViewById(R.id.alarm_choose_item_content_id);
			holder.contentWhere = (TextView) convertView
					.findViewById(R.id.alarm_choose_item_content_where);
			holder.img = (ImageView) convertView
					.findViewById(R.id.alarm_choose_item_content_img);

			convertView.setTag(holder);
		}

		Camera camera = mList.get(position);
		// With a description, the row shows it above the region; without one, the region takes the
		// main line and the second line is hidden.
		if (camera.getDescription() != null
				&& !camera.getDescription().equals("")) {
			holder.contentId.setText(camera.getDescription());
			holder.contentWhere.setText(camera.getRegion());
			holder.contentWhere.setVisibility(View.VISIBLE);
		} else {
			holder.contentId.setText(camera.getRegion());
			holder.contentWhere.setText(camera.getRegion());
			holder.contentWhere.setVisibility(View.GONE);
		}

		// A heading appears only where the name differs from the previous row's, which matches how
		// the sections list was built.
		String code0 = mList.get(position).getName();
		String code1 = position - 1 >= 0 ? mList.get(position - 1).getName()
				: "";
		if (!code1.equals(code0)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(code0);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		// Reset first, because a recycled row may still show the mark of the camera it held
		// before.
		holder.img.setVisibility(View.GONE);
		if (uuidStr != null) {
			if (uuidStr.contains(camera.getUuid()))
				holder.img.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView title, contentId, contentWhere;
		ImageView img;
	}

	@Override
	public int getTitleState(int position) {
		if (position < 0 || getCount() == 0)
			return 0;

		// 判断: 1、是否最后一个Section.
		// 2、是否本Section的最后一个Item.
		int section = getSectionForPosition(position);
		// 0 covers an invalid position, an unknown name and the last section. Example: names [A,
		// A, B, C] give sections [A, B, C]. Position 1 is in section 0 and section 1 starts at 2,
		// so position 1 is its last row and yields 2. Position 0 yields 1, and position 3 is in
		// the last section and yields 0.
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
		// Returns the first row with this name, or -1; an out-of-range section throws from get.
		String code = sections.get(section);
		for (int i = 0; i < mList.size(); i++) {
			if (TextUtils.equals(mList.get(i).getName(), code)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The first equal entry wins, so a name forming two separate runs always maps to the
		// earlier section.
		String currentCode = mList.get(position).getName();
		for (int i = 0; i < sections.size(); i++) {
			if (sections.get(i).equals(currentCode)) {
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
		String code = mList.get(firstVisiblePosition).getName();
		TextView sectionHeader = (TextView) mHeader;
		sectionHeader.setText(code);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Hands the first visible row to ChooseListView so it can lay out its pinned heading;
		// other list types are ignored.
		if (view instanceof ChooseListView)
			((ChooseListView) view).titleLayout(firstVisibleItem);
	}
}
