/*
 * Builds a tab button by inflating the tab_button layout and putting the given text in its text
 * view.
 */
package com.elmelia.smarthome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;

public class TabButton extends LinearLayout
{

    public TabButton(Context c, String text)
    {
	super(c);
	// With a null parent the root's layout_ attributes are dropped, so addView gives it default
	// parameters.
	View view = LayoutInflater.from(c).inflate(R.layout.tab_button, null);
	TextView tv = (TextView) view.findViewById(R.id.tab_button_text);
	tv.setText(text);
	addView(view);
    }
}
