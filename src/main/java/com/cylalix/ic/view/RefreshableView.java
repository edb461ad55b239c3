/*
 * Detects a downward drag that starts with the content scrolled to its top and shows a header
 * reading pull or release. On release past 60 dp it calls the refresh listener. It takes touches
 * in dispatchTouchEvent before its children see them, and the caller ends a refresh with
 * finishRefreshing.
 */
package com.cylalix.ic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.ic.R;

/**
 * Wraps a page's content: pulling it down from the top past a threshold calls the refresh
 * listener. Setting a null touch listener turns pulling off.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * At density 2 this is 120 px.
	 */
	private static final int PULL_THRESHOLD_DP = 60;

	private TextView header;
	private PullToRefreshListener listener;
	private OnTouchListener touchListener;
	private float downY;
	/**
	 * Set by the first downward move that starts a pull; cleared on the next down and by
	 * finishRefreshing.
	 */
	private boolean pulling;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		// The header is added first, so the page content is child 1.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnTouchListener(this);
	}

	/**
	 * The id names the page whose pull this is; it is kept for the caller's bookkeeping only.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, long id) {
		this.listener = listener;
	}

	public void finishRefreshing() {
		pulling = false;
		header.setVisibility(GONE);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// The listener is kept here rather than by View, so dispatchTouchEvent can offer it every
		// event before the children see it.
		touchListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchListener != null && touchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Null when no content has been added.
		View content = getChildAt(1);
		// Raw screen y measured from the last down; on a down this value is unused.
		float distance = event.getRawY() - downY;
		float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only on a downward move while the content is not scrolled. Once a pull
			// has started, moves stay consumed even if the finger goes back up.
			if (!pulling && (distance <= 0 || content == null || content.getScrollY() > 0)) {
				return false;
			}
			pulling = true;
			header.setVisibility(VISIBLE);
			header.setText(distance > threshold ? R.string.release : R.string.pull);
			return true;
		case MotionEvent.ACTION_UP:
			if (!pulling) {
				return false;
			}
			// Past the threshold, the header stays showing and pulling stays set until
			// finishRefreshing.
			if (distance > threshold && listener != null) {
				header.setText(R.string.ongoing);
				listener.onRefresh();
			} else {
				finishRefreshing();
			}
			return true;
		default:
			// Other actions are consumed only during a pull.
			return pulling;
		}
	}
}
