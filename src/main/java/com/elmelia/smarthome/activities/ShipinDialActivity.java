/*
 * Keeps up to three alarm phone numbers in the "Global" SharedPreferences under "dial_number",
 * stored as one string with a comma after each number. number_list is the working copy: it is
 * loaded once at start, and every add or delete rewrites the whole stored string from it. A tap
 * opens the dialer with that number, and a long press asks before deleting it. The title button
 * opens AddNumberDialogFragment, whose string-carrying positive callback appends the new number.
 */
package com.elmelia.smarthome.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.widget.AddNumberDialogFragment;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;

public class ShipinDialActivity extends ExActivity implements View.OnClickListener, ISimpleDialogListener {

	private ArrayList<String> number_list = null;
	private Button add;
	private ImageView back;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	private String SPdialStr;
	private InfoAdapter adapter;
	private ListView listview;

	private String Tag = "DIA";
	/**
	 * modifying views
	 */
	private TextView tvMaintitle = null;
	private ImageView btn_back = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipin_dial);

		initView();

	}

	private void initView() {

		number_list = new ArrayList<String>();
		SP = this.getSharedPreferences("Global", MODE_PRIVATE);
		SPdialStr = SP.getString("dial_number", "");
		Log.i(Tag,SPdialStr);
		if(SPdialStr != null && SPdialStr.length() > 0){
			// split drops trailing empty strings, so "110,120," loads as two entries; an empty
			// stored string skips the split and leaves the list empty.
			String[] splitStr = SPdialStr.split(",");
			for(int i=0; i<splitStr.length; i++){
				number_list.add(splitStr[i]);
			}
		}

		// setting the Main Title
		tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.alarm_call));
		btn_back = (ImageView) findViewById(R.id.base_img_back);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		back = (ImageView) findViewById(R.id.base_img_back);
		back.setOnClickListener(this);
		add = (Button) this.findViewById(R.id.base_title_btn);
		add.setText(getString(R.string.add));
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.shipin_dial_list);
		adapter = new InfoAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id){
				new AlertDialog.Builder(ShipinDialActivity.this)
				.setTitle(R.string.delete_number)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// index is the long-pressed row captured when the dialog was built; after
						// removal the string is rebuilt, and deleting the last number stores "".
						number_list.remove(index);
						adapter.notifyDataSetChanged();
						SPdialStr = "";
						if(number_list.size() > 0){
							for(int i=0; i<number_list.size(); i++){
								// Every number gets a trailing comma, so ["110","120"] becomes
								// "110,120,".
								SPdialStr += number_list.get(i) + ",";
							}
						}
						editor = SP.edit();
						editor.remove("dial_number");
						editor.putString("dial_number", SPdialStr);
						// commit writes synchronously, so the stored string matches the list
						// before the dialog closes; its boolean result is not checked.
						editor.commit();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
				// the long press is handled: it does not also dial
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// ACTION_DIAL only fills in the dialer and does not place the call itself.
				Intent in = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number_list.get(position)));
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btn:
			// The three-number cap is checked only here, before the dialog opens; the callback
			// that appends does not check it again.
			if (number_list.size() < 3) {
				showEditDialog(0);
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.add_three), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.base_img_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void showEditDialog(int position) {
		AddNumberDialogFragment.show(this, position);
	}
	/**
	 * These int-only listener callbacks are empty; only the overload that also carries a string
	 * changes the list.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String requestStr) {
		// The string is appended exactly as the dialog returned it; a value containing a comma
		// would load back as separate entries after a restart.
		number_list.add(requestStr);
		adapter.notifyDataSetChanged();
		SPdialStr = "";
		for(int i=0; i<number_list.size(); i++){
			SPdialStr += number_list.get(i) + ",";
		}
		editor = SP.edit();
		editor.remove("dial_number");
		editor.putString("dial_number", SPdialStr);// numbers joined with ","
		editor.commit();
		Log.i(Tag,SP.getString("dial_number",""));
	}

	/**
	 * Holds the number label of a row so that recycled rows avoid repeated findViewById lookups.
	 */
	private final class ViewHolder {
		public TextView tv;
	}

	class InfoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return number_list.size();
		}

		@Override
		public Object getItem(int position) {
			return number_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ShipinDialActivity.this).inflate(R.layout.shipin_dail_item, null);
				viewHolder.tv=(TextView) convertView.findViewById(R.id.shipin_dail_item_tv);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder=(ViewHolder) convertView.getTag();
			}

			viewHolder.tv.setText(number_list.get(position));
			return convertView;

		}

	}
}
