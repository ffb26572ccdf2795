/*
 * Lets the user choose what one device does when an alarm linkage fires: switch on (for dimmable
 * lights, at a chosen brightness), switch off with an optional delay, or toggle. The device's
 * ConfigObj and its list position arrive as intent extras. setData turns the stored Action into
 * radio and picker selections, and the radio listener keeps the shared state string and the panel
 * visibility in step. Pressing the title button rebuilds the Action from that state, stores the
 * config in AlarmLinkageDetailsActivity.alarmLinkage's object list and returns to that screen.
 */
package com.elmelia.smarthome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.UiCommon;

import net.simonvt.numberpicker.NumberPicker;

public class AlarmLinkageTypeActivity extends ExActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private ConfigObj config;
	private RadioButton radio1,radio2,radio3;
	private NumberPicker numberPicker1,numberPicker2,numberPicker3;
	private LinearLayout delayer;
	private ImageView img;
	private TextView name,where,delay_tv,adjust_tv;
	/**
	 * Mode picked by the radio listener: "on", "off" or "toggle". Until a radio is checked it
	 * holds the raw command value copied in setData.
	 */
	private String state="";
	private Action action;
	/**
	 * -1 means a new entry to append; any other value is the index of an existing entry to
	 * replace.
	 */
	private int position;
	private RelativeLayout setValueRe;
	private ImageView dlight_img;
	/**
	 * Brightness level for dimmable lights, kept between 32 and 255 by the plus and minus buttons;
	 * it defaults to full brightness.
	 */
	private int dlight_value = 255;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_linkage_setup_state);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null&&bundle.containsKey("config")){
			config = (ConfigObj)bundle.getSerializable("config");
			position = bundle.getInt("item_position", -1);
		}
		// config must have come from the extras, because nothing below checks it for null.
		action = config.getAction();
		if(action==null){
			// A device with no action yet starts as a plain switch-on command.
			action = new Action(config.getId(),"set-value","on");
		}
		initView();
	}
	
	private void initView(){
		TextView tvMaintitle = (TextView)findViewById(R.id.base_title_text);
		Button addBtn = (Button)findViewById(R.id.base_title_btn);
		tvMaintitle.setText(config.getName());
		if(position == -1){
			addBtn.setText(getString(R.string.add));
		}else
		addBtn.setText(getString(R.string.finish));
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		radio1= (RadioButton)findViewById(R.id.main_tab1);
		radio2= (RadioButton)findViewById(R.id.main_tab2);
		radio3= (RadioButton)findViewById(R.id.main_tab3);
		setValueRe = (RelativeLayout)findViewById(R.id.alarm_linkage_setup_state_re);
		dlight_img =(ImageView)findViewById(R.id.alarm_linkage_setup_state_dlight_img);
		findViewById(R.id.alarm_linkage_setup_state_dlight_minus).setOnClickListener(this);
		findViewById(R.id.alarm_linkage_setup_state_dlight_add).setOnClickListener(this);
		adjust_tv = (TextView)findViewById(R.id.alarm_linkage_setup_state_adjust_tv);
		delay_tv = (TextView)findViewById(R.id.alarm_linkage_setup_state_delay_tv);
		delayer = (LinearLayout)findViewById(R.id.alarm_state_delayer);
		numberPicker1 = (NumberPicker)findViewById(R.id.alarm_state_numberPicker1);
		numberPicker2 = (NumberPicker)findViewById(R.id.alarm_state_numberPicker2);
		numberPicker3 = (NumberPicker)findViewById(R.id.alarm_state_numberPicker3);
		img = (ImageView)findViewById(R.id.alarm_state_img);
		name =(TextView)findViewById(R.id.alarm_state_name2);
		where =(TextView)findViewById(R.id.alarm_state_where);
		// Each picker covers 0 to 59; together they give hours, minutes and seconds of an off
		// delay.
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
		// The listeners are registered before setData runs, so the setChecked(true) calls there
		// also fire onCheckedChanged, setting state and zeroing the pickers.
		radio1.setOnCheckedChangeListener(this);
		radio2.setOnCheckedChangeListener(this);
		radio3.setOnCheckedChangeListener(this);
		setData();
	}
	
	private void setData(){
		// This value is overwritten as soon as setData checks a radio. Only if no branch checks
		// one does it reach the save logic as is.
		state = action.getCommandValue();
		delayer.setVisibility(View.GONE);
		delay_tv.setVisibility(View.GONE);
		// Cluster "6" devices are the only ones offered the third, toggle, option.
		if(config.getCluster().equals("6")){
			radio3.setVisibility(View.VISIBLE);
			if(action.getCommand().equals("set-value")){
				if(action.getCommandValue().equals("on")){
					radio1.setChecked(true);
					radio2.setChecked(false);
					radio3.setChecked(false);
				}else if(action.getCommandValue().equals("off")){
					radio1.setChecked(false);
					radio2.setChecked(true);
					radio3.setChecked(false);
					delayer.setVisibility(View.VISIBLE);
					delay_tv.setVisibility(View.VISIBLE);
					// These picker values are set after radio2 is checked, because the listener
					// zeroes all three pickers on each check.
					numberPicker1.setValue(0);
					numberPicker2.setValue(0);
					numberPicker3.setValue(0);
				}
			}else if(action.getCommand().equals("toggle-value")){
				radio1.setChecked(false);
				radio2.setChecked(false);
				radio3.setChecked(true);
			}else if(action.getCommand().equals("delay-off")){
				radio1.setChecked(false);
				radio2.setChecked(true);
				radio3.setChecked(false);
				delayer.setVisibility(View.VISIBLE);
				delay_tv.setVisibility(View.VISIBLE);
				// The stored value is a total in seconds, split into hours, minutes and seconds;
				// for example 3725 gives 1, 2 and 5.
				int delayTime = Integer.parseInt(action.getCommandValue());
				numberPicker1.setValue(delayTime/3600);
				numberPicker2.setValue((delayTime - (delayTime/3600)*3600)/60);
				numberPicker3.setValue(delayTime-numberPicker1.getValue()*3600-numberPicker2.getValue()*60);
			}
		}else
			//-------------------------------调光灯
			if(config.getCluster().equals("8")){
				// Cluster "8" has no toggle and saves brightness levels rather than plain on/off
				// words.
				radio3.setVisibility(View.GONE);
				if(action.getCommand().equals("delay-off")){
					radio1.setChecked(false);
					radio2.setChecked(true);
					// Only a DimmableLight shows the stored delay in the pickers; for other
					// cluster "8" devices the pickers stay at the zero the listener gave them.
					if(config.getType().equals("DimmableLight")){
						delayer.setVisibility(View.VISIBLE);
						delay_tv.setVisibility(View.VISIBLE);
						int delayTime = Integer.parseInt(action.getCommandValue());
						numberPicker1.setValue(delayTime/3600);
						numberPicker2.setValue((delayTime - (delayTime/3600)*3600)/60);
						numberPicker3.setValue(delayTime-numberPicker1.getValue()*3600-numberPicker2.getValue()*60);
					}
				}else{
					// A level of "0" counts as off just like the word "off".
					if(action.getCommandValue().equals("off")||action.getCommandValue().equals("0")){
						radio1.setChecked(false);
						radio2.setChecked(true);
					}else{
						// "on" keeps the default of 255; any other value must be a numeric level,
						// for example "128", which selects icon 4.
						if(!action.getCommandValue().equals("on")){
							dlight_value = Integer.parseInt(action.getCommandValue());
						}
						radio1.setChecked(true);
						radio2.setChecked(false);
						if(config.getType().equals("DimmableLight")){
							setValueRe.setVisibility(View.VISIBLE);
							adjust_tv.setVisibility(View.VISIBLE);
							setDimmerIcon(dlight_value);
						}
					}
				}
			}else
				//-------------------------------其他
			{
				radio3.setVisibility(View.GONE);
				if(action.getCommand().equals("set-value")){
					if(action.getCommandValue().equals("on")){
						radio1.setChecked(true);
						radio2.setChecked(false);
					}else if(action.getCommandValue().equals("off")){
						radio1.setChecked(false);
						radio2.setChecked(true);
						delayer.setVisibility(View.VISIBLE);
						delay_tv.setVisibility(View.VISIBLE);
						numberPicker1.setValue(0);
						numberPicker2.setValue(0);
						numberPicker3.setValue(0);
					}
				}else if(action.getCommand().equals("delay-off")){
					radio1.setChecked(false);
					radio2.setChecked(true);
					delayer.setVisibility(View.VISIBLE);
					delay_tv.setVisibility(View.VISIBLE);
					int delayTime = Integer.parseInt(action.getCommandValue());
					numberPicker1.setValue(delayTime/3600);
					numberPicker2.setValue((delayTime - (delayTime/3600)*3600)/60);
					numberPicker3.setValue(delayTime-numberPicker1.getValue()*3600-numberPicker2.getValue()*60);
				}
			}
		// The big icon is looked up in its "on" form; -1 means no match, so a generic light icon
		// is used.
		int resource = UiCommon.INSTANCE.getBigIconResourceId(config.getIcon(), "_",
				"on");
		if (resource == -1)
			img.setImageResource(R.drawable.onofflight_icon);
		else
			img.setImageResource(resource);
		name.setText(config.getName());
		where.setText(config.getRegion());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_linkage_setup_state_dlight_minus://调光灯减小
			// Steps of 32 with a floor of 32, so brightness can't reach 0 here; from 255 the
			// sequence is 223, 191, 159, 127, 95, 63, 32.
			if (dlight_value - 32 < 32) {
				dlight_value = 32;
			} else
				dlight_value = dlight_value - 32;
			setDimmerIcon(dlight_value);
			break;
		case R.id.alarm_linkage_setup_state_dlight_add://调光灯增加
			// Steps of 32 capped at 255; from 32 the sequence is 64, 96 and so on up to 224, then
			// 255.
			if (dlight_value + 32 > 255) {
				dlight_value = 255;
			} else
				dlight_value = dlight_value + 32;
			setDimmerIcon(dlight_value);
			break;	
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn:
			// For devices outside cluster "8", any non-zero picker time makes the action a delayed
			// off. The listener zeroes the pickers whenever "on" or "toggle" is picked, so those
			// modes save with no delay.
			if(!config.getCluster().equals("8")){
				if(numberPicker1.getValue()==0&&numberPicker2.getValue()==0&&numberPicker3.getValue()==0){
					if(state.equals("toggle")){
						this.action.setCommand("toggle-value");
					}else{
						this.action.setCommand("set-value");
						this.action.setCommandValue(state);
					}
				}else{
					// For example 0 h, 1 min, 30 s gives a delay of 90 seconds.
					int timeDelay = numberPicker1.getValue()*3600+numberPicker2.getValue()*60+numberPicker3.getValue();
					this.action.setCommand("delay-off");
					this.action.setCommandValue(String.valueOf(timeDelay));
				}
			}else
			if(config.getCluster().equals("8")){//调光灯
				this.action.setCommand("set-value");
				// Non-dimmable cluster "8" devices save full or zero level and never get a delayed
				// off.
				this.action.setCommandValue(state.equals("on")?"255":"0");
				if(config.getType().equals("DimmableLight")){
					String value = dlight_value+"";
					Log.i("test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd"+value);
					// A dimmable light in "on" mode saves its current level as text, for example
					// "191".
					this.action.setCommandValue(state.equals("on")?value:"0");
					// A delayed off replaces the zero level only when the "off" mode is selected
					// and some picker time is non-zero.
					if(numberPicker1.getValue()!=0||numberPicker2.getValue()!=0||numberPicker3.getValue()!=0){
						if(state.equals("off")){//延时关的情况
							int timeDelay = numberPicker1.getValue()*3600+numberPicker2.getValue()*60+numberPicker3.getValue();
							this.action.setCommand("delay-off");
							this.action.setCommandValue(String.valueOf(timeDelay));
						}
					}
				}
			}
			// The edited config is written straight into the shared static linkage list that the
			// details screen reads.
			config.setAction(action);
			if(position==-1)
			AlarmLinkageDetailsActivity.alarmLinkage.getObjs().add(config);
			else
			AlarmLinkageDetailsActivity.alarmLinkage.getObjs().set(position, config);
			Intent intent = new Intent(this,AlarmLinkageDetailsActivity.class);
			// CLEAR_TOP brings back the details screen already in the task and closes the
			// activities above it, this one included, so pressing back does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		
	}
	//调光灯图标
	private void setDimmerIcon(int value) {
		// Levels map to nine icons in bands of 32: 0 gives icon 0, 1 to 32 give icon 1, and so on
		// up to 225 to 256, which give icon 8. Values above 256 leave the icon unchanged.
		if (value == 0) {

			dlight_img.setImageResource(R.drawable.dimmablelight_0);
		} else if (value <= 32) {

			dlight_img.setImageResource(R.drawable.dimmablelight_1);
		} else if (value <= 64) {
			dlight_img.setImageResource(R.drawable.dimmablelight_2);

		} else if (value <= 96) {
			dlight_img.setImageResource(R.drawable.dimmablelight_3);

		} else if (value <= 128) {
			dlight_img.setImageResource(R.drawable.dimmablelight_4);

		} else if (value <= 160) {
			dlight_img.setImageResource(R.drawable.dimmablelight_5);

		} else if (value <= 192) {
			dlight_img.setImageResource(R.drawable.dimmablelight_6);

		} else if (value <= 224) {

			dlight_img.setImageResource(R.drawable.dimmablelight_7);
		} else if (value <= 256) {
			dlight_img.setImageResource(R.drawable.dimmablelight_8);

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Only the newly checked button is handled. Resetting the pickers on each switch means a
		// delay entered under one mode is never saved under another.
		if(isChecked){
			numberPicker1.setValue(0);
			numberPicker2.setValue(0);
			numberPicker3.setValue(0);
			switch (button.getId()) {
			case R.id.main_tab1:
				delayer.setVisibility(View.GONE);
				delay_tv.setVisibility(View.GONE);
				state="on";
				if(config.getType().equals("DimmableLight")){
					setValueRe.setVisibility(View.VISIBLE);
					adjust_tv.setVisibility(View.VISIBLE);
				}
				break;
			// Choosing "off" shows the delay pickers and hides the brightness panel, which only
			// matters for dimmable lights.
			case R.id.main_tab2:
				delayer.setVisibility(View.VISIBLE);
				delay_tv.setVisibility(View.VISIBLE);
				state="off";
				if(config.getType().equals("DimmableLight")){
					setValueRe.setVisibility(View.GONE);
					adjust_tv.setVisibility(View.GONE);
				}
				break;
			case R.id.main_tab3:
				delayer.setVisibility(View.GONE);
				delay_tv.setVisibility(View.GONE);
				// The toggle mode hides the delay pickers but leaves the brightness panel as it
				// was; the toggle radio is only visible for cluster "6".
				state="toggle";
				break;
			}
		}
	}
}
