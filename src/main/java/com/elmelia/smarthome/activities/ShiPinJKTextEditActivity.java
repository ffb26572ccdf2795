/*
 * A one-field text editor that receives a title, a starting value and a requestCode, and uses the
 * requestCode to choose both the keyboard type and the rule applied when the finish button is
 * pressed. Code 3 must be a positive integer (returned as an int), 7 an IPv4 or IPv6 address, and
 * 8 a port from 0 to 65535. Every other code goes through SpecificSymbol.Symbol. A value that
 * passes is returned with setResult, using the requestCode as the result code; one that fails
 * shows a toast and keeps the screen open. The back icon and its layout close the screen without
 * setting a result.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.SpecificSymbol;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShiPinJKTextEditActivity extends Activity implements View.OnClickListener  {

	private EditText edit;
	private TextView tvtitle;
	private Button btntitle;
	
	private String title;
	private String str;
	private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify);
		
		title = getIntent().getStringExtra("title");
		str = getIntent().getStringExtra("value");
		// A missing requestCode defaults to 0, which falls through to the SpecificSymbol check on
		// finish.
		requestCode = getIntent().getIntExtra("requestCode", 0);

		initView();
	}

	private void initView(){
		tvtitle = (TextView) findViewById(R.id.base_title_text);
		btntitle= (Button) findViewById(R.id.base_title_btn);
		edit     = (EditText) findViewById(R.id.modify_edit);

		tvtitle.setText(title);
		edit.setText(str);
		// Places the cursor at the end of the text; "value" must be present, because a null str
		// makes length() throw.
		edit.setSelection(str.length());
		btntitle.setText(getString(R.string.finish));
		btntitle.setVisibility(View.VISIBLE);
		btntitle.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		
		// input type: 2 for NUMBERS; 129 for PASSWORD type
		if(requestCode==3 || requestCode==8){
			edit.setInputType(2);
		}else if(requestCode==10){
			// 129 is the text class (1) combined with the password variation (128), so the input
			// is masked.
			edit.setInputType(129);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn:
			/* Request code 3 only accepts a number greater than 0. */
			if(requestCode==3){
				// Text that is non-numeric or too large for an int becomes 0 and is rejected; "12"
				// is returned as the int 12, while the other branches return strings.
				int number;
				try{
					number=Integer.parseInt(edit.getText().toString());
				}catch(NumberFormatException e){
					number=0;
				}
				if(number > 0){
					Intent intent = new Intent();
					intent.putExtra("value", number);
					setResult(requestCode, intent);
					finish();
				}else{
					Toast.makeText(ShiPinJKTextEditActivity.this,getString(R.string.please_enter_right_channel_number), Toast.LENGTH_SHORT).show();
				}
			}else if(requestCode==7){
				boolean isIPAddress=false;
				String domain = edit.getText().toString();
				// The text is accepted if either check passes and is returned unchanged as typed.
				isIPAddress=isIPv4(domain)||isIPv6(domain);
				if(isIPAddress){
					Intent intent = new Intent();
					intent.putExtra("value", edit.getText().toString());
					setResult(requestCode, intent);
					finish();
				}else{
					Toast.makeText(ShiPinJKTextEditActivity.this,getString(R.string.please_enter_right_ipaddress), Toast.LENGTH_SHORT).show();
				}
			}else if(requestCode==8){
				int number;
				try{
					number=Integer.parseInt(edit.getText().toString());
				}catch(NumberFormatException e){
					// A parse failure becomes -1, so it is rejected by the same range test; "0"
					// passes, and "080" passes and is returned as the text "080".
					number=-1;
				}
				if(number < 0 || number >= 65536){
					Toast.makeText(ShiPinJKTextEditActivity.this,getString(R.string.please_enter_right_port), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("value", edit.getText().toString());
					setResult(requestCode, intent);
					finish();
				}
			}else{
				// Codes 10 and 0, and any other code not handled above, are judged only by
				// SpecificSymbol.Symbol; a false result blocks the return.
				if(!SpecificSymbol.Symbol(edit.getText().toString())){
					Toast.makeText(ShiPinJKTextEditActivity.this,getString(R.string.special_symbol), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("value", edit.getText().toString());
					setResult(requestCode, intent);
					finish();
				}
			}
			break;
		}

	}
	
	/**
	 * Method to check valid Ipv4 address
	 */
	private boolean isIPv4(String addr) {
		boolean valid= false;
		if( (addr.length() >= 7)&&
				(addr.length() <= 15)&&
				(!"".equals(addr))) {
			String rexp="([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
			Pattern pat = Pattern.compile(rexp);  //致ip域名的正则表达式
			Matcher mat = pat.matcher(addr);
			valid=mat.matches();
			return valid;
		}else{
			return valid;
		}
	}
	
	/**
	 * Method to check valid IPv6 address
	 */
	private boolean isIPv6(String address){
		boolean valid = false;
		String regHex = "(\\p{XDigit}{1,4})";
		String regIPv6Full ="^(" + regHex + ":){7}" + regHex+ "$" ;
		String regIPv6AbWithColon = "^(" + regHex + "(:|::)){0,6}" + regHex + "$"	;
		String regIPv6AbStartWithDoubleColon = "^(::(" + regHex + ":){0,5}" + regHex + ")$";
		// There are three alternatives: eight full groups, a form starting with "::", or groups
		// separated by ":" or "::". matches() still requires the whole string to match.
		String regIPv6 = "^(" + regIPv6Full + ")|(" + regIPv6AbStartWithDoubleColon + ")|(" + regIPv6AbWithColon + ")$"	;
		//check if address length is less than IPv6 limit
		if (address.indexOf(":") != -1 && address.length() <= 39) {
			String addressTemp = address;
			int doubleColon=0;
			// Counts "::" by jumping past each one; "1::2::3" counts 2 and is rejected, since only
			// one compressed run is allowed.
			while (addressTemp.indexOf("::") != -1) {
			addressTemp = addressTemp.substring(addressTemp.indexOf("::") + 2,addressTemp.length());
			doubleColon++ ;
			}
			if (doubleColon <= 1) {
				valid= address.matches(regIPv6);
				return valid;
			}else{
				return valid;
			}
		}
		return valid;
		}
	

}
