package com.prisanex.aiwan.mine.bean;

import android.widget.AbsListView;

/**
 * Calls back when scrolling stops with the last item in view, so the next page can be loaded.
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {
	private AutoLoadCallBack callBack;

	public AutoLoadListener(AutoLoadCallBack callBack) {
		this.callBack = callBack;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only checked when scrolling stops. Every stop at the end fires again, so the callback
		// must cope with repeated requests.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			callBack.execute();
		}
	}

	/**
	 * Left empty because only the state change matters.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface AutoLoadCallBack {
		void execute();
	}
}
