/*
 * Shows the "me" screen: the user name stored under "UserName" in the "Global" preferences, and
 * rows that open the info, settings and about screens. The back button layout is hidden. Each row
 * starts its screen with a fresh explicit intent.
 */
package com.elmelia.smarthome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.AboutActivity;
import com.elmelia.smarthome.activities.ExActivity;

public class MeActivity extends ExActivity implements View.OnClickListener {

    private LinearLayout back_layout;
    private TextView title;
    private RelativeLayout info;
    private RelativeLayout wuye;
    private RelativeLayout setting;
    private RelativeLayout about;
    private Intent intent;
    private TextView tvName;
    private SharedPreferences SP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_main);
        SP = getSharedPreferences("Global", MODE_PRIVATE);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.base_title_text);
        title.setText("我的");
        back_layout = (LinearLayout) findViewById(R.id.base_img_layout);
        back_layout.setVisibility(View.GONE);
        tvName = (TextView) findViewById(R.id.username);
        // An empty name is shown when the preference has no "UserName" entry.
        tvName.setText(SP.getString("UserName", ""));
        findViewById(R.id.me_main_myinfo).setOnClickListener(this);
        findViewById(R.id.me_main_seting).setOnClickListener(this);
        findViewById(R.id.me_main_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.me_main_myinfo:

                intent = new Intent(MeActivity.this, MeInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.me_main_seting:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.me_main_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for every key and never calls the superclass, so the default back-key handling
     * in Activity.onKeyDown does not run for this screen.
     */
    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        Log.i("test", "MeActivity--->onKeyDown");
        return false;
    }
}
