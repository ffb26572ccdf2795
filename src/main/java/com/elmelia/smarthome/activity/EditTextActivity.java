/*
 * Edits a single name. The caller passes "name" and "title" extras, the field is prefilled, and
 * confirming returns the new text under "name" with result code 11, while the back controls close
 * with no result.
 */
package com.elmelia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ExActivity;
import com.elmelia.smarthome.util.Globals;

public class EditTextActivity extends ExActivity implements View.OnClickListener{
	private TextView tvtitle;
	private EditText modifyEdit;
	private Button  btntitle;
	private String  name = "",title="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_text);
		// getStringExtra returns null when an extra is missing, replacing the empty defaults.
		name = getIntent().getStringExtra("name");
		title = getIntent().getStringExtra("title");
		initView();
	}
	private void initView(){
	    tvtitle = (TextView)findViewById(R.id.base_title_text);
		tvtitle.setText(title);
		btntitle = (Button)findViewById(R.id.base_title_btn);
		// The confirm button gets a listener only outside ISYANSHISTATE; otherwise nothing can be
		// returned from this screen.
		if(!Globals.ISYANSHISTATE){
			btntitle.setVisibility(View.VISIBLE);
			btntitle.setOnClickListener(this);
			btntitle.setText(getString(R.string.ok));
		}
		modifyEdit = (EditText)findViewById(R.id.edit_text_tv);
		// A null or empty name skips prefilling and leaves the field as laid out.
		if(name != null && !name.equals(""))
			modifyEdit.setText(name);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn:
			String newName = modifyEdit.getText().toString();
			// Blank input shows a toast and keeps the screen open. Only length is checked, so "  "
			// passes while "" does not.
			if(newName==null||newName.length()<=0)
				Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
			else{
				Intent data = new Intent();
				data.putExtra("name", newName);
				// Callers must look for code 11; leaving by back keeps the default canceled
				// result.
				setResult(11, data);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
