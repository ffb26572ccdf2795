/*
 * Lets the user edit one text value. The caller passes title, value and requestCode extras, and
 * the title button returns the edited text only when SpecificSymbol.Symbol accepts it; otherwise a
 * tip is shown and the screen stays open.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.SpecificSymbol;
import com.elmelia.smarthome.util.UiCommon;

/**
 * 修改资料 名称 描述
 */
public class ModifyActivity extends Activity implements View.OnClickListener {

	private String title;
	private String value;
	private int requestCode;

	private Button btntitle;
	private EditText edit;
	private TextView tvtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);
		title = getIntent().getStringExtra("title");
		value = getIntent().getStringExtra("value");
		// Echoed back as the result code so the caller can tell which field was edited; it
		// defaults to 0.
		requestCode = getIntent().getIntExtra("requestCode", 0);
		initView();
	}

	private void initView() {
		tvtitle = (TextView) findViewById(R.id.base_title_text);
		btntitle = (Button) findViewById(R.id.base_title_btn);
		edit = (EditText) findViewById(R.id.modify_edit);
		tvtitle.setText(title);
		edit.setText(value);
		// Places the cursor at the end of the text. The caller must supply a value extra, since
		// without it value is null and length() throws.
		edit.setSelection(value.length());
		btntitle.setText(getString(R.string.finish));
		btntitle.setVisibility(View.VISIBLE);
		btntitle.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls close the screen without setting a result.
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn:
			if (SpecificSymbol.Symbol(edit.getText().toString())) {
				Intent intent = new Intent();
				intent.putExtra("value", edit.getText().toString());
				ModifyActivity.this.setResult(requestCode, intent);
				finish();
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.input_error));
			}
			break;
		default:
			break;
		}
	}

}
