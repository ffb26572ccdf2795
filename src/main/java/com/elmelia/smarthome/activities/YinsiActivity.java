/*
 * Shows a bundled privacy page in a WebView under a custom title bar, and the back controls close
 * the screen.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmelia.smarthome.R;

public class YinsiActivity extends Activity implements View.OnClickListener {
    private WebView webview;
    private TextView title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yinsi);
        webview = (WebView) findViewById(R.id.yinsi_text);
        title = (TextView) findViewById(R.id.base_title_text);
        title.setText(getString(R.string.privacy_policy));
        // Only the country code "CN" loads privacy.html; any other country, including an empty
        // one, loads guide_en.html.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            webview.loadUrl("file:///android_asset/privacy.html");
        } else {
            webview.loadUrl("file:///android_asset/guide_en.html");
        }
        findViewById(R.id.base_img_back).setOnClickListener(this);
        findViewById(R.id.base_img_layout).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_img_back:
            // The back icon and its surrounding layout both close the screen.
            case R.id.base_img_layout:
                finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so the WebView is fully released with the
        // activity.
        webview.removeAllViews();
        webview.destroy();
    }
}
