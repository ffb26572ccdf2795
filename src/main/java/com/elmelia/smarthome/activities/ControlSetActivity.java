/*
 * Lets the user choose what a controller does to one Zigbee device: switch it on, toggle it, or
 * switch it off after a delay. A Controller arrives in the "controller" extra. Its device's name,
 * region and icon are looked up in Globals.ZIGBEEOBJECTLIST, and its current command is restored
 * into the radio buttons and the three hour/minute/second pickers. Each button click rewrites the
 * controller's command and value, and tapping the confirm text hands the edited controller back
 * through setResult with result code 7610.
 */
package com.elmelia.smarthome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Controller;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import net.simonvt.numberpicker.NumberPicker;

public class ControlSetActivity extends ExActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private TextView tv_endtitle;
	private TextView tv_name;
	private TextView tv_region;
	private ImageView ivlogo;
	private LinearLayout delayer;
	private NumberPicker numberPicker1;
	private NumberPicker numberPicker2;
	private NumberPicker numberPicker3;
	/**
	 * Starts as an empty Controller so the screen still works when no "controller" extra is
	 * passed; onCreate replaces it with the deserialized one.
	 */
	private Controller ctrl = new Controller();
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_set);
		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		if(b!=null){
			if(b.containsKey("controller")){
				ctrl = (Controller) b.getSerializable("controller");
			}
			if(b.containsKey("flag")){
				flag=b.getInt("flag");
			}
		}
		initView();
	}
	private void initView() {
		tv_title=(TextView)findViewById(R.id.tv_maintitle);
		tv_endtitle=(TextView)findViewById(R.id.tv_endtitle);
		tv_endtitle.setVisibility(View.VISIBLE);
		tv_endtitle.setText(R.string.ok);
		tv_name = (TextView)findViewById(R.id.tvName);
		tv_region = (TextView)findViewById(R.id.tvRegion);
		ivlogo=(ImageView)findViewById(R.id.ivLogo);
		delayer = (LinearLayout) findViewById(R.id.alarm_state_delayer);
		numberPicker1 = (NumberPicker) findViewById(R.id.alarm_state_numberPicker1);
		numberPicker2 = (NumberPicker) findViewById(R.id.alarm_state_numberPicker2);
		numberPicker3 = (NumberPicker) findViewById(R.id.alarm_state_numberPicker3);
		RadioButton btnon=(RadioButton)findViewById(R.id.btnon);
		RadioButton btnoff=(RadioButton)findViewById(R.id.btnoff);
		RadioButton btntoggle=(RadioButton)findViewById(R.id.btntoggle);
		
	    // Each picker runs from 0 to 59 and starts at 0. They hold hours, minutes and seconds,
	    // since the delay is built as value1*3600 + value2*60 + value3.
	    numberPicker1.setMaxValue(59);
		numberPicker1.setMinValue(0);
		numberPicker1.setValue(0);
		numberPicker1.setFocusable(true);
		numberPicker1.setFocusableInTouchMode(true);
		
		numberPicker2.setMaxValue(59);
		numberPicker2.setMinValue(0);
		numberPicker2.setValue(0);
		numberPicker2.setFocusable(true);
		numberPicker2.setFocusableInTouchMode(true);
		
		numberPicker3.setMaxValue(59);
		numberPicker3.setMinValue(0);
		numberPicker3.setValue(0);
		numberPicker3.setFocusable(true);
		numberPicker3.setFocusableInTouchMode(true);
		
		
		findViewById(R.id.img_back).setOnClickListener(this);
		btnon.setOnClickListener(this);
		btnoff.setOnClickListener(this);
		btntoggle.setOnClickListener(this);
		tv_endtitle.setOnClickListener(this);
		//名称，区域,logo//
		if(!"".equals(ctrl.getObjectId())&&Globals.ZIGBEEOBJECTLIST!=null){
			for(int i=0;i<Globals.ZIGBEEOBJECTLIST.size();i++){
				if(ctrl.getObjectId().equals(Globals.ZIGBEEOBJECTLIST.get(i).getId())){
					Zigbee zig=new Zigbee();
					zig=Globals.ZIGBEEOBJECTLIST.get(i);
					tv_name.setText(zig.getName());
					tv_region.setText(zig.getRegion());
					int icoId = UiCommon.INSTANCE.getBigIconResourceId(zig.getIcon(), ".", "");
					if (icoId != -1) {
						ivlogo.setImageResource(icoId);
					}
					tv_title.setText(zig.getName());
					break;
				}
			}
		}
		if(ctrl!=null){
			// Restores the saved choice: "toggle-value" checks toggle, "set-value" checks on or
			// off by its value, and "delay-off" checks off and shows the delay pickers.
			if("toggle-value".equals(ctrl.getCommand())){
				btntoggle.setChecked(true);
			}else if("set-value".equals(ctrl.getCommand())){
				if(ctrl.getCommandValue().equals("on")){
					btnon.setChecked(true);
				}else if(ctrl.getCommandValue().equals("off")){
					btnoff.setChecked(true);
				}
			}else if("delay-off".equals(ctrl.getCommand())){
				btnoff.setChecked(true);
				// The value holds seconds, which are split into hours, minutes and the remaining
				// seconds. For 3725 this gives 1, then (3725-3600)/60 = 2, then 3725-3600-120 = 5.
				int time=Integer.parseInt(ctrl.getCommandValue());
				numberPicker1.setValue(time/3600);
				numberPicker2.setValue((time - time/3600*3600)/60);
				numberPicker3.setValue(time - numberPicker1.getValue() * 3600 - numberPicker2.getValue() * 60);
				delayer.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.btnon:
			// On and toggle hide the delay pickers, since only delay-off carries a time.
			delayer.setVisibility(View.GONE);
			ctrl.setCommand("set-value");
			ctrl.setCommandValue("on");
			break;
		case R.id.btnoff:
			// Choosing off always sets the delay-off command; confirming reads the delay from the
			// pickers, so a delay picked after tapping off counts.
			delayer.setVisibility(View.VISIBLE);
			ctrl.setCommand("delay-off");
			if(numberPicker1.getValue()==0 && numberPicker2.getValue()==0 && numberPicker3.getValue()==0){
				
			}
			else{
				int timeDelay=0;
				timeDelay = numberPicker1.getValue() * 3600 + numberPicker2.getValue() * 60 + numberPicker3.getValue();
				ctrl.setCommand("delay-off");
				ctrl.setCommandValue(String.valueOf(timeDelay));
			}
			break;
		case R.id.btntoggle:
			delayer.setVisibility(View.GONE);
			ctrl.setCommand("toggle-value");
			// Toggle takes no value, so any earlier "on" or seconds count is cleared.
			ctrl.setCommandValue("");
			break;
		case R.id.tv_endtitle:
			// If no command has been chosen yet, a toast asks for one and the screen stays open.
			if(ctrl.getCommand()==null || ctrl.getCommand().length()==0){
				Toast.makeText(this, getString(R.string.select_do), Toast.LENGTH_SHORT).show();
				break;
			}
			if("delay-off".equals(ctrl.getCommand())){
				// The delay is recomputed when the user confirms, so 0 h 1 min 30 s gives "90" and
				// all zeros gives "0".
				ctrl.setCommandValue(String.valueOf(numberPicker1.getValue() * 3600 + numberPicker2.getValue() * 60 + numberPicker3.getValue()));
			}
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("controller", ctrl);
			i.putExtras(b);
			// The caller receives the edited controller under the same "controller" key it was
			// sent with.
			setResult(7610, i);
			finish();
			break;
		default:
			break;
		}
	}
}
