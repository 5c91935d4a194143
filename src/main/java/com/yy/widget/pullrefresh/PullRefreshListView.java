/*
 * Adds a hidden header that a downward drag stretches when the list is at its top, and a footer
 * that loads more when it is tapped or when scrolling stops at the end. The constructor reads the
 * header's full height from its layout and collapses the header to zero. It also registers the
 * view as its own scroll listener, so a caller's listener given to setOnScrollListener is only
 * stored and then forwarded to. onTouchEvent resizes the header during a drag and, on release,
 * either starts a refresh or collapses it. The refreshing and loading flags hold off a second
 * start until stopRefresh, stopLoadMore or loadMoreFailed clears them.
 */
package com.yy.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.R;
import com.yy.util.string.StringUtils;

/**
 * 下拉刷新、上拉(滚到底或点底部)加载更多的 ListView
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Gets onRefresh when a pull or startRefresh begins a refresh, and onLoadMore when the footer
	 * starts a load; the host answers with stopRefresh, and with stopLoadMore or loadMoreFailed.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A scroll listener of this type is also told, from onTouchEvent, each time a drag resizes the
	 * header.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		/** 拉动头部时 */
		void onXScrolling(View view);
	}

	private IXListViewListener listViewListener;
	/**
	 * The caller's listener; the list's registered listener is this view, which passes both scroll
	 * callbacks on to it.
	 */
	private OnScrollListener scrollListener;
	private View footer;
	private View headerContent, headerProgress, footerContent, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	/** 头部完全拉开的高度，超过就松手刷新 */
	private final int headerHeight;
	private String refreshHintText = "下拉刷新";
	/**
	 * autoPullLoad lets onScrollStateChanged start a load when scrolling stops at the end;
	 * loadEnable gates startLoadMore whether it comes from a tap or from scrolling.
	 */
	private boolean refreshEnable = true, loadEnable = true, autoPullLoad = true;
	/**
	 * Set while a refresh or a load is running; refreshing stops drags from resizing the header,
	 * and loading blocks a repeated onLoadMore.
	 */
	private boolean refreshing, loading;
	/**
	 * Raw Y of the previous touch event; -1 marks that no gesture is tracked, so a MOVE with no
	 * preceding DOWN counts as no movement.
	 */
	private float lastY = -1;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.pull_refresh_header, this, false);
		headerContent = header.findViewById(R.id.pull_refresh_header_content);
		headerProgress = header.findViewById(R.id.pull_refresh_header_progress);
		headerHint = (TextView) header.findViewById(R.id.pull_refresh_header_hint);
		headerTime = (TextView) header.findViewById(R.id.pull_refresh_header_time);
		// Must be read before setHeaderHeight(0) below overwrites the same layout params; the
		// inflated height becomes the threshold a pull must pass to refresh.
		headerHeight = headerContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Added as a non-selectable header, so it sits at position 0 and getFirstVisiblePosition()
		// == 0 means the header is at the top.
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.pull_refresh_footer, this, false);
		footerContent = footer.findViewById(R.id.pull_refresh_footer_content);
		footerProgress = footer.findViewById(R.id.pull_refresh_footer_progress);
		footerHint = (TextView) footer.findViewById(R.id.pull_refresh_footer_hint);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Calls the superclass directly because the override below only stores a listener and
		// would not register this view.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// A running refresh keeps its header open until stopRefresh collapses it.
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullRefreshHintText(String text) {
		refreshHintText = text;
		// While refreshing, the hint shows the refreshing text, so the new text is only stored now
		// and shown later by stopRefresh.
		if (!refreshing) {
			headerHint.setText(text);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(StringUtils.isEmpty(time) ? "" : "最近更新：" + time);
	}

	/** 代码触发刷新: 展开头部并回调 onRefresh */
	public void startRefresh(String time) {
		setRefreshTime(time);
		// Scrolls to the top so the header that startRefreshing expands is on screen.
		setSelection(0);
		startRefreshing();
	}

	public void stopRefresh() {
		// Also safe to call when no refresh runs: it just restores the idle hint and a closed
		// header.
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(refreshHintText);
		setHeaderHeight(0);
	}

	public void closeHeader() {
		stopRefresh();
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		if (!enable) {
			// Clearing loading lets a later re-enable start a load at once, without waiting for
			// stopLoadMore.
			loading = false;
		}
		setPullLoadFooterView(enable);
	}

	public void setPullLoadFooterView(boolean show) {
		footerContent.setVisibility(show ? View.VISIBLE : View.GONE);
		// A load in progress keeps its spinner and text; otherwise the idle text is restored.
		if (show && !loading) {
			setFooter(false, "查看更多");
		}
	}

	public void removePullLoadFooter() {
		removeFooterView(footer);
	}

	/** 滚到底时自动加载更多 */
	public void setAutoPullLoad(boolean auto) {
		autoPullLoad = auto;
	}

	public void stopLoadMore() {
		loading = false;
		setFooter(false, "查看更多");
	}

	public void loadMoreFailed() {
		loading = false;
		setFooter(false, "加载失败，点击重试");
	}

	private void setFooter(boolean progress, String hint) {
		footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		footerHint.setText(hint);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// An upward drag can push the height below zero; it is clamped, e.g. height 20 with a -90
		// px move gives 20 + (-50) = -30, stored as 0.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void startRefreshing() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText("正在刷新...");
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores the request when loading is off, a load is already running or no listener is
		// set, so a tap or scroll during a load triggers no second onLoadMore.
		if (!loadEnable || loading || listViewListener == null) {
			return;
		}
		loading = true;
		setFooter(true, "正在加载...");
		listViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With lastY at -1 the first move only records its position.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			// The header takes the drag only when the first row is at the top and the header is
			// already open or the finger moves down; with the header closed, an upward move
			// scrolls the list as usual.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Dividing by 1.8 damps the pull: a 90 px finger move adds 50 px of header.
				height += (int) (deltaY / 1.8f);
				setHeaderHeight(height);
				// Once the header passes full height the hint asks the user to release, and
				// release then starts a refresh.
				headerHint.setText(height > headerHeight ? "松开刷新" : refreshHintText);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
				if (scrollListener instanceof OnXScrollListener) {
					((OnXScrollListener) scrollListener).onXScrolling(this);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// On release or cancel, a partly open header starts a refresh if it is taller than
			// headerHeight and refresh is still enabled; otherwise it snaps shut.
			if (!refreshing && headerContent.getLayoutParams().height > 0) {
				if (refreshEnable && headerContent.getLayoutParams().height > headerHeight) {
					startRefreshing();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this holds when the list comes to rest with
		// its last position, the footer, on screen and the footer content shown.
		if (scrollState == SCROLL_STATE_IDLE && autoPullLoad && footerContent.getVisibility() == View.VISIBLE
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
		// The caller's listener sees every state change, including those that started a load.
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
