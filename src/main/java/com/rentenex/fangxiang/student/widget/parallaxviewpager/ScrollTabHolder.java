/*
 * Declares callbacks through which a scrolling page reports ScrollView, list or RecyclerView
 * scroll changes, each tagged with its page position, plus a call that adjusts scroll from a
 * scroll height and header height.
 */
package com.rentenex.fangxiang.student.widget.parallaxviewpager;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public interface ScrollTabHolder {

	public void onScrollViewScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagePosition);

	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
	
	public void onRecyclerViewScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

	public void adjustScroll(int scrollHeight, int headerHeight);

}
