/*
 * Decides from the touch stream when a downward drag should move the header instead of the wrapped
 * view. onInterceptTouchEvent takes over once the finger has moved past the touch slop while the
 * view is at its top. onTouchEvent turns the distance into a header height and a state, and
 * setState pushes each change to LoadingLayout and the listener. The states run reset, pull,
 * release, refreshing, and back to reset through onRefreshComplete.
 */
package com.elmelia.smarthome.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmelia.smarthome.R;

/**
 * 下拉刷新的基类：包住一个可滚动的 View，在它滚到顶部时往下拉，头部随手指露出，
 * 拉过头部高度后松开就进入刷新状态并回调 OnRefreshListener，调用 onRefreshComplete() 后收起。
 * 头部由子类放进可滚动的 View 里（ListView 中它占第 0 行）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与头部露出高度之比 */
	static final float FRICTION = 2.0f;
	static final int STATE_RESET = 0, STATE_PULL_TO_REFRESH = 1, STATE_RELEASE_TO_REFRESH = 2,
			STATE_REFRESHING = 3;

	protected T mRefreshableView;
	protected final LoadingLayout mHeaderLayout;
	private OnRefreshListener<T> mOnRefreshListener;
	private int mState = STATE_RESET;
	private final int mTouchSlop;
	/**
	 * Y of the down event, then moved to the point where a drag is accepted so the header grows
	 * from zero rather than jumping by the slop.
	 */
	private float mInitialY;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context);
		// Called from this constructor before subclass field initialisers run, so implementations
		// may use only their parameters; the header is added afterwards because it needs
		// mRefreshableView.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addHeaderToRefreshableView(mHeaderLayout);
	}

	/** 创建被包住的可滚动 View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 把下拉头部放进可滚动的 View */
	protected abstract void addHeaderToRefreshableView(View header);

	/** 可滚动的 View 已在最顶部时才能下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public final void onRefreshComplete() {
		setState(STATE_RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the slop, while not refreshing and with the view at its
			// top, starts a drag; from then on this returns true and the rest of the gesture goes
			// to onTouchEvent.
			if (!mIsBeingDragged && mState != STATE_REFRESHING
					&& event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mInitialY = event.getY();
				mIsBeingDragged = true;
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: 300 px below the drag start gives a 150 px header; moving above the start
			// clamps to 0.
			int height = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
			mHeaderLayout.setVisibleHeight(height);
			setState(height >= mHeaderLayout.getContentHeight() ? STATE_RELEASE_TO_REFRESH
					: STATE_PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// Cancel counts as release: only a release past the content height starts refreshing,
			// anything shorter collapses the header.
			setState(mState == STATE_RELEASE_TO_REFRESH ? STATE_REFRESHING : STATE_RESET);
			break;
		default:
			break;
		}
		return true;
	}

	private void setState(int state) {
		// Ignoring a repeat keeps onRefresh to one call per refresh, since ACTION_MOVE sets a
		// state on every event.
		if (state == mState) {
			return;
		}
		mState = state;
		mHeaderLayout.showState(state);
		if (state == STATE_REFRESHING && mOnRefreshListener != null) {
			// Called synchronously inside the touch handler; the header stays open until the owner
			// calls onRefreshComplete.
			mOnRefreshListener.onRefresh(this);
		}
	}

	/**
	 * 下拉头部：底部对齐的内容 (图标/进度 + 提示文字 + 上次刷新时间)，露出高度由 setVisibleHeight 决定。
	 */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {
		private final View mContent;
		private final ImageView mImage;
		private final ProgressBar mProgress;
		private final TextView mText, mSubText;
		private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
		private int mState = STATE_RESET;
		private int mVisibleHeight;

		LoadingLayout(Context context) {
			super(context);
			// Inflated with attachToRoot false so the XML layout params stay on mContent;
			// getContentHeight returns that height as written, so it serves as the release
			// threshold only when the layout gives a fixed size.
			mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
			addView(mContent);
			mImage = (ImageView) mContent.findViewById(R.id.ptr_image);
			mProgress = (ProgressBar) mContent.findViewById(R.id.ptr_progress);
			mText = (TextView) mContent.findViewById(R.id.ptr_text);
			mSubText = (TextView) mContent.findViewById(R.id.ptr_sub_text);
			mPullLabel = context.getString(R.string.ptr_pull_label);
			mReleaseLabel = context.getString(R.string.ptr_release_label);
			mRefreshingLabel = context.getString(R.string.ptr_refreshing_label);
			showState(STATE_RESET);
		}

		int getContentHeight() {
			return mContent.getLayoutParams().height;
		}

		void setVisibleHeight(int height) {
			// requestLayout only on a change, since this runs on every move event.
			if (height != mVisibleHeight) {
				mVisibleHeight = height;
				requestLayout();
			}
		}

		void showState(int state) {
			mState = state;
			// Reset collapses the header and refreshing snaps it open to the full content; the two
			// pull states leave the height to the finger.
			if (state == STATE_RESET) {
				setVisibleHeight(0);
			} else if (state == STATE_REFRESHING) {
				setVisibleHeight(getContentHeight());
			}
			mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
			mImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
			// The arrow flips once the pull passes the threshold.
			mImage.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
			mText.setText(state == STATE_REFRESHING ? mRefreshingLabel
					: state == STATE_RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 不论父容器给多少，只露出 mVisibleHeight；内容高度固定，靠底对齐并被裁掉上半部分
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(mVisibleHeight, MeasureSpec.EXACTLY));
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubText.setText(label);
			mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			// Re-running showState applies the new label at once if it belongs to the current
			// state.
			showState(mState);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			showState(mState);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			showState(mState);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mText.setTypeface(tf);
			mSubText.setTypeface(tf);
		}
	}
}
