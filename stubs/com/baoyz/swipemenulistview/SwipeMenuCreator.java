/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView), which no registry serves:
 * builds the swipe menu of a row of a SwipeMenuListView (called once per row view it makes).
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
