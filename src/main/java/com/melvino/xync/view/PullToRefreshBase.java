/*
 * Turns vertical drags into pull-to-refresh and pull-to-load gestures by scrolling the whole
 * layout, not by moving its children. onInterceptTouchEvent watches moves, and through
 * startDragging it takes over the gesture only when the subclass reports its view is at the top or
 * the end. onTouchEvent then scrolls by half the finger's distance and updates the header or
 * footer state, and that state decides on release whether the OnRefreshListener is called. A state
 * stays REFRESHING until the caller calls onPullDownRefreshComplete or onPullUpRefreshComplete,
 * which scroll back to 0.
 */
package com.melvino.xync.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvino.xync.R;

/**
 * A vertical layout of a header, the refreshable view and a footer. The header and footer sit
 * just outside the visible area (negative padding); pulling the view down at its top scrolls the
 * header in, and letting go once it is fully shown starts a refresh. Pulling up at the end does
 * the same with the footer when pull-load is enabled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Header and footer each keep their own state. REFRESHING blocks a new pull in the same
	 * direction until the matching complete method resets it.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** The header moves half the finger's distance. */
	private static final float FRICTION = 2.0f;

	/**
	 * Package-visible, so subclasses can query the view and call the listener directly.
	 */
	T mRefreshableView;
	OnRefreshListener<T> mRefreshListener;

	private View mHeader;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTimeLabel;
	private TextView mHeaderTime;
	private View mFooter;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Taken from the layouts' fixed heights. Each is both the hidden offset and the pull distance
	 * that arms a refresh.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mHeaderState = STATE_RESET;
	private int mFooterState = STATE_RESET;

	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;

	/**
	 * Minimum finger travel in pixels before a move counts as a pull rather than a tap or a small
	 * jitter.
	 */
	private int mTouchSlop;
	/**
	 * Y of the last handled touch, which deltas are measured from. It moves only on down, when a
	 * pull starts, and while one runs.
	 */
	private float mLastY;
	/** 1 while the header is pulled, -1 while the footer is pulled, 0 otherwise. */
	private int mDragging = 0;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_header_arrow);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTimeLabel = (TextView) mHeader.findViewById(R.id.pull_to_refresh_last_update_time_text);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_time);

		mFooter = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pull_to_load_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.pull_to_load_footer_hint_textview);

		// Runs inside the base constructor, so a subclass's field initializers have not yet run
		// when createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);

		addView(mHeader);
		// Height 0 with weight 1 gives the refreshable view all the height the header and footer
		// leave over.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooter);

		// Both layouts have fixed heights; the negative padding hides them and leaves the
		// refreshable view the whole height.
		mHeaderHeight = mHeader.getLayoutParams().height;
		mFooterHeight = mFooter.getLayoutParams().height;
		// Example: a 60 px header and a 50 px footer give padding -60 and -50. scrollY 0 then
		// shows only the refreshable view, scrollY -60 reveals the whole header, and +50 the whole
		// footer.
		setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down belongs to the header. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its end. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** Pulling up at the end shows the footer and loads more on release. */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** Reaching the end by scrolling loads more (the subclass watches the scrolling). */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/** The text after the header's last-update label; empty hides the label. */
	public void setLastUpdatedLabel(CharSequence label) {
		int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
		mHeaderTimeLabel.setVisibility(visibility);
		mHeaderTime.setVisibility(visibility);
		mHeaderTime.setText(label);
	}

	public void onPullDownRefreshComplete() {
		// Does nothing unless a header refresh is running, so a repeated call, or one after the
		// header was already reset, changes nothing.
		if (mHeaderState == STATE_REFRESHING) {
			setHeaderState(STATE_RESET);
			// Snaps back at once, without animation, hiding both header and footer.
			scrollTo(0, 0);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooterState == STATE_REFRESHING) {
			setFooterState(STATE_RESET);
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts undecided, anchored where the finger went down.
			mLastY = ev.getY();
			mDragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragging(ev.getY());
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the child and sends further
		// events to onTouchEvent.
		return mDragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch; keep the gesture to allow a pull.
			mLastY = ev.getY();
			mDragging = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The pull has not started yet, so this move only tests the slop and readiness, and it
			// is consumed either way.
			if (mDragging == 0) {
				startDragging(ev.getY());
				return true;
			}
			// Example: the finger moves 30 px down from mLastY while scrollY is -20. Then dy = 15
			// and scroll = -35, so 35 px of the header show; with a 60 px header that is still
			// PULL_TO_REFRESH.
			float dy = (ev.getY() - mLastY) / FRICTION;
			mLastY = ev.getY();
			int scroll = (int) (getScrollY() - dy);
			if (mDragging > 0) {
				// Clamped at 0, so pushing back up past the start cannot scroll the footer into
				// view during a header pull.
				scroll = Math.min(0, scroll);
				scrollTo(0, scroll);
				setHeaderState(-scroll >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH
						: STATE_PULL_TO_REFRESH);
			} else {
				// Clamped at 0, so pulling back down cannot reveal the header during a footer
				// pull.
				scroll = Math.max(0, scroll);
				scrollTo(0, scroll);
				setFooterState(scroll >= mFooterHeight ? STATE_RELEASE_TO_REFRESH
						: STATE_PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release goes by the state the last move left. Only a header pulled at least its full
			// height starts a refresh; anything less snaps back.
			if (mDragging > 0) {
				if (mHeaderState == STATE_RELEASE_TO_REFRESH) {
					// Parks the scroll at exactly the header height, so the whole header and its
					// progress bar stay visible during the refresh.
					scrollTo(0, -mHeaderHeight);
					setHeaderState(STATE_REFRESHING);
					if (mRefreshListener != null) {
						// Called synchronously on the UI thread. The header stays shown until
						// onPullDownRefreshComplete is called.
						mRefreshListener.onPullDownToRefresh(this);
					}
				} else {
					scrollTo(0, 0);
					setHeaderState(STATE_RESET);
				}
			} else if (mDragging < 0) {
				if (mFooterState == STATE_RELEASE_TO_REFRESH) {
					// Same as the header case, with a positive scroll that keeps the whole footer
					// visible.
					scrollTo(0, mFooterHeight);
					setFooterState(STATE_REFRESHING);
					if (mRefreshListener != null) {
						mRefreshListener.onPullUpToRefresh(this);
					}
				} else {
					scrollTo(0, 0);
					setFooterState(STATE_RESET);
				}
			}
			// Cleared after every up or cancel, including gestures that never became a pull.
			mDragging = 0;
			return true;
		default:
			return false;
		}
	}

	/** Starts a pull once the finger has moved past the touch slop in a direction that is ready. */
	private void startDragging(float y) {
		if (mDragging != 0) {
			return;
		}
		// Measured from the down position, so the slop applies to the total travel since the
		// finger went down, not to a single move.
		float dy = y - mLastY;
		if (Math.abs(dy) <= mTouchSlop) {
			return;
		}
		// A downward move arms the header only at the top. An upward move arms the footer only at
		// the end and only with pull-load enabled, and neither starts while its own refresh runs.
		// A move in a direction that isn't ready leaves mDragging at 0, and later moves test
		// again.
		if (dy > 0 && mHeaderState != STATE_REFRESHING && isReadyForPullDown()) {
			mDragging = 1;
			// Re-anchoring here keeps the slop distance out of the scroll, so the header starts
			// from zero instead of jumping.
			mLastY = y;
		} else if (dy < 0 && mPullLoadEnabled && mFooterState != STATE_REFRESHING
				&& isReadyForPullUp()) {
			mDragging = -1;
			mLastY = y;
		}
	}

	private void setHeaderState(int state) {
		// Skipping an unchanged state avoids resetting the texts and rotation on every move event.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		switch (state) {
		case STATE_RESET:
		case STATE_PULL_TO_REFRESH:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mHeaderArrow.setVisibility(View.VISIBLE);
			// Rotation 180 flips the arrow to show that letting go will refresh; the other states
			// put it back to 0.
			mHeaderArrow.setRotation(180);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			break;
		}
	}

	private void setFooterState(int state) {
		if (state == mFooterState) {
			return;
		}
		mFooterState = state;
		switch (state) {
		case STATE_RESET:
		case STATE_PULL_TO_REFRESH:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.pull_to_refresh_header_hint_normal2);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.pull_to_refresh_footer_hint_ready);
			break;
		case STATE_REFRESHING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			break;
		}
	}
}
