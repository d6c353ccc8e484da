/*
 * Gives the pull-to-refresh base a ListView and answers its top and end checks from the list's
 * first and last visible rows. With scroll-load on, a second footer row lives inside the list, and
 * the list's scroll-state callbacks trigger loading. The flags mLoading and mHasMoreData gate that
 * trigger, and showLoadFooter shows them in the row. The caller ends a load with
 * onPullUpRefreshComplete.
 */
package com.melvino.xync.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvino.xync.R;

/**
 * A ListView with pull-down refresh. With scroll-load enabled, a footer row ends the list and
 * coming to rest at the end of the list asks the listener for more (onPullUpToRefresh).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private View mLoadFooter;
	private ProgressBar mLoadProgress;
	private TextView mLoadHint;
	private boolean mHasMoreData = true;
	/**
	 * True from a scroll-triggered load until onPullUpRefreshComplete, and it blocks a second
	 * request meanwhile.
	 */
	private boolean mLoading = false;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// The view listens to its own list, so onScrollStateChanged sees every scroll-state
		// change.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			// Only one load row is ever made; enabling again keeps the existing one.
			if (mLoadFooter == null) {
				mLoadFooter = LayoutInflater.from(getContext()).inflate(
						R.layout.pull_to_load_footer, mRefreshableView, false);
				mLoadProgress = (ProgressBar) mLoadFooter.findViewById(R.id.pull_to_load_footer_progressbar);
				mLoadHint = (TextView) mLoadFooter.findViewById(R.id.pull_to_load_footer_hint_textview);
				// Added with no data and not selectable, so the row doesn't act as a list item.
				mRefreshableView.addFooterView(mLoadFooter, null, false);
				showLoadFooter();
			}
		} else if (mLoadFooter != null) {
			mRefreshableView.removeFooterView(mLoadFooter);
			// Nulling it makes the later footer updates skip the row and lets a later enable build
			// a new one.
			mLoadFooter = null;
		}
	}

	/** False stops loading at the end and says there is no more; true allows it again. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (mLoadFooter != null) {
			showLoadFooter();
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		// Cleared whether or not the base had a pull-up refresh to reset.
		mLoading = false;
		if (mLoadFooter != null) {
			showLoadFooter();
		}
	}

	private void showLoadFooter() {
		// Loading is checked first, so a running load shows progress even when no more data is
		// expected.
		if (mLoading) {
			mLoadProgress.setVisibility(View.VISIBLE);
			mLoadHint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else if (mHasMoreData) {
			mLoadProgress.setVisibility(View.GONE);
			mLoadHint.setText(R.string.pull_to_refresh_header_hint_normal2);
		} else {
			mLoadProgress.setVisibility(View.GONE);
			mLoadHint.setText(R.string.pull_to_refresh_no_more_data);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every condition must hold. FLING counts too, so a fling that reaches the end can trigger
		// a load before the list settles.
		if (isScrollLoadEnabled() && mHasMoreData && !mLoading
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			mLoading = true;
			showLoadFooter();
			if (mRefreshListener != null) {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// A missing or empty adapter counts as being at the top, so an empty list can still be
		// pulled to refresh.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		// A top of 0 or more means the first row isn't partly scrolled off. A null child, as
		// before layout, refuses the pull.
		return first != null && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			// An empty or missing adapter never asks for more.
			return false;
		}
		// getCount includes footer rows, so with scroll-load on, the last position is the load row
		// itself.
		if (mRefreshableView.getLastVisiblePosition() < mRefreshableView.getCount() - 1) {
			return false;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// The end is fully shown only when the last child's bottom fits inside the list's height.
		return last != null && last.getBottom() <= mRefreshableView.getHeight();
	}
}
