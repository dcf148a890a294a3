/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both hidden by a negative
 * top padding equal to their measured height. Touch moves set the header's padding and drive a
 * three-state machine (pull, release, refreshing). Lifting the finger in the release state
 * switches to refreshing, animates the header fully into view and calls onRefreshing. When
 * scrolling comes to rest on the last row, the footer is shown and onLoadMore is called. The
 * caller ends each phase with setRefreshFinish, onStopLoadMore or onStopRefresh.
 */
package com.solrelin.jl.wydoctor.view.widget.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridarix.utils.LogUtil;
import com.solrelin.jl.wydoctor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 原始结构:表头就是一个LinearLayout
 * <p/>
 * 底部布局,进度条+文字
 * <p/>
 * 1.实现系统滑动监听OnScrollListener
 * 1)当静止并且当前页面停止在最后一个条目的位置时显示加载更多布局
 * <p/>
 * 2.处理滑动事件
 * 1)下拉时改变刷新头的padding,松开后让布局顶回去
 * <p/>
 * 隐藏刷新头,
 * 1.拿到整个刷新头的高度,在额外布局加载完成之后,改变一下padding使刷新头隐藏
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {


    private static final String TAG = "RefreshListView";
    private TextView mTvRefreshState;
    /**
     * A value of -1 means no ACTION_DOWN has been recorded since the last ACTION_UP; ACTION_MOVE
     * then takes its own y as the start.
     */
    private int mDownY = -1;
    private TextView mTvRefreshDate;
    /**
     * The header is hidden at top padding -mRefreshHeaderHeight and fully shown at 0.
     */
    private int mRefreshHeaderHeight;
    private ImageView mIvArrow;
    private ProgressBar mRefreshProgress;

    //下拉刷新
    private static final int STATE_PULL_REFRESH = 0;
    //松开刷新
    private static final int STATE_RELEASE_REFRESH = 1;
    //正在刷新
    private static final int STATE_REFRESHING = 2;
    private int mCurrentState = STATE_PULL_REFRESH;
    /**
     * True while a load-more is pending or after onStopLoadMore(1). While it is set, reaching the
     * end does not call onLoadMore again, and setRefreshFinish collapses the footer instead of the
     * header.
     */
    private boolean isLoadMore = false;
    private View mFooterLayout;
    private int mFooterHeight;
    private ProgressBar mFootProgress;
    private OnRefreshListener mListener;
    private LinearLayout mRefreshLayout;
    private TextView mTvNetFailed;
    private LinearLayout mRlRefresh;
    private TextView mTvHint;
    private int space = -1;// 用于记录ListView顶部与第一个头布局顶部的差值

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The refresh header is added before any other header, so it sits at the top of the list.
        initRefreshHeader();
        //初始化加载更多的布局
        initFooter();
    }


    public RefreshListView(Context context) {
        this(context, null);

    }

    private void initRefreshHeader() {
        // 加载下拉刷新的头布局
        mRefreshLayout = (LinearLayout) View.inflate(getContext(), R.layout.refresh_header, null);
        mTvRefreshState = (TextView) mRefreshLayout.findViewById(R.id.refresh_header_tv_state);
        mTvRefreshDate = (TextView) mRefreshLayout.findViewById(R.id.refresh_header_tv_date);
        mIvArrow = (ImageView) mRefreshLayout.findViewById(R.id.refresh_header_iv_arrow);
        mRefreshProgress = (ProgressBar) mRefreshLayout.findViewById(R.id.refresh_header_progress);
        mTvNetFailed = (TextView) mRefreshLayout.findViewById(R.id.tv_net_failed);
        mRlRefresh = (LinearLayout) mRefreshLayout.findViewById(R.id.ll_refresh);
        // mRefreshLayout is assigned before this call, so the addHeaderView override does not take
        // it as mFirstView.
        addHeaderView(mRefreshLayout);

        // measure(0, 0) passes UNSPECIFIED specs, which gives the header's natural height before
        // any layout; a negative top padding of that height then pushes it out of sight.
        mRefreshLayout.measure(0, 0);
        mRefreshHeaderHeight = mRefreshLayout.getMeasuredHeight();
        int paddingTop = -mRefreshHeaderHeight;
        mRefreshLayout.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * 初始化加载更多的布局
     */
    private void initFooter() {
        // 加载加载更多的布局
        mFooterLayout = View.inflate(getContext(), R.layout.refresh_footer, null);
        mFootProgress = (ProgressBar) mFooterLayout.findViewById(R.id.footer_progressbar);
        mTvHint = (TextView) mFooterLayout.findViewById(R.id.footer_hint_textview);


        addFooterView(mFooterLayout);

        // The footer is hidden the same way and stays collapsed until onScrollStateChanged sets
        // its padding to 0.
        mFooterLayout.measure(0, 0);
        mFooterHeight = mFooterLayout.getMeasuredHeight();
        mFooterLayout.setPadding(0, -mFooterHeight, 0, 0);

        // 给ListView设置滑动监听
        setOnScrollListener(this);

    }

    /**
     * The first header added other than the refresh header. When it is set, the refresh header can
     * only be pulled once this view is fully in view.
     */
    private View mFirstView;

    @SuppressWarnings("deprecation")
    @Override
    public void addHeaderView(View v) {

        if (mFirstView == null && v != mRefreshLayout) {
            mFirstView = v;
        }
        super.addHeaderView(v);
    }

    private int mDownX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel.
                mDownX = (int) (ev.getX() + 0.5f);
                mDownY = (int) (ev.getY() + 0.5f);

                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = (int) (ev.getX() + 0.5f);
                int moveY = (int) (ev.getY() + 0.5f);

                if (mDownY == -1) {
                    // 没有收到ACTION_DOWN事件时,以当前位置作为起点
                    mDownY = moveY;
                }

                int diffY = moveY - mDownY;

                // While refreshing, moves fall through to normal ListView scrolling and the header
                // keeps its padding.
                if (mCurrentState == STATE_REFRESHING) {
                    break;
                }

                // 第一个头布局没有完全显示时不允许下拉出刷新头
                boolean canDrag = true;
                if (mFirstView != null) {

                    int[] lvLoc = new int[2];
                    this.getLocationOnScreen(lvLoc);

                    int[] fvLoc = new int[2];
                    mFirstView.getLocationOnScreen(fvLoc);

                    // If the list's top lies below the first header's top (less the divider), that
                    // header is partly scrolled off. space records by how much, once per gesture,
                    // so the later pull subtracts the distance the finger spent bringing the
                    // header back into view.
                    if (lvLoc[1] > fvLoc[1] - this.getDividerHeight()) {
                        canDrag = false;
                        if (space == -1) {
                            space = lvLoc[1] - (fvLoc[1] - this.getDividerHeight());
                        }

                    } else {
                        canDrag = true;
                    }

                }

                int firstVisiblePosition = this.getFirstVisiblePosition();
                // Example: with a 150px header, space 40 and the finger 200px below its down
                // point, paddingTop is 10, so the header is fully out and the state becomes
                // release-to-refresh. Returning true keeps the list from scrolling while the
                // header is pulled.
                if (diffY > 0 && firstVisiblePosition == 0 && canDrag) {
                    // paddingTop = diffY - space - headerHeight

                    int paddingTop = diffY - space - mRefreshHeaderHeight;
                    mRefreshLayout.setPadding(0, paddingTop, 0, 0);

                    // refreshUI runs only when the state changes, so each arrow flip plays once
                    // per crossing of padding 0.
                    if (paddingTop >= 0 && mCurrentState != STATE_RELEASE_REFRESH) {
                        mCurrentState = STATE_RELEASE_REFRESH;
                        refreshUI();

                    } else if (paddingTop < 0 && mCurrentState != STATE_PULL_REFRESH) {
                        mCurrentState = STATE_PULL_REFRESH;
                        refreshUI();

                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Both gesture markers are reset so that the next gesture starts fresh.
                mDownY = -1;
                space = -1;
                if (mCurrentState == STATE_PULL_REFRESH) {
                    // 如果当前是下拉刷新, 执行隐藏头
                    int start = mRefreshLayout.getPaddingTop();
                    int end = -mRefreshHeaderHeight;
                    doHeaderAnimator(start, end);

                } else if (mCurrentState == STATE_RELEASE_REFRESH) {
                    // Releasing past the threshold starts the refresh: the header animates to
                    // padding 0 and stays shown until setRefreshFinish hides it.
                    mCurrentState = STATE_REFRESHING;
                    refreshUI();
                    int start = mRefreshLayout.getPaddingTop();
                    int end = 0;
                    doHeaderAnimator(start, end);

                    // 通知调用者
                    if (mListener != null) {
                        mListener.onRefreshing();
                    }
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void doHeaderAnimator(int start, int end) {

        // The duration is 10ms per pixel, capped at 600ms. Hiding a 50px header from padding 0
        // takes 500ms; a 190px move (from 40 to -150) would take 1900ms and is cut to 600.
        long duration = Math.abs(end - start) * 10;
        if (duration > 600) {
            duration = 600;
        }

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (Integer) animation.getAnimatedValue();
                // Each frame writes the top padding, which is what slides the header in or out.
                mRefreshLayout.setPadding(0, value, 0, 0);

            }
        });

        // 加速插值器
        animator.setInterpolator(new AccelerateInterpolator(2f));
        animator.start();
    }

    private void refreshUI() {
        // Every state change shows the refresh row again and hides the network-failure text that
        // onStopRefresh may have shown.
        mRlRefresh.setVisibility(VISIBLE);
        mTvNetFailed.setVisibility(GONE);
        switch (mCurrentState) {

            case STATE_PULL_REFRESH:
                mTvRefreshState.setText("下拉刷新");
                mIvArrow.setVisibility(View.VISIBLE);
                mRefreshProgress.setVisibility(View.INVISIBLE);
                // 播放箭头向下的动画
                RotateAnimation up2DownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                up2DownAnim.setDuration(300);
                up2DownAnim.setFillAfter(true);// 保持最后动画状态
                mIvArrow.startAnimation(up2DownAnim);
                break;

            case STATE_RELEASE_REFRESH:
                mTvRefreshState.setText("松开刷新");
                mIvArrow.setVisibility(View.VISIBLE);
                mRefreshProgress.setVisibility(View.INVISIBLE);

                // Turns the arrow from down to up, showing that releasing will refresh.
                RotateAnimation down2upAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                down2upAnim.setDuration(300);
                down2upAnim.setFillAfter(true);// 保持最后动画状态
                mIvArrow.startAnimation(down2upAnim);
                //需要松开刷新,箭头向上
                break;

            case STATE_REFRESHING:
                // Clearing the animation drops the angle kept by fillAfter before the arrow is
                // hidden.
                mIvArrow.clearAnimation();
                mTvRefreshState.setText("正在刷新");
                mIvArrow.setVisibility(View.INVISIBLE);
                mRefreshProgress.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * 刷新数据用完时调用,为了隐藏头布局和重置状体
     */
    public void setRefreshFinish(int type) {
        // Type 3 forces the header branch, even when a load-more is pending or the footer shows
        // its no-more-data text.
        if (type == 3) {
            isLoadMore = false;
        }

        // isLoadMore decides which end finishes: the footer collapses at once, while the header
        // animates out.
        if (isLoadMore) {
            mFooterLayout.setPadding(0, -mFooterHeight, 0, 0);
            isLoadMore = false;
        } else {
            // 刷新头的操作
            // 隐藏刷新头
            int start = mRefreshLayout.getPaddingTop();
            int end = -mRefreshHeaderHeight;
            doHeaderAnimator(start, end);

            // 重置状体
            mCurrentState = STATE_PULL_REFRESH;
            refreshUI();

            //更新刷新时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String format = sdf.format(new Date(System.currentTimeMillis()));
            mTvRefreshDate.setText(format);

        }
    }

    // 给调用类设置刷新监听
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }

    /**
     * onRefreshing fires when a pull is released past the threshold; onLoadMore fires when the
     * list comes to rest on its last row.
     */
    public interface OnRefreshListener {
        public void onRefreshing();

        public void onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisiblePosition = view.getLastVisiblePosition();
        // getAdapter counts the header and footer rows, so count is the footer's position and the
        // check means the footer has come into view.
        int count = getAdapter().getCount() - 1;// 最后一个条目的位置

        //处于静止状态并且最后一个可见条目是最后一项
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && lastVisiblePosition == count) {

            int paddingTop = mRefreshLayout.getPaddingTop();
            int paddingBottom = mRefreshLayout.getPaddingBottom();
            LogUtil.y("paddingTop:::" + paddingTop);
            LogUtil.y("paddingBottom:::" + paddingBottom);

            //正在加载更多或刷新头完全显示时不加载,避免与刷新头冲突
            if (!isLoadMore && paddingTop < 0) {
                isLoadMore = true;
                mTvHint.setText("加载更多...");
                mFooterLayout.setPadding(0, 0, 0, 0);
                setSelection(getAdapter().getCount());// 让ListView显示到加载更多的位置

                // 通知调用者, 加载更多数据
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }


        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**加载更多数据结束
     * 失败的时候类型为0,类型为1为没有更多数据
     * */
    public void onStopLoadMore(int type) {
        // A failure clears isLoadMore so the next rest at the bottom retries. No-more-data keeps
        // it set, so onLoadMore is not called again and the footer keeps showing the message.
        // Other types change nothing.
        if(type==0){
            mTvHint.setText("加载失败");
            isLoadMore = false;
        }else if(type==1){
            mTvHint.setText("没有更多数据了");
            isLoadMore=true;
        }

    }

    /**
     * Shows the network-failure text in place of the refresh row and leaves the header where it
     * is. With the state set to release-to-refresh, the next ACTION_UP that finds this state goes
     * to refreshing, animates the header to 0 and calls onRefreshing again.
     */
    public void onStopRefresh() {
        mRlRefresh.setVisibility(GONE);
        mTvNetFailed.setVisibility(VISIBLE);
        mCurrentState = STATE_RELEASE_REFRESH;
    }
}
