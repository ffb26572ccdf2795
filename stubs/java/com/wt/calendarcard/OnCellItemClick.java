// Stand-in for com.wt.calendarcard.OnCellItemClick of the CalendarCard library.
package com.wt.calendarcard;

import android.view.View;

/**
 * Told which day of a CalendarCard was tapped.
 */
public interface OnCellItemClick {

	public void onCellClick(View v, CardGridItem item);
}
