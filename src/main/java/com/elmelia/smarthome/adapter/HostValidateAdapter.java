/*
 * Shows HostUser entries as rows split into two groups by a boundary index. Rows before the index
 * show a user with a button that accepts that user. Rows after the index show a user with a button
 * that opens a rename dialog. The row at the index hides its body and shows only its header, so it
 * works as a divider between the groups. The data and the boundary arrive together through
 * notifyData. Both actions call HostValidateUtil with the value read from the "Global"
 * preferences, then send the "com.elmelia.smarthome.vstatechanged" broadcast so listeners can
 * reload.
 */
package com.elmelia.smarthome.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.HostUser;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.HostValidateUtil;

import java.util.ArrayList;

public class HostValidateAdapter extends BaseAdapter {

	private Context context;
	private HostUser user;
	/**
	 * Boundary between the two groups; with the default 0, row 0 is the divider and every other
	 * row falls in the rename group.
	 */
	private int index = 0;
	private ArrayList<HostUser> arrayList;
	private SharedPreferences SP;
	/**
	 * Read once in the constructor, so a later change to the stored preference is not seen by this
	 * adapter.
	 */
	private String identify;

	public HostValidateAdapter(Context context) {
		this.context = context;
		this.arrayList = new ArrayList<HostUser>();
		SP = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
		identify = SP.getString(Globals.USERNAME, "");
	}

	/**
	 * Replaces the list and the boundary, then redraws. A null list becomes an empty one, so
	 * getCount returns 0 instead of throwing. Example: five users with index 2 give accept rows 0
	 * and 1, a divider at row 2, and rename rows 3 and 4.
	 */
	public void notifyData(ArrayList<HostUser> arrayList, int index) {
		this.arrayList = arrayList;
		this.index = index;
		if (this.arrayList == null) {
			this.arrayList = new ArrayList<HostUser>();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled, so each bind below sets every visibility explicitly in both branches;
		// otherwise a row could keep the state of the row it last showed.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.host_validate_item, null);

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.host_item_layout);
			holder.top = (TextView) convertView.findViewById(R.id.host_item_top);
			holder.name = (TextView) convertView
					.findViewById(R.id.host_item_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.host_item_content);
			holder.btn1 = (Button) convertView.findViewById(R.id.host_item_btn1);
			holder.btn2 = (Button) convertView.findViewById(R.id.host_item_btn2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HostUser user = arrayList.get(position);

		// A header appears on the first row and on the divider row. Row 0 in the accept group gets
		// a header from the branch below.
		if (position == 0 || position == index) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
		if (position == index) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
		}

		if (position < index) {
			holder.top.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78");
			holder.name.setText(user.getUsername());
			holder.content.setText(user.getComment());
			holder.content.setTextColor(context.getResources().getColor(
					R.color.base_text_color));
			holder.btn1.setVisibility(View.VISIBLE);
			holder.btn2.setVisibility(View.GONE);
		} else if (position == index) {
			holder.top.setText("\ufffd\u047d\ufffd\ufffd\ufffd\ufffd\u8c78");
		} else {
			holder.top.setText("\ufffd\u047d\ufffd\ufffd\ufffd\ufffd\u8c78");
			holder.content.setText("\ufffd\ufffd\ufffd\ufffd");
			holder.name.setText(user.getUsername());
			holder.content.setTextColor(context.getResources().getColor(
					R.color.base_on_blue));
			holder.btn1.setVisibility(View.GONE);
			holder.btn2.setVisibility(View.VISIBLE);
		}

		// Listeners are reattached on each bind so they capture this row's user rather than one
		// from a recycled row.
		holder.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HostValidateUtil.getInstance().validateSuccess(identify,
						user.getUsername());
				Intent intent = new Intent("com.elmelia.smarthome.vstatechanged");
				context.sendBroadcast(intent);
			}

		});

		holder.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rename dialog is prefilled with the user's current name, which is also
				// passed on as the old name to edit.
				showDialog("\ufffd\u07b8\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd", user.getUsername());
			}

		});

		return convertView;
	}

	private final class ViewHolder {
		public RelativeLayout layout;
		public TextView top;
		public TextView name;
		public TextView content;
		public Button btn1;
		public Button btn2;
	}

	/**
	 * Inflates the dialog form, puts prename in the field and places the cursor at its end.
	 */
	private void showDialog(String title, final String prename) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.host_dialog, null);
		final EditText nameEdit = (EditText) layout
				.findViewById(R.id.host_dialog_name);
		nameEdit.setText(prename);
		nameEdit.setSelection(prename.length());

		new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Input is trimmed, so a name of only spaces counts as empty: a toast is
						// shown and no edit or broadcast happens.
						String name = nameEdit.getText().toString().trim();
						if (name.equals("")) {
							Toast.makeText(context, "\ufffd\ufffd\ufffd\ubcbb\ufffd\ufffd\u03aa\ufffd\ufffd",
									Toast.LENGTH_SHORT).show();
						} else {
							// Sends the old and new name together with the stored value, then
							// broadcasts the state change so the list can be reloaded.
							HostValidateUtil.getInstance().editUserinfo(
									identify, prename, name);
							Intent intent = new Intent("com.elmelia.smarthome.vstatechanged");
							context.sendBroadcast(intent);
							dialog.cancel();
						}
					}
				})
				.setNegativeButton("\u0221\ufffd\ufffd",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).show();
	}

}
