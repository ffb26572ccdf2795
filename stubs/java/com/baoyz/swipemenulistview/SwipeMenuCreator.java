// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the SwipeMenuListView library.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu revealed by swiping a row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
