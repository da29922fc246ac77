/*
 * A ListView with a pull-down refresh header hidden above the first row, and a footer that is
 * appended when the last row scrolls into view. onTouchEvent moves the header through its states
 * and calls the refresh listener on release. onScroll records the first visible row for that touch
 * logic and adds the footer; onScrollStateChanged starts a footer load once scrolling stops. The
 * caller must call onRefreshComplete after either load. Until then, a REFRESHING state ignores
 * pulls, and a pending footer load blocks both header pulls and further footer loads.
 */
package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.R;

/**
 * ListView twin of CustomExpandableListView: list with a pull-down refresh header and a footer appended when the last item scrolls into view.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * True once startY holds the start point of the current gesture; cleared on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private boolean isRecored = false;
	/**
	 * Set when a drag falls back from RELEASE_TO_REFRESH to PULL_TO_REFRESH, so
	 * changeHeadViewOfState plays the arrow's turn-back animation once.
	 */
	private boolean isBack = false;
	private boolean hasFoot = false;
	private boolean isFootLoading = false;

	private float startY;
	private ImageView headArrow;
	private TextView headTitle;
	private ProgressBar progressBar;
	private OnRefreshListner refreshListner;
	private OnFootListener onFootListener;

	/**
	 * Header states run DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, and return to DONE
	 * only through onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * Finger travel is divided by this before moving the header. With a 60 px header, a drag of
	 * 180 px is needed to reach RELEASE_TO_REFRESH.
	 */
	private static final float RATIO = 3;

	private Animation animation;
	private Animation reverseAnimation;
	private int state;
	private View footView;
	private View footer_refresh;
	private View footer_complete;
	private TextView list_footer_complete_text;
	private View headView;
	private int headContentHeight;

	private int lastPos;
	private int firstVisibleIndex;

	/**
	 * While false, pulls never change the header state.
	 */
	private boolean mHeaderLock = true;
	/**
	 * While false, onAddFoot adds no footer.
	 */
	private boolean mFooterLock = true;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(0x00000000);

		headView = View.inflate(context, R.layout.list_head_refresh, null);

		headArrow = (ImageView) headView.findViewById(R.id.head_arrow);
		progressBar = (ProgressBar) headView.findViewById(R.id.progressbar);
		headTitle = (TextView) headView.findViewById(R.id.head_title);

		headArrow.setMinimumWidth(50);
		headArrow.setMinimumHeight(70);
		// The header is measured before any layout so its height is known; a negative top padding
		// of that height then hides it above the list.
		MeasureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		addHeaderView(headView);

		setOnScrollListener(this);

		// Turns the arrow back from -180 to 0 when the pull falls back; reverseAnimation turns it
		// to -180 on reaching the release point. fillAfter keeps the final angle.
		animation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		reverseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		reverseAnimation.setInterpolator(new LinearInterpolator());

		state = DONE;

		footer_refresh = View.inflate(context, R.layout.list_footer_refresh, null);
		footer_complete = View.inflate(context, R.layout.list_footer_complete, null);
		list_footer_complete_text = (TextView) footer_complete.findViewById(R.id.list_footer_complete_text);
		list_footer_complete_text.setOnClickListener(new Listener());
	}

	private void MeasureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int measureChildWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int measureChildHeight;
		// A positive layout height is used exactly; otherwise the height is left unspecified so
		// the content decides it.
		if (lp.height > 0) {
			measureChildHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);

		} else {
			measureChildHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		}
		child.measure(measureChildWidth, measureChildHeight);
	}

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only while the first row is at the top, so a drag
			// further down the list cannot open the header.
			if (firstVisibleIndex == 0 && !isRecored) {
				startY = event.getY();
				isRecored = true;
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing a short pull collapses the header, and releasing past the threshold starts
			// a refresh; a release during REFRESHING changes nothing.
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeadViewOfState();

				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeadViewOfState();
					onHeadViewRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float tempY = event.getY();
			// Recorded on a move as well, for gestures that began lower and scrolled the list up
			// to its top.
			if (firstVisibleIndex == 0 && !isRecored) {
				startY = tempY;
				isRecored = true;
			}
			if (state != REFRESHING && mHeaderLock && !isFootLoading) {
				if (state == PULL_TO_REFRESH) {
					// Example: header 60, startY 100, tempY 290 gives 190 / 3 = 63.3, which is at
					// least 60, so the state becomes RELEASE_TO_REFRESH.
					if (((tempY - startY) / RATIO >= headContentHeight) && (tempY - startY > 0)) {
						state = RELEASE_TO_REFRESH;
						changeHeadViewOfState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeadViewOfState();
					}
				} else if (state == RELEASE_TO_REFRESH) {
					if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY > 0)) {
						state = PULL_TO_REFRESH;
						changeHeadViewOfState();
						isBack = true;
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeadViewOfState();
					}
				} else if (state == DONE) {
					if (firstVisibleIndex == 0 && tempY - startY > 0) {
						state = PULL_TO_REFRESH;
						changeHeadViewOfState();
					}
				}
				if (state == PULL_TO_REFRESH) {
					// The padding follows the finger: a drag of 90 with a 60 px header gives 30 -
					// 60 = -30, so half the header shows.
					headView.setPadding(0, (int) ((tempY - startY) / RATIO - headContentHeight), 0, 0);

				}
				if (state == RELEASE_TO_REFRESH) {
					headView.setPadding(0, (int) ((tempY - startY) / RATIO - headContentHeight), 0, 0);

				}
			}
			break;
		}
		// Always passed on, so the list still scrolls normally under the header logic.
		return super.onTouchEvent(event);
	}

	private void onHeadViewRefresh() {
		if (refreshListner != null) {
			refreshListner.onHeadLoading();
		}
	}

	private void changeHeadViewOfState() {
		switch (state) {
		case PULL_TO_REFRESH:// 下拉到刷新
			headArrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			headTitle.setVisibility(View.VISIBLE);
			headArrow.clearAnimation();
			headTitle.setText(R.string.list_head_pull_down_prompt);
			if (isBack) {
				headArrow.startAnimation(animation);
				isBack = false;
			}
			break;

		case RELEASE_TO_REFRESH:// 松开刷新
			headArrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			headTitle.setVisibility(View.VISIBLE);
			headArrow.clearAnimation();
			headArrow.startAnimation(reverseAnimation);
			headTitle.setText(R.string.list_head_refresh_prompt);
			break;

		case REFRESHING:// 正在刷新
			headArrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			headTitle.setVisibility(View.VISIBLE);
			headArrow.clearAnimation();
			headTitle.setText("正在刷新...");
			// REFRESHING shows the whole header until onRefreshComplete sets DONE, which hides it
			// again.
			headView.setPadding(0, 0, 0, 0);
			break;

		case DONE:// 刷新完成
			headArrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			headTitle.setVisibility(View.VISIBLE);
			headArrow.clearAnimation();
			headTitle.setText(R.string.list_head_pull_down_prompt);
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Read by onTouchEvent to decide whether a pull may start.
		firstVisibleIndex = firstVisibleItem;
		lastPos = this.getLastVisiblePosition();
		// Needs the last row visible, no footer yet, a non-empty list and a first row already
		// scrolled off. A list that fits on one screen therefore never gets a footer.
		if (lastPos == getCount() - 1 && !hasFoot && lastPos != -1 && getFirstVisiblePosition() > 0) {
			onAddFoot();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load starts only when scrolling settles (0 is idle), only from the refresh footer, and
		// not again until onRefreshComplete.
		if (hasFoot && !isFootLoading && scrollState == 0 && footView == footer_refresh) {
			isFootLoading = true;
			if (onFootListener != null) {
				onFootListener.onFootLoading();
			}
		}
	}

	public void setOnRefreshListner(OnRefreshListner listener) {
		refreshListner = listener;
	}

	public void setOnFootListener(OnFootListener addFootListener) {
		this.onFootListener = addFootListener;
	}

	private void onAddFoot() {
		if (mFooterLock) {
			// hasFoot is set even without a listener, so no footer is tried again until
			// onRefreshComplete.
			this.hasFoot = true;
			if (onFootListener != null) {
				// A true onFootComplete picks the complete footer, whose text scrolls back to the
				// top; otherwise the refresh footer is picked, whose settling scroll starts a
				// load.
				if (onFootListener.onFootComplete()) {
					footView = footer_complete;
				} else {
					footView = footer_refresh;
				}
				addFooterView(footView);
			}
		}
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeadViewOfState();
		this.hasFoot = false;
		this.isFootLoading = false;
		// Resets both the header and the footer state. Only footView, the one footer this class
		// adds, is removed.
		if (this.getFooterViewsCount() > 0) {
			removeFooterView(footView);
		}
	}

	/**
	 * Shows the refreshing header from code; isRevListner decides whether the refresh listener is
	 * also called.
	 */
	public void onRefreshHeadView(boolean isRevListner) {
		this.state = REFRESHING;
		changeHeadViewOfState();
		if (isRevListner) {
			onHeadViewRefresh();
		}
	}

	private class Listener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.list_footer_complete_text:
				// Position 0 is the header row, so this jumps to the very top.
				CustomListView.this.setSelection(0);
				break;
			}
		}

	}

	public void setFooterLock(boolean lock) {
		this.mFooterLock = lock;
	}

	public void setHeaderLock(boolean lock) {
		this.mHeaderLock = lock;
	}

}
