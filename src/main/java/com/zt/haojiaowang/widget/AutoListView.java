/*
 * A list with a pull-down header for refresh and a footer that asks for the next page when the
 * bottom is reached. The header is hidden by a negative top padding equal to its height.
 * onTouchEvent moves it through PULL, RELEASE and REFRESHING and then calls onRefresh, after which
 * the owner must call onRefreshComplete. onScroll calls onLoad once per page, guarded by isLoading
 * until onLoadComplete, and setResultSize then resets the footer texts and records when no more
 * pages exist.
 */
package com.zt.haojiaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.R;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView。
 * 头部占第0项，所以列表项的点击位置要减1。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉刷新的状态
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private TextView tip;
	private TextView loadFull;
	private TextView more;
	private TextView loading;

	private int headerHeight;
	private int firstVisibleItem;
	private float startY;
	private boolean isRecorded;
	private int state = NONE;
	private boolean isLoading;
	// 数据已全部加载
	private boolean isLoadFull;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, null);
		tip = (TextView) header.findViewById(R.id.tip);
		View footer = inflater.inflate(R.layout.listview_footer, null);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		more = (TextView) footer.findViewById(R.id.loadmore);
		loading = (TextView) footer.findViewById(R.id.loading);
		// measure(0, 0) passes unspecified size specs. This gives the header's natural height
		// before any layout, so it can be hidden from the start.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 刷新结束 */
	public void onRefreshComplete() {
		state = NONE;
		refreshHeader(0);
	}

	/** 加载结束 */
	public void onLoadComplete() {
		isLoading = false;
	}

	/**
	 * 页数 x 10 - 已收到的条数：0表示可能还有下一页，大于0表示已全部加载
	 */
	public void setResultSize(int resultSize) {
		// Any positive value marks the list full. For example, page 2 with 17 rows gives 20 - 17 =
		// 3, which is full, while page 2 with 20 rows gives 0, so more may follow. This also hides
		// the loading text that onScroll showed.
		isLoadFull = resultSize > 0;
		loadFull.setVisibility(isLoadFull ? View.VISIBLE : View.GONE);
		more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// 滑到底部：列表里除了头和尾还有数据，且最后一项已可见
		if (onLoadListener != null && !isLoading && !isLoadFull && state != REFRESHING
				&& totalItemCount > 2 && firstVisibleItem + visibleItemCount == totalItemCount) {
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that starts with the header row at the top can begin a pull.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecorded && state != REFRESHING) {
				// The header follows half the finger's travel. With headerHeight 100, a 260 px
				// drag gives space 130, which passes 100, so the state becomes RELEASE and the top
				// padding 30.
				int space = (int) (ev.getY() - startY) / 2;
				if (space > 0) {
					state = space > headerHeight ? RELEASE : PULL;
					refreshHeader(space);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader(headerHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				refreshHeader(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 根据状态显示头部：space为头部露出的高度
	private void refreshHeader(int space) {
		// A space of 0 hides the header fully, and a space of headerHeight shows it exactly. The
		// NONE state leaves the tip text unchanged.
		header.setPadding(0, space - headerHeight, 0, 0);
		if (state == PULL) {
			tip.setText("下拉刷新");
		} else if (state == RELEASE) {
			tip.setText("松开刷新");
		} else if (state == REFRESHING) {
			tip.setText("正在刷新...");
		}
	}

	/** 下拉刷新的回调 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 加载更多的回调 */
	public interface OnLoadListener {
		public void onLoad();
	}

	/** 列表项中按钮的点击回调 */
	public interface ListItemClickHelp {
		public void onClick(View item, View widget, int position, int which);
	}
}
